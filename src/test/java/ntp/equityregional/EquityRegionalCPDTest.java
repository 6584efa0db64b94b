package ntp.equityregional;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ntp.distributor.TopicWatch;
import ntp.equityregional.cache.EquityRegionalMemoryDB;
import ntp.equityregional.snap.EquityRegionalSnapManager;
import ntp.equityregional.subs.EquityRegionalSubscriptions;
import ntp.util.NTPConstants;
import ultracache.FeedServer;

/**
 * From main against the feed stand-in: the snapshot of PEP/Z is cached and published, the stream
 * of DFS-B/N and of a ticker a host subscribes reach the topic (an invalid one is not recorded),
 * and the host's snap call answers from the cache and skips an unknown ticker.
 */
class EquityRegionalCPDTest {

	@Test
	void snapsStreamsAndAnswersTheHost(@TempDir Path dir) throws Exception {
		Files.write(dir.resolve("feed.txt"), List.of(
				"Image|tkr=PEP/Z|protocol=10|_trdPrc=170.5|_close=169|_acVol=1000",
				"Image|tkr=DFS-B/N|protocol=10|_trdPrc=25.1|_close=25",
				"EQQuote|tkr=DFS-B/N|protocol=10|_bid=25.05|_ask=25.15|_bidSize=3|_askSize=4|_mktCtr=XNYS",
				"EQTrade|tkr=DFS-B/N|protocol=10|_trdPrc=25.12|_trdVol=200|_acVol=300|_mktCtr=XNYS",
				"EQTrade|tkr=DFS-B/N|protocol=10|_trdPrc=99|_trdVol=5|_acVol=305|_eligible=false",
				"EQTrade|tkr=KO/P|protocol=10|_trdPrc=60.5|_trdVol=10|_acVol=20|_mktCtr=ARCX"));
		NTPConstants.PORT = new FeedServer(0, dir.resolve("feed.txt").toString(), 0).port();
		TopicWatch topic = new TopicWatch();

		EquityRegionalCPD.main(new String[0]);
		assertTrue(EquityRegionalMemoryDB.getInstance().getQTbean("PEP/Z") != null);
		topic.expect("PEP/Z", "LP=170.5", "CL=169.0", "EX=10");
		topic.expect("DFS-B/N", "LP=25.12", "TV=305", "BP=25.05", "BC=n", "AS=4", "MC=n", "CL=25.0");

		EquityRegionalSubscriptions.subscribe("host", new Object[] { "B@D", "KO/P" });
		topic.expect("KO/P", "LP=60.5", "TV=20", "MC=p");
		assertFalse(EquityRegionalSubscriptions.isSubscribed("B@D"));

		List<?> snaps = EquityRegionalSnapManager.getInstance().getSyncSnapData("PEP/Z,NONE/Z");
		assertEquals(1, snaps.size());
		assertTrue(new String((byte[]) snaps.get(0)).startsWith("TK=PEP/Z\nST=PEP/Z\nLP=170.5\n"));
	}
}
