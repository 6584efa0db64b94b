package ntp.finralevel2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentaro.dataconnection.DBConnectionManager;
import com.vallatro.tsq.TSQMarketMakerMessageLoader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Callable;
import ntp.db.connection.DatabaseConnectionManager;
import ntp.finralevel2.distributor.FinraLevel2QueryWriter;
import ntp.util.JobRun;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The CPD and the writer run from their mains through JobRun (a JVM of their own against a feed
 * stand-in of the test's lines), the CPD next to the market-maker loader in a JVM of its own, both
 * with the folder holding the test's settings first on the classpath. The tickers are of this run
 * only: a random root and a letter each.
 */
class FinraLevel2CPDTest {

	static final String ROOT = "" + (char) ('A' + Math.random() * 26) + (char) ('A' + Math.random() * 26) + (char) ('A' + Math.random() * 26);
	static final List<String> TICKERS = List.of("A", "B", "C", "D", "E", "F", "G", "H").stream().map(l -> ROOT + l).toList();
	/** 9:30:05 today, written as 93005 */
	static final long TIME = LocalDate.now().atTime(9, 30, 5).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();

	@TempDir
	Path dir;
	Path conf, mm;
	Process loader;
	Connection tsq, ntp = DatabaseConnectionManager.getConnection();

	@BeforeEach
	void setUp() throws Exception {
		conf = Files.createDirectories(dir.resolve("conf"));
		mm = Files.createDirectories(dir.resolve("mm"));
		Files.writeString(conf.resolve("environment.properties"), "MARKET_MAKER_DATA_DIRECTORY=" + mm
				+ "/\nBACKUP_MARKET_MAKER_DATA_DIRECTORY=" + Files.createDirectories(dir.resolve("done")) + "/\n");
		tsq = DBConnectionManager.getInstance().getConnection("MySQL", 1000);
	}

	@AfterEach
	void tearDown() throws Exception {
		if (loader != null) {
			loader.destroy();
			loader.waitFor();
			System.out.print(Files.readString(dir.resolve("loader.log")));
		}
		for (String t : TICKERS) {
			update(tsq, "DELETE FROM TSQ_DAY_0_MARKET_MAKERS WHERE hashed_ticker = ?", key(t));
			update(ntp, "DELETE FROM TIER_TICKERS WHERE TICKER = ?", t);
		}
	}

	static void update(Connection con, String sql, Object... values) throws Exception {
		PreparedStatement ps = con.prepareStatement(sql);
		for (int i = 0; i < values.length; i++) {
			ps.setObject(i + 1, values[i]);
		}
		ps.executeUpdate();
	}

	/** the CSV key of the ticker: each character's code modulo 100 */
	static long key(String ticker) {
		return Long.parseLong(ticker.chars().mapToObj(c -> "" + c % 100).reduce("", String::concat));
	}

	static String quote(String tkr, String more) {
		return "EQQuoteMM|tkr=" + tkr + "|protocol=14|rtl=7|time=" + TIME + "|" + more;
	}

	/**
	 * Runs the CPD with these settings on these feed lines, next to the loader, until done holds.
	 * One ticker at a go: after a ticker the feed does not know, its channel waits 10 s for an open
	 * complete that never comes, so the quotes before it are handed on (the writer hands on a file
	 * only when later lines come) by those of the next one.
	 */
	void run(String settings, List<String> feed, Callable<Boolean> done) throws Exception {
		loader = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				conf + File.pathSeparator + System.getProperty("java.class.path"), TSQMarketMakerMessageLoader.class.getName())
				.redirectErrorStream(true).redirectOutput(dir.resolve("loader.log").toFile()).start();
		JobRun.run(dir, settings + "TICKERS_ON_A_GO=1\nMAX_INSERT_TIME_INTERVAL=50\nSPREAD=100\nBUFFER_SIZE=65536\n", feed,
				FinraLevel2CPD.class, done);
	}

	/** the loaded rows of the ticker, "mmid time bid bidsize ask asksize kind rtl" */
	List<String> rows(String ticker) throws Exception {
		PreparedStatement ps = tsq.prepareStatement("SELECT mmid, tqtime, bid, bsize, ask, asize, msg_kind, trd_seq "
				+ "FROM TSQ_DAY_0_MARKET_MAKERS WHERE hashed_ticker = ? ORDER BY msg_seq");
		ps.setLong(1, key(ticker));
		List<String> rows = new ArrayList<String>();
		for (ResultSet rs = ps.executeQuery(); rs.next();) {
			rows.add(rs.getString(1) + " " + rs.getInt(2) + " " + rs.getDouble(3) + " " + rs.getLong(4) + " " + rs.getDouble(5) + " "
					+ rs.getLong(6) + " " + rs.getString(7) + " " + rs.getString(8));
		}
		return rows;
	}

	/**
	 * The first ticker has a tier, so it is subscribed as A/QX and its quotes come as A/QX/MMID: a
	 * short MMID gives way to the quote's market centre, the FINRA ids, over-long ids and empty
	 * quotes are dropped, sizes become lots.
	 */
	@Test
	void tickerQuotesBecomeCsvLinesThatTheLoaderLoads() throws Exception {
		String a = TICKERS.get(0), unknown = TICKERS.get(1), c = TICKERS.get(2);
		update(ntp, "INSERT INTO TIER_TICKERS VALUES (?, 'QX')", a);
		run("SUBS_TYPE=TICKERS\nTICKERS=" + a + "," + unknown + "," + c + "\n",
				List.of(quote(a + "/QX/NITE", "_bid=1.23456|_bidSize=500|_ask=1.3|_askSize=150"),
						quote(a + "/QX/Q", "_mktCtr=ARCA|_bid=1.2|_bidSize=1000|_ask=1.4|_askSize=250"),
						quote(a + "/QX/XADF", "_bid=1.2|_bidSize=1000|_ask=1.4|_askSize=250"),
						quote(a + "/QX/GSCO", "_bid=0|_ask=0"),
						quote(a + "/QX/TOOLONG", "_bid=1.2|_ask=1.4"),
						quote(c + "/GSCO", "_bid=2|_ask=3")), () -> rows(a).size() >= 2);
		assertEquals(List.of("NITE 93005 1.2346 5 1.3 1 Q 7", "ARCA 93005 1.2 10 1.4 2 Q 7"), rows(a));
	}

	/**
	 * 8 tickers over 4 channels: 3 on each of the first two, 2 on the third. The tickers come in
	 * the order of the retriever's set, which a set of the same tickers in the same order repeats;
	 * the second of each of the first two channels is unknown to the feed.
	 */
	@Test
	void theFullTickerListIsSpreadOverTheChannels() throws Exception {
		List<String> order = new ArrayList<String>(new HashSet<String>(TICKERS));
		List<String> feed = new ArrayList<String>(List.of("BlobTable|qry=ExchTickers|tkr=BBO|cols=Ticker|row=" + String.join("|row=", TICKERS)));
		for (int i = 0; i < TICKERS.size(); i++) {
			if (!List.of(order.get(1), order.get(4)).contains(TICKERS.get(i))) {
				feed.add(quote(TICKERS.get(i) + "/NITE", "_bid=" + (i + 1) + "|_bidSize=300|_ask=20|_askSize=400"));
			}
		}
		List<String> firsts = List.of(order.get(0), order.get(3));
		run("SUBS_TYPE=ALL\nNO_OF_CHANNELS=4\n", feed, () -> !rows(firsts.get(0)).isEmpty() && !rows(firsts.get(1)).isEmpty());
		for (String first : firsts) {
			assertEquals(List.of("NITE 93005 " + (TICKERS.indexOf(first) + 1.0) + " 3 20.0 4 Q 7"), rows(first), first);
		}
	}

	/** A ticker's last quotes reach the writer's file with no later quotes to push them. */
	@Test
	void aPartialBatchGoesOnWithoutLaterQuotes() throws Exception {
		String a = TICKERS.get(0);
		Callable<Boolean> written = () -> {
			for (File f : mm.toFile().listFiles())
				if (new String(Files.readAllBytes(f.toPath())).contains(",GSCO,"))
					return true;
			return false;
		};
		JobRun.run(dir, "SUBS_TYPE=TICKERS\nTICKERS=" + a + "\nMAX_INSERT_TIME_INTERVAL=50\n",
				List.of(quote(a + "/NITE", "_bid=1|_ask=2"), quote(a + "/GSCO", "_bid=1|_ask=2")), FinraLevel2CPD.class, written);
		assertTrue(written.call());
	}

	@Test
	void writerSelfTestLinesEndUpInARolledFile() throws Exception {
		File[] rolled = new File[1];
		JobRun.run(dir, "", List.of(), FinraLevel2QueryWriter.class, () -> {
			File[] done = mm.toFile().listFiles((d, n) -> n.endsWith(".C"));
			Arrays.sort(done);
			rolled[0] = done.length > 0 ? done[0] : null;
			return rolled[0] != null;
		});
		assertNotNull(rolled[0]);
		try (InputStream in = new FileInputStream(rolled[0])) {
			assertTrue(new String(in.readNBytes(60)).startsWith("Hello, This is your 1 message"));
		}
	}

	/** A folder that is missing at the start and made a second later gets the lines from the first. */
	@Test
	void writerWaitsForItsMissingFolder() throws Exception {
		Path later = dir.resolve("later");
		Files.writeString(conf.resolve("environment.properties"), "MARKET_MAKER_DATA_DIRECTORY=" + later + "/\n");
		long made = System.currentTimeMillis() + 1000;
		JobRun.run(dir, "", List.of(), FinraLevel2QueryWriter.class, () -> {
			if (System.currentTimeMillis() > made)
				Files.createDirectories(later);
			return Files.exists(later) && later.toFile().list((d, n) -> n.endsWith(".C")).length > 0;
		});
		File[] done = later.toFile().listFiles((d, n) -> n.endsWith(".C"));
		Arrays.sort(done);
		try (InputStream in = new FileInputStream(done[0])) {
			assertTrue(new String(in.readNBytes(60)).startsWith("Hello, This is your 1 message"));
		}
	}
}
