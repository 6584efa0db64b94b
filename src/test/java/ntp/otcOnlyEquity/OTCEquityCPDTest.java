package ntp.otcOnlyEquity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ntp.distributor.TopicWatch;
import ntp.util.NTPConstants;
import ntp.util.NTPUtility;
import ultracache.FeedServer;

/**
 * From main against the feed stand-in: the beans of the protocol 9 and 34 BBO tickers (image,
 * BBO, trade, quote then trade, trade status) reach a subscriber of the topic; a protocol 14 image
 * unsubscribes its ticker; a new EQUITY issue is subscribed, another instrument is not.
 */
class OTCEquityCPDTest {

	@Test
	void publishesThePinkTickersAndSubscribesNewIssues(@TempDir Path dir) throws Exception {
		String img = "|_close=1.4|_priMktCtr=XOTC|_askMktCtr=|_bidMktCtr=";
		Files.write(dir.resolve("feed.txt"), List.of(
				"BlobTable|qry=ExchTickers|tkr=BBO|cols=Ticker|row=PNK|row=TRD|row=QTE|row=QTT|row=HLT|row=NYS",
				"Image|tkr=PNK|protocol=9" + img, "EQBbo|tkr=PNK|protocol=9|_bid=1.45|_ask=1.55|_bidSize=100|_askSize=200|_bidMktCtr=U|_askMktCtr=U",
				"Image|tkr=TRD|protocol=34" + img, "EQTrade|tkr=TRD|protocol=34|_trdPrc=2.25|_trdVol=300|_acVol=900|_mktCtr=U",
				"Image|tkr=QTE|protocol=9" + img, "EQQuote|tkr=QTE|protocol=9|_bid=3.1|_ask=3.2|_mktCtr=U",
				"Image|tkr=QTT|protocol=9" + img, "EQQuote|tkr=QTT|protocol=9|_bid=3.1|_ask=3.2|_mktCtr=U",
				"EQTrade|tkr=QTT|protocol=9|_trdPrc=3.15|_trdVol=10|_acVol=10|_mktCtr=U",
				"Image|tkr=HLT|protocol=34" + img, "EQTradeSts|tkr=HLT|protocol=34|_halted=true",
				"Image|tkr=NYS|protocol=14" + img, "EQTrade|tkr=NYS|protocol=14|_trdPrc=99|_mktCtr=N",
				"BlobTable|tkr=ULTRACACHE_NEW-ISSUES|cols=Ticker,Name,Instrument|row=NEWCO,New Co,EQUITY|row=FUND,A Fund,FUND",
				"Image|tkr=NEWCO|protocol=9|_trdPrc=5.5" + img, "Image|tkr=FUND|protocol=9" + img));
		FeedServer feed = new FeedServer(0, dir.resolve("feed.txt").toString(), 0);
		NTPConstants.PORT = feed.port();
		TopicWatch topic = new TopicWatch();

		OTCEquityCPD.main(new String[0]);

		topic.expect("PNK", "BP=1.45", "AP=1.55", "CL=1.4", "EX=9");
		topic.expect("TRD", "LP=2.25", "TV=900", "CL=1.4");
		topic.expect("QTE", "BP=3.1");
		// the trade after the quote carries the quote's exchange codes and id from the cache
		topic.expect("QTT", "LP=3.15", "BP=3.1", "AC=U", "BC=U", "EX=9");
		topic.expect("HLT", "HL=true");
		topic.expect("NEWCO", "LP=5.5");
		for (long end = System.currentTimeMillis() + 10000; NTPUtility.getStreamID("NYS") != -1 && System.currentTimeMillis() < end;)
			Thread.sleep(50);
		assertEquals(-1, NTPUtility.getStreamID("NYS"));
		assertEquals(-1, NTPUtility.getStreamID("FUND"));
		assertFalse(topic.latest.containsKey("NYS") || topic.latest.containsKey("FUND"), topic.latest.keySet().toString());
	}
}
