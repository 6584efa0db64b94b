package ntp.indicesmf;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ntp.distributor.TopicWatch;
import ntp.util.NTPConstants;
import ultracache.FeedServer;

/**
 * From main against the feed stand-in: index values go to last, bid or ask by calc method (an
 * ETP's by its field), a protocol 39 index is "NASDAQ Index", fund NAVs only with flag 4, bond
 * trades carry the last quote; all reach a subscriber of the topic.
 */
class IndicesMFCPDTest {

	@Test
	void indicesFundsAndBondsArePublished(@TempDir Path dir) throws Exception {
		Files.write(dir.resolve("feed.txt"), List.of(
				"BlobTable|qry=Indices|cols=Ticker,Name|row=I:COMP|row=I:SPX|row=I:QQQ.IV",
				"BlobTable|qry=ExchTickers|tkr=MF|cols=Ticker|row=VFINX|row=OLDFX|row=B:XYZ",
				"Image|tkr=I:COMP|protocol=39|_value=15000|_close=14900",
				"IDXValue|tkr=I:COMP|protocol=39|_value=15010|_calcMethod=LAST",
				"Image|tkr=I:SPX|protocol=46|_close=4000", "IDXValue|tkr=I:SPX|protocol=46|_value=4001|_calcMethod=BID",
				"Image|tkr=I:QQQ.IV|protocol=46|_ETPIntraDay=350.5|_value=9",
				"IDXValue|tkr=I:QQQ.IV|protocol=46|_value=351|_etp=IntradayValue|_calcMethod=NONE",
				"Image|tkr=VFINX|protocol=70|_fundNav=400|_fundClose=399", "FUNDnav|tkr=VFINX|protocol=70|_flags=5|_nav=401",
				"FUNDnav|tkr=OLDFX|protocol=70|_flags=3|_nav=9",
				"Image|tkr=B:XYZ|protocol=60|_trdPrc=99.5|_bid=99|_ask=100|_askMktCtr=|_bidMktCtr=|_priMktCtr=",
				"BONDQuote|tkr=B:XYZ|protocol=60|_bid=99.25|_ask=99.75|_bidYield=4.1|_askYield=4.0|_mktCtr=A",
				"BONDTrade|tkr=B:XYZ|protocol=60|_trdPrc=99.6|_trdVol=10|_acVol=30|_mktCtr=A"));
		NTPConstants.PORT = new FeedServer(0, dir.resolve("feed.txt").toString(), 0).port();
		TopicWatch topic = new TopicWatch();

		IndicesMFCPD.main(new String[0]);

		topic.expect("I:COMP", "LP=15010.0", "CL=14900.0", "EC=NASDAQ Index");
		topic.expect("I:SPX", "BP=4001.0", "CL=4000.0", "EC=INDEX S&P");
		topic.expect("I:QQQ.IV", "LP=351.0");
		topic.expect("VFINX", "LP=401.0", "EC=NASDAQ Mutual Funds");
		topic.expect("B:XYZ", "LP=99.6", "TV=30", "BP=99.25", "AP=99.75", "R1=4.0", "R2=4.1", "EC=ARCA Bonds");
		assertFalse(topic.latest.containsKey("OLDFX"), topic.latest.keySet().toString());
	}
}
