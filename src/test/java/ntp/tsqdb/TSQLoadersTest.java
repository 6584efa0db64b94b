package ntp.tsqdb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentaro.dataconnection.DBConnectionManager;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.concurrent.Callable;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each loader runs from its main in a JVM of its own, as the README runs it, with a folder holding
 * its environment.properties first on the classpath, against the "MySQL" pool of db.properties.
 * The rows carry a ticker key of this run only.
 */
class TSQLoadersTest {

	static final long KEY = 900000000000L + (long) (Math.random() * 1e9);
	static final String[] TABLES = { "TSQ_DAY_0_1_T", "TSQ_DAY_0_1_Q", "TSQ_DAY_0_2_Q", "TSQ_DAY_0_MARKET_MAKERS" };

	@TempDir
	Path dir;
	Path in, backup;
	Connection con;

	@BeforeEach
	void setUp() throws Exception {
		in = Files.createDirectories(dir.resolve("in"));
		backup = Files.createDirectories(dir.resolve("backup"));
		con = DBConnectionManager.getInstance().getConnection("MySQL", 1000);
		tearDown();
	}

	@AfterEach
	void tearDown() throws Exception {
		for (String table : TABLES) {
			PreparedStatement ps = con.prepareStatement("DELETE FROM " + table + " WHERE hashed_ticker = ?");
			ps.setLong(1, KEY);
			ps.executeUpdate();
		}
	}

	static String trade(int seq, int tradeSeq) {
		return "INSERT INTO TSQ_DAY_0_1_T VALUES (" + KEY + "," + seq + "," + tradeSeq + ",1,0,1,'0',93000000,'170124',"
				+ "25.5,25.5,100,100,25.4,25.6,5,6,'" + tradeSeq + "','q','q','q',0)\n";
	}

	static String quote(String table, int seq) {
		return "INSERT INTO " + table + " VALUES (" + KEY + "," + seq + ",2,0,NULL,93000001,'170124',25.4,25.6,5,6,'q','q',0)\n";
	}

	/** The original of trade sequence 7 at centre q, as the feed wrote it before its cancel. */
	void original() throws Exception {
		PreparedStatement ps = con.prepareStatement("INSERT INTO TSQ_DAY_0_1_T (hashed_ticker, trd_seq, txc) VALUES (?, ?, 'q')");
		ps.setLong(1, KEY);
		ps.setLong(2, 7);
		ps.executeUpdate();
	}

	static final String CANCEL = "CALL Duplicate_removal(" + KEY + ",7,'q','TSQ_DAY_0_1_T')\n";

	long count(String table) throws Exception {
		PreparedStatement ps = con.prepareStatement("SELECT COUNT(*) FROM " + table + " WHERE hashed_ticker = ?");
		ps.setLong(1, KEY);
		ResultSet rs = ps.executeQuery();
		rs.next();
		return rs.getLong(1);
	}

	/** Runs main with these settings until done holds (at most 20 s), then stops it. */
	void run(Class<?> main, String settings, Callable<Boolean> done) throws Exception {
		Path conf = Files.createDirectories(dir.resolve("conf"));
		Files.writeString(conf.resolve("environment.properties"), settings);
		File log = dir.resolve("out.log").toFile();
		Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
				conf + File.pathSeparator + System.getProperty("java.class.path"), main.getName())
				.redirectErrorStream(true).redirectOutput(log).start();
		try {
			for (long end = System.currentTimeMillis() + 20000; !done.call() && System.currentTimeMillis() < end;) {
				Thread.sleep(200);
			}
		} finally {
			p.destroy();
			p.waitFor();
			System.out.print(Files.readString(log.toPath()));
		}
	}

	String tsqDirectories() {
		return "TSQ_DATA_DIRECTORY=" + in + "/\nBACKUP_TSQ_DATA_DIRECTORY=" + backup + "/\nTABLE_EXCLUSIONS=TSQ_DAY_0_2_Q\n";
	}

	@Test
	void messageLoaderMergesInsertsRunsCallsAndSkipsExcludedTables() throws Exception {
		original();
		Files.writeString(in.resolve("TSQData.1000.C"),
				trade(1, 8) + quote("TSQ_DAY_0_1_Q", 2) + trade(3, 9) + quote("TSQ_DAY_0_2_Q", 4) + CANCEL);
		run(ntp.tsqdb.helper.TSQMessageLoader.class, tsqDirectories(),
				() -> count("TSQ_DAY_0_1_T") == 2 && count("TSQ_DAY_0_1_Q") == 1);
		assertEquals(2, count("TSQ_DAY_0_1_T"));
		assertEquals(1, count("TSQ_DAY_0_1_Q"));
		assertEquals(0, count("TSQ_DAY_0_2_Q"));
		assertTrue(Files.exists(backup.resolve("TSQData.1000.C")));
	}

	@Test
	void olderMessageLoaderLoadsInsertFilesAndSkipsExcludedTables() throws Exception {
		Files.writeString(in.resolve("TSQData.1000.C"),
				trade(1, 8) + quote("TSQ_DAY_0_1_Q", 2) + trade(3, 9) + quote("TSQ_DAY_0_2_Q", 4));
		run(com.vallatro.tsq.TSQMessageLoader.class, tsqDirectories(),
				() -> count("TSQ_DAY_0_1_T") == 2 && count("TSQ_DAY_0_1_Q") == 1);
		assertEquals(2, count("TSQ_DAY_0_1_T"));
		assertEquals(1, count("TSQ_DAY_0_1_Q"));
		assertEquals(0, count("TSQ_DAY_0_2_Q"));
		assertTrue(Files.exists(backup.resolve("TSQData.1000.C")));
	}

	/**
	 * A file that stays (a CALL line in it, or no backup folder yet) is loaded only once it moves,
	 * once; reading it again and again leaves no file open.
	 */
	@Test
	void olderMessageLoaderLoadsAFileOnlyOnceItMoves() throws Exception {
		Files.writeString(in.resolve("TSQData.1000.C"), trade(1, 7) + CANCEL);
		Files.writeString(in.resolve("TSQData.2000.C"), trade(2, 8));
		Path later = dir.resolve("later");
		long start = System.currentTimeMillis();
		long[] open = { 0 };
		run(com.vallatro.tsq.TSQMessageLoader.class, tsqDirectories().replace(backup + "/", later + "/"), () -> {
			ProcessHandle.current().children().forEach(p -> open[0] = Math.max(open[0], new File("/proc/" + p.pid() + "/fd").list().length));
			if (System.currentTimeMillis() - start > 1500)
				Files.createDirectories(later);
			return Files.exists(later.resolve("TSQData.2000.C")) && count("TSQ_DAY_0_1_T") > 0;
		});
		assertEquals(1, count("TSQ_DAY_0_1_T"));
		assertTrue(Files.exists(in.resolve("TSQData.1000.C")));
		assertTrue(open[0] < 500, open[0] + " files open");
	}

	/** Oldest file first by the time in its name, whatever its form; a failing line stops no other. */
	@Test
	void dataLoaderRunsEachLineOfTheOldestFileFirst() throws Exception {
		Files.writeString(in.resolve("TSQ_DATA.1000.C"), trade(1, 7) + trade(2, 8));
		Files.writeString(in.resolve("2012-04-09:12.38.49.C"), "INSERT INTO TSQ_DAY_0_99_T VALUES (1)\n" + CANCEL);
		run(TSQDataLoader.class, tsqDirectories(), () -> backup.toFile().list().length == 2);
		assertEquals(1, count("TSQ_DAY_0_1_T"));
		assertEquals(0, in.toFile().list().length);
	}

	@Test
	void marketMakerLoaderLoadsCompleteCsvFiles() throws Exception {
		String line = KEY + ",%d,NITE,93000,170124,25.4,100,25.6,200,Q,null\n";
		Files.writeString(in.resolve("TSQData.1000.C"), String.format(line + line + line, 1, 2, 3));
		Files.writeString(in.resolve("TSQData.2000"), String.format(line, 4));
		run(com.vallatro.tsq.TSQMarketMakerMessageLoader.class,
				"MARKET_MAKER_DATA_DIRECTORY=" + in + "/\nBACKUP_MARKET_MAKER_DATA_DIRECTORY=" + backup + "/\n",
				() -> Files.exists(backup.resolve("TSQData.1000.C")));
		assertEquals(3, count("TSQ_DAY_0_MARKET_MAKERS"));
		assertTrue(Files.exists(in.resolve("TSQData.2000")));
	}

	/** A file that cannot move yet (no backup folder) is loaded once it moves, once. */
	@Test
	void marketMakerLoaderLoadsAFileOnlyOnceItMoves() throws Exception {
		Files.writeString(in.resolve("TSQData.1000.C"), KEY + ",1,NITE,93000,170124,25.4,100,25.6,200,Q,null\n");
		Path later = dir.resolve("later");
		long start = System.currentTimeMillis();
		run(com.vallatro.tsq.TSQMarketMakerMessageLoader.class,
				"MARKET_MAKER_DATA_DIRECTORY=" + in + "/\nBACKUP_MARKET_MAKER_DATA_DIRECTORY=" + later + "/\n", () -> {
					if (System.currentTimeMillis() - start > 1500)
						Files.createDirectories(later);
					return Files.exists(later.resolve("TSQData.1000.C")) && count("TSQ_DAY_0_MARKET_MAKERS") > 0;
				});
		assertEquals(1, count("TSQ_DAY_0_MARKET_MAKERS"));
	}

	/** the trade sequences of the key's day trades, in order */
	String tradeSeqs() throws Exception {
		PreparedStatement ps = con.prepareStatement("SELECT GROUP_CONCAT(trd_seq ORDER BY trd_seq) FROM TSQ_DAY_0_1_T WHERE hashed_ticker = ?");
		ps.setLong(1, KEY);
		ResultSet rs = ps.executeQuery();
		rs.next();
		return rs.getString(1);
	}

	/**
	 * The backup folder is missing: the first file is loaded once, and not again when a newer file
	 * comes after its trade 7 is in; a file still being written (".C~") waits.
	 */
	void loadOnce(Class<?> main, String firstFile) throws Exception {
		Files.writeString(in.resolve("TSQData.1000.C"), firstFile);
		Files.writeString(in.resolve("TSQData.2000.C~"), trade(2, 8));
		Path newer = in.resolve("TSQData.3000.C");
		run(main, "TSQ_DATA_DIRECTORY=" + in + "/\nBACKUP_TSQ_DATA_DIRECTORY=" + dir + "/none/\n", () -> {
			if (tradeSeqs() != null && !Files.exists(newer))
				Files.move(Files.writeString(dir.resolve("newer"), trade(3, 9)), newer);
			return "7,9".equals(tradeSeqs()) && count("TSQ_DAY_0_1_Q") == 1;
		});
		assertEquals("7,9", tradeSeqs());
		assertEquals(1, count("TSQ_DAY_0_1_Q"));
	}

	@Test
	void dataLoaderLoadsNoPartialFileAndAFileItCannotMoveOnce() throws Exception {
		loadOnce(TSQDataLoader.class, trade(1, 7) + quote("TSQ_DAY_0_1_Q", 2));
	}

	/** Blank lines in a file break no statement. */
	@Test
	void messageLoaderLoadsNoPartialFileAndAFileItCannotMoveOnce() throws Exception {
		loadOnce(ntp.tsqdb.helper.TSQMessageLoader.class, trade(1, 7) + "\n\n" + quote("TSQ_DAY_0_1_Q", 2));
	}
}
