/*
 * Checks FuturesCPD in two ways. The first test starts its main in this JVM against a FeedServer
 * replaying FEED, then reads the snap manager, the topic messages seen by TopicWatch, and
 * FuturesUtility's chains. The other runs start the CPD in a JVM of its own through JobRun and
 * read its out.log. Those runs point jndi.properties at the TopicWatch server, so the CPD's naming
 * lookups reach the watcher.
 */
package ntp.futures;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Month;
import java.time.format.TextStyle;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.vallatro.bean.StockOptionBean;

import ntp.distributor.TopicWatch;
import ntp.futures.snap.FuturesSnapManager;
import ntp.futures.subs.FuturesSubscriptions;
import ntp.futures.util.FuturesUtility;
import ntp.futures.util.SpotDataUtility;
import ntp.util.JobRun;
import ntp.util.NTPConstants;
import ultracache.FeedServer;

/**
 * From main against the feed stand-in: the host's request calls (a snapshot is published too),
 * the subscribed contracts' trades, quotes and ICE messages on the topic, the roots and chains of
 * the feed; a spot file SpotDataUtility writes is read back by the CPD whole (its header no entry).
 */
class FuturesCPDTest {

	/**
	 * The CL chain lists /CLG26 before /CLF26, but the chains asserted below come back as /CLF26,
	 * /CLG26, and the /CLF26.C call row never appears in them. /BRNF26.ICE gets its fields from
	 * three message kinds.
	 */
	static final List<String> FEED = List.of(
			"BlobTable|qry=AllFutures|cols=Root|row=CL|row=ES",
			"BlobTable|qry=FuturesChain|tkr=CL|cols=Ticker,Description|row=/CLG26,Crude Oil Feb26|row=/CLF26,Crude Oil Jan26|row=/CLF26.C,Crude Oil Jan26 call",
			"BlobTable|qry=FuturesChain|tkr=ES|cols=Ticker,Description|row=/ESH26,E-mini S&P 500 Mar26",
			"Image|tkr=/CLF26|protocol=84|_trdPrc=70.5|_close=70.1|_settleDate=1202026|_openVol=5000|_desc=Crude Oil Jan26",
			"Image|tkr=/ESH26|protocol=80|_trdPrc=6000|_close=5990",
			"FUTRTrade|tkr=/ESH26|protocol=80|_trdPrc=6010.25|_trdVol=3|_acVol=1200",
			"FUTRQuote|tkr=/ESH26|protocol=80|_bid=6010|_ask=6010.5|_bidSize=20|_askSize=15",
			"Image|tkr=/BRNF26.ICE|protocol=96|_trdPrc=74",
			"FUTRMisc|tkr=/BRNF26.ICE|_open=73.5|_close=73.9",
			"FUTRSumm|tkr=/BRNF26.ICE|_high=74.8|_low=73.2|_acVol=900");

	@Test
	void streamsTheSubscribedContractsAndAnswersTheHost(@TempDir Path dir) throws Exception {
		Files.write(dir.resolve("feed.txt"), FEED);
		// PORT must be set before main runs, because the CPD connects to it. FeedServer on port 0
		// takes a free port.
		NTPConstants.PORT = new FeedServer(0, dir.resolve("feed.txt").toString(), 0).port();
		TopicWatch topic = new TopicWatch();

		FuturesCPD.main(new String[0]);
		FuturesSnapManager snap = FuturesSnapManager.getInstance();
		// /NONE has no data in the feed, so only the /CLF26 snapshot comes back.
		List<String> beans = snap.getSyncSnapData("/CLF26,/NONE").stream().map(String::new).collect(Collectors.toList());
		assertEquals(1, beans.size());
		assertTrue(beans.get(0).contains("TK=/CLF26\n") && beans.get(0).contains("LP=70.5\n"), beans.get(0));
		// published before any host subscribes
		topic.expect("/CLF26", "LP=70.5", "EX=84");

		FuturesSubscriptions.subscribe("host", new Object[] { "/ESH26", "/BRNF26.ICE" });

		// LP and TV come from the trade line (6010.25, acVol 1200), while CL comes from the Image
		// close.
		topic.expect("/ESH26", "LP=6010.25", "TV=1200", "BP=6010.0", "AP=6010.5", "CL=5990.0", "EX=80");
		// The ICE contract combines the Image price with open and close from FUTRMisc and high,
		// low and volume from FUTRSumm.
		topic.expect("/BRNF26.ICE", "LP=74.0", "OP=73.5", "CL=73.9", "HI=74.8", "TV=900");

		FuturesUtility futures = FuturesUtility.getInstance();
		// The symbol map is filled only after ticker retrieval ends, so this loop polls every 100
		// ms for up to 30 s.
		for (long end = System.currentTimeMillis() + 30000; futures.getFutureSymbolMap() == null && System.currentTimeMillis() < end;)
			Thread.sleep(100);
		// ES has no key in the map, and XAU is present but empty because FEED lists no GC root.
		assertEquals(Map.of("WTI", List.of("/CLF26", "/CLG26"), "XAU", List.of()), futures.getFutureSymbolMap());
		assertEquals(List.of("/CLF26", "/CLG26"), tickers(futures.getFutureChainByBaseSymbol("CL")));
		assertEquals(List.of("/CLF26", "/CLG26"), tickers(futures.getFutureChainByDescription("crude", 0, true)));

		StockOptionBean clf26 = snap.getFundamentalData("/CLF26");
		assertEquals("NYMEX", clf26.getExchange());
		assertEquals(5000, clf26.getOpenInterest());
		// Per the assertion, _settleDate=1202026 ends up as 20 January 2026.
		Calendar expiry = clf26.getExpirationDate();
		assertEquals(List.of(2026, Calendar.JANUARY, 20), List.of(expiry.get(Calendar.YEAR), expiry.get(Calendar.MONTH), expiry.get(Calendar.DAY_OF_MONTH)));
	}

	@Test
	void readsBackTheSpotFileItWrites(@TempDir Path dir) throws Exception {
		TopicWatch topic = new TopicWatch();
		Files.createDirectories(dir.resolve("conf"));
		Files.writeString(dir.resolve("conf/jndi.properties"), "java.naming.provider.url=" + topic.server.url() + "\n");
		// writeToFile is given the folder with a trailing slash. The SPOT_FILE_PATH passed below
		// expects the file futureSpotSymbol.txt inside it.
		assertEquals("SUCCESS", new SpotDataUtility().writeToFile(Map.of("WTI", List.of("/CLF26", "/CLG26")), dir + "/"));

		String out = JobRun.run(dir, "SPOT_FILE_PATH=" + dir.resolve("futureSpotSymbol.txt") + "\n", FEED, FuturesCPD.class,
				() -> Files.exists(dir.resolve("out.log")) && Files.readString(dir.resolve("out.log")).contains("Loaded spot symbol map"));

		assertTrue(out.contains("Loaded spot symbol map: {WTI=[/CLF26, /CLG26]}\n"), out);
	}

	@Test
	void loadsTheOtherRootsPastARootWithNoChainOrAContractWithNoSuffix(@TempDir Path dir) throws Exception {
		// XX has no chain; "/GC" is the root alone
		List<String> feed = List.of("BlobTable|qry=AllFutures|cols=Root|row=XX|row=GC|row=CL", FEED.get(1),
				"BlobTable|qry=FuturesChain|tkr=GC|cols=Ticker,Description|row=/GC,Gold|row=/GCG26,Gold Feb26");
		// XX, listed first, has no chain, yet GC and CL still load. /GC, the root alone, is left
		// out of XAU.
		assertTrue(runCPD(dir.resolve("a"), feed).contains("allFutureSymbolMap:{WTI=[/CLF26, /CLG26], XAU=[/GCG26]}\n"));
		// no root list at all: the map is still published
		assertTrue(runCPD(dir.resolve("b"), FEED.subList(1, 3)).contains("allFutureSymbolMap:{WTI=[], XAU=[]}\n"));
	}

	@Test
	void sortsContractsOfTwoRootsWithTheSameMonths() {
		FuturesUtility futures = FuturesUtility.getInstance();
		for (String root : List.of("GC", "QO"))
			for (int i = 0; i < 24; i++) {
				StockOptionBean sob = new StockOptionBean();
				// Month letters follow index i % 12, and i / 12 adds the year. For example, i = 13
				// gives 'G' and 27, which is /GCG27 described as "Gold Feb27".
				sob.setTicker("/" + root + "FGHJKMNQUVXZ".charAt(i % 12) + (26 + i / 12));
				futures.storeMappingByDescription(sob, (root.equals("GC") ? "Gold " : "E-mini Gold ")
						+ Month.of(i % 12 + 1).getDisplayName(TextStyle.SHORT, Locale.US) + (26 + i / 12));
			}
		// "gold" matches both roots' descriptions, giving 48 contracts. Same months sort together,
		// so the GC and QO F26 contracts lead and a Z27 ends the list.
		List<String> chain = tickers(futures.getFutureChainByDescription("gold", 0, true));
		assertEquals(48, chain.size());
		assertTrue(chain.get(0).endsWith("F26") && chain.get(1).endsWith("F26") && chain.get(47).endsWith("Z27"), chain.toString());
	}

	private static String runCPD(Path dir, List<String> feed) throws Exception {
		TopicWatch topic = new TopicWatch();
		Files.createDirectories(dir.resolve("conf"));
		Files.writeString(dir.resolve("conf/jndi.properties"), "java.naming.provider.url=" + topic.server.url() + "\n");
		// Returns the CPD's log once it reports that ticker retrieval has completed, which is
		// where the symbol map line is printed.
		return JobRun.run(dir, "", feed, FuturesCPD.class,
				() -> Files.exists(dir.resolve("out.log")) && Files.readString(dir.resolve("out.log")).contains("Ticker retrieval completed!!"));
	}

	private static List<String> tickers(List<StockOptionBean> chain) {
		return chain.stream().map(StockOptionBean::getTicker).collect(Collectors.toList());
	}
}
