/*
 * Seeds two companies under a random ID in the ntp database and writes a feed file for a
 * FeedServer. It then starts the controller in a child JVM whose classpath begins with a folder
 * holding the settings, and polls the child's log until two cycles have reported. While the child
 * runs, the test fetches the cache over RMI from the registry on the chosen port and checks the
 * beans for A and B. After stopping the child it counts the per-cycle log lines. tearDown deletes
 * the rows by company ID and by A's ticker.
 */
package ntp.marketScanner;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vallatro.bo.MarketScannerBO;
import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.rmi.registry.LocateRegistry;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.HashMap;
import java.util.List;
import ntp.db.connection.DatabaseConnectionManager;
import ntp.marketScanner.rmi.IMarketScanner;
import ntp.util.NTPConstants;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import ultracache.FeedServer;

/**
 * The controller's main runs in a JVM of its own (this class's main, which points NTPConstants at
 * the feed stand-in), with a folder holding its cpd.properties (a registry port chosen here, a
 * cycle a second) first on the classpath, against the ntp database. The records and tickers are
 * of this run only.
 */
@Timeout(60)
public class MarketDataControllerTest {

	/**
	 * Math.random() lies in [0, 1), so ID runs from 900000000 to 999999999, and ID + 1 (B's
	 * company ID) still fits an int.
	 */
	static final int ID = 900000000 + (int) (Math.random() * 1e8);
	/**
	 * The tickers carry the ID, so feed lines and database rows match only each other.
	 */
	static final String A = "MSA" + ID, B = "MSB" + ID, C = "MSC" + ID;
	/**
	 * These tables are keyed by COMPANY_ID. SECTOR_DATA is keyed by ticker, so tearDown clears it
	 * separately.
	 */
	static final String[] TABLES = { "STOCK", "MARKET_GUIDE_DATA", "INDUSTRY_STOCK", "DATA_FEEDS" };

	@TempDir
	Path dir;
	Connection con = DatabaseConnectionManager.getConnection();

	/**
	 * In the child, args[0] is the feed's port. It must be set before the controller's main runs,
	 * or the controller connects elsewhere.
	 */
	public static void main(String[] args) {
		NTPConstants.PORT = Integer.parseInt(args[0]);
		MarketDataController.main(args);
	}

	/**
	 * Binds each value to its 1-based placeholder in order. tearDown uses it for deletes as well.
	 */
	void insert(String sql, Object... values) throws Exception {
		PreparedStatement ps = con.prepareStatement(sql);
		for (int i = 0; i < values.length; i++) {
			ps.setObject(i + 1, values[i]);
		}
		ps.executeUpdate();
	}

	/**
	 * Runs even when the test fails, so a failed run leaves no rows behind.
	 */
	@AfterEach
	void tearDown() throws Exception {
		for (String table : TABLES) {
			insert("DELETE FROM " + table + " WHERE COMPANY_ID IN (?, ?)", ID, ID + 1);
		}
		insert("DELETE FROM SECTOR_DATA WHERE TICKER = ?", A);
	}

	/** A: priced above its 52-week high, large cap; B: no sector, below its low, no share count; C: no record. */
	@Test
	void eachCycleSnapsTheExchangeAndAnRmiClientGetsTheLatestCache() throws Exception {
		insert("INSERT INTO STOCK VALUES (?, 'Alpha Co', ?), (?, 'Beta Co', ?)", ID, A, ID + 1, B);
		// Per the assertions, A's '100' at a price of 150 gives cap ID 4, and B's 'N/A' gives 0.
		insert("INSERT INTO MARKET_GUIDE_DATA VALUES (?, '100'), (?, 'N/A')", ID, ID + 1);
		insert("INSERT INTO INDUSTRY_STOCK VALUES (?, 7), (?, 8)", ID, ID + 1);
		insert("INSERT INTO SECTOR_DATA VALUES (?, 'Technology')", A);
		// A's 150 is above its 140, so it is a 52-week high. B's 10 is below its 12, so it is a
		// 52-week low.
		insert("INSERT INTO DATA_FEEDS VALUES (?, '140', '90'), (?, '20', '12')", ID, ID + 1);
		Path data = dir.resolve("feed.txt");
		// The feed has images for A, B and C and none for NONE, which gives the "3 tickers" and "1
		// tickers" lines. C has no database record, so it has no bean.
		Files.write(data, List.of("BlobTable|qry=ExchTickers|tkr=BBO|cols=Ticker|row=" + A + "|row=" + B + "|row=" + C + "|row=NONE" + ID,
				"Image|tkr=" + A + "|protocol=1|_trdPrc=150.0|_acVol=5000|_netChg=2.5",
				"Image|tkr=" + B + "|protocol=14|_trdPrc=10.0|_acVol=700",
				"Image|tkr=" + C + "|protocol=1|_trdPrc=5.0"));
		// Port 0 lets the server take a free port, which feed.port() reports.
		FeedServer feed = new FeedServer(0, data.toString(), 0);
		int port;
		// A socket bound to port 0 and then closed yields a free port for the child's registry.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		Path conf = Files.createDirectories(dir.resolve("conf"));
		Files.writeString(conf.resolve("cpd.properties"), "TIMEOUT=1000\nRMI_PORT=" + port + "\nRMI_NAME=MarketScanner\n");
		File log = dir.resolve("out.log").toFile();
		// The conf folder comes first on the classpath, so its cpd.properties is found before any
		// other copy. The child runs this class's main with the feed port.
		Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				conf + File.pathSeparator + System.getProperty("java.class.path"), getClass().getName(), "" + feed.port())
				.redirectErrorStream(true).redirectOutput(log).start();
		String out = "";
		try {
			// two cycles: each reports only its own images and misses
			while (out.split("No data for").length < 3) {
				Thread.sleep(200);
				out = Files.readString(log.toPath());
			}
			IMarketScanner scanner = (IMarketScanner) LocateRegistry.getRegistry("127.0.0.1", port).lookup("MarketScanner");
			HashMap<String, MarketScannerBO> cache = scanner.getLatestMarketScannerCache();
			// Only A and B are keyed. C has no record and NONE has no image.
			assertEquals(List.of(A, B), cache.keySet().stream().sorted().toList());
			MarketScannerBO a = cache.get(A), b = cache.get(B);
			assertEquals(150.0, a.getPrice());
			assertEquals(5000, a.getVolume());
			assertEquals("Technology", a.getSector());
			assertEquals(4, a.getMarketCapID());
			assertTrue(a.isFiftyTwoWeekHi());
			assertEquals(2, a.getExchange());
			assertNull(b.getSector());
			assertEquals(0, b.getMarketCapID());
			assertTrue(b.isFiftyTwoWeekLow());
			assertFalse(b.isFiftyTwoWeekHi());
			assertEquals(9, b.getExchange());
		} finally {
			// waitFor after destroy means the log is complete before it is counted.
			p.destroy();
			p.waitFor();
			System.out.print(out);
		}
		// A phrase found twice inside the log splits it into three pieces, so length minus one
		// counts occurrences. The result must be exactly two cycles' worth.
		assertEquals(2, out.split("Got images for : 3 tickers").length - 1, out);
		assertEquals(2, out.split("No data for 1 tickers").length - 1, out);
	}
}
