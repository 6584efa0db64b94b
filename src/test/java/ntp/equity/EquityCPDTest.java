/*
 * Writes one file of images, quotes, trades and BBOs for a feed server, then watches the topic for
 * the beans EquityCPD publishes. The first test runs in this JVM; the second runs in a separate
 * one with PINK_ONLY_STATUS=2. In this JVM the port and the publishing URL are set as a static and
 * a system property before main starts. The separate JVM gets them from JobRun and a
 * jndi.properties file instead, and each expect waits up to 30 s.
 */
package ntp.equity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ntp.distributor.TopicWatch;
import ntp.util.JobRun;
import ntp.util.NTPConstants;
import ntp.util.NTPUtility;
import ultracache.FeedServer;

/**
 * From main against the feed stand-in, every protocol: a subscriber of the topic gets the beans of
 * imaged tickers only, protocol 14 under X.PK, protocol 34 also as the X.PK twin, the protocol 9
 * BBO, a trade after a quote with the quote's codes (protocols 10 and 9); a protocol 13 image
 * unsubscribes; a pink new issue is subscribed. PINK_ONLY_STATUS=2 keeps only the .PK beans.
 */
class EquityCPDTest {

	/**
	 * The shared tail of the pink images: bid, ask, close, market centres and tier, the tier
	 * surfacing as EC=Pink Current.
	 */
	static final String IMG = "|_bid=1.1|_ask=1.2|_close=1.4|_priMktCtr=XOTC|_askMktCtr=|_bidMktCtr=|_tier=Pink Current";
	static final List<String> FEED = List.of(
			"BlobTable|qry=ExchTickers|tkr=BBO|cols=Ticker|row=IBM|row=PNK|row=TWN|row=GRY|row=OLD|row=NOIMG|row=QTE",
			"Image|tkr=IBM|protocol=10|_trdPrc=150|_close=149|_priMktCtr=XNYS|_askMktCtr=N|_bidMktCtr=N",
			"EQQuote|tkr=IBM|protocol=10|_bid=150.5|_ask=151.5|_mktCtr=XNYS",
			"EQTrade|tkr=IBM|protocol=10|_trdPrc=151|_trdVol=100|_acVol=1100|_mktCtr=N",
			"Image|tkr=PNK|protocol=9" + IMG, "EQBbo|tkr=PNK|protocol=9|_bid=1.45|_ask=1.55|_bidSize=100|_askSize=200",
			"Image|tkr=TWN|protocol=34|_trdPrc=2.2" + IMG, "Image|tkr=GRY|protocol=14" + IMG,
			"Image|tkr=OLD|protocol=13" + IMG, "EQTrade|tkr=NOIMG|protocol=10|_trdPrc=9|_mktCtr=N",
			"BlobTable|tkr=ULTRACACHE_NEW-ISSUES|cols=Ticker,Name,Instrument|row=NEW/PK,New Co,EQUITY",
			"Image|tkr=NEW/PK|protocol=14" + IMG, "Image|tkr=QTE|protocol=9" + IMG,
			"EQQuote|tkr=QTE|protocol=9|_bid=3.1|_ask=3.2|_mktCtr=U", "EQTrade|tkr=QTE|protocol=9|_trdPrc=3.15|_trdVol=10|_acVol=10|_mktCtr=U");

	@Test
	void publishesTheImagedTickersOfEveryProtocol(@TempDir Path dir) throws Exception {
		Files.write(dir.resolve("feed.txt"), FEED);
		// Port 0 picks a free port; main reads NTPConstants.PORT, so it must be set before main
		// runs.
		NTPConstants.PORT = new FeedServer(0, dir.resolve("feed.txt").toString(), 0).port();
		// Created before main, so the publisher picks up the URL that the watch sets as a system
		// property.
		TopicWatch topic = new TopicWatch();

		EquityCPD.main(new String[0]);

		// LP is the later trade's 151 rather than the image's 150, and AC is the trade's centre in
		// lower case.
		topic.expect("IBM", "LP=151.0", "CL=149.0", "EC=NYSE", "AC=n", "EX=10");
		topic.expect("PNK", "BP=1.45", "AP=1.55");
		topic.expect("TWN", "LP=2.2");
		topic.expect("TWN.PK", "LP=2.2", "EC=Pink Current");
		topic.expect("GRY.PK", "BP=1.1", "EC=Pink Current");
		topic.expect("NEW.PK", "BP=1.1");
		// The quote and the trade combine: BP comes from the quote, LP and AC from the trade.
		topic.expect("QTE", "LP=3.15", "BP=3.1", "AC=u", "EX=9");
		// The protocol 13 image left OLD without a stream, shown by -1.
		assertEquals(-1, NTPUtility.getStreamID("OLD"));
		assertFalse(topic.latest.containsKey("OLD") || topic.latest.containsKey("NOIMG"), topic.latest.keySet().toString());
	}

	@Test
	void pinkOnlyStatus2PublishesOnlyThePKBeans(@TempDir Path dir) throws Exception {
		TopicWatch topic = new TopicWatch();
		Files.createDirectories(dir.resolve("conf"));
		// A system property does not reach the separate JVM, so the watch's URL goes in through a
		// jndi.properties on its classpath.
		Files.writeString(dir.resolve("conf/jndi.properties"), "java.naming.provider.url=" + topic.server.url() + "\n");

		// The run may end once both .PK beans have arrived.
		JobRun.run(dir, "PINK_ONLY_STATUS=2\n", FEED, EquityCPD.class,
				() -> topic.latest.containsKey("GRY.PK") && topic.latest.containsKey("TWN.PK"));

		topic.expect("GRY.PK", "BP=1.1");
		topic.expect("TWN.PK", "LP=2.2");
		assertFalse(topic.latest.containsKey("IBM") || topic.latest.containsKey("TWN"), topic.latest.keySet().toString());
	}
}
