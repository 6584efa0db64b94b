package ntp.optionsregional;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ntp.distributor.TopicWatch;
import ntp.optionsregional.cache.OptionsRegionalMemoryDB;
import ntp.optionsregional.snap.OptionsRegionalSnapManager;
import ntp.optionsregional.subs.OptionsRegionalSubscriptions;
import ntp.util.NTPConstants;
import ultracache.FeedServer;

/**
 * From main against the feed stand-in: the snapshot of the CPD's option is cached and published,
 * its stream and that of an option a host subscribes (its strike given with one decimal) reach the
 * topic, and the host's snap call answers in the feed's form and skips an unknown ticker.
 */
class OptionsRegionalCPDTest {

	static final String GOOG = "O:GOOG\\12H24\\675.00/Z", IBM = "O:IBM\\25A150.50/C";

	@Test
	void snapsStreamsAndAnswersTheHost(@TempDir Path dir) throws Exception {
		Files.write(dir.resolve("feed.txt"), List.of(
				"Image|tkr=" + GOOG + "|protocol=31|_trdPrc=12.5|_close=12|_acVol=40",
				"OPQuote|tkr=" + GOOG + "|protocol=31|_bid=12.45|_ask=12.55|_bidSize=10|_askSize=12|_mktCtr=XNYS",
				"OPTrade|tkr=" + GOOG + "|protocol=31|_trdPrc=12.52|_trdVol=5|_acVol=45|_trdMktCtr=Z",
				"Image|tkr=" + IBM + "|protocol=31|_trdPrc=3.1|_close=3",
				"OPBbo|tkr=" + IBM + "|protocol=31|_bid=3|_ask=3.2|_bidSize=7|_askSize=8|_bidMktCtr=C|_askMktCtr=ARCX"));
		NTPConstants.PORT = new FeedServer(0, dir.resolve("feed.txt").toString(), 0).port();
		TopicWatch topic = new TopicWatch();

		OptionsRegionalCPD.main(new String[0]);
		assertTrue(OptionsRegionalMemoryDB.getInstance().getQTbean(GOOG) != null);
		topic.expect(GOOG, "LP=12.52", "TV=45", "BP=12.45", "BC=n", "AC=n", "MC=Z", "CL=12.0", "EX=31");

		OptionsRegionalSubscriptions.subscribe("host", new Object[] { "O:IBM\\25A150.5/C" });
		topic.expect(IBM, "LP=3.1", "BP=3.0", "BS=7", "BC=C", "AP=3.2", "AC=p");

		List<?> snaps = OptionsRegionalSnapManager.getInstance().getSyncSnapData("O:IBM\\25A150.5/C,O:NONE\\25A1/C");
		assertEquals(1, snaps.size());
		assertTrue(new String((byte[]) snaps.get(0)).startsWith("TK=" + IBM + "\n"));
	}
}
