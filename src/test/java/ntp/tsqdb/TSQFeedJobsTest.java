package ntp.tsqdb;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentaro.dataconnection.DBConnectionManager;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import ntp.tsqdb.feeder.TSQFeedCPD;
import ntp.tsqdb.helper.TSQMessageLoader;
import ntp.tsqdb.reader.TSQRawDataReader;
import ntp.tsqdb.reader.TSQReaderController;
import ntp.tsqdb.writer.TSQFeedSubsManager;
import ntp.util.CPDProperty;
import ntp.util.ExchangeMapPopulator;
import ntp.util.JobRun;
import ntp.util.StockRetriever;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * The feeder, the raw reader and the raw writer run from their mains through JobRun (a JVM of
 * their own with the test's settings first on the classpath); the SQL files of the first two are
 * then loaded by TSQMessageLoader the same way. The rows are those of the tickers AQZW, AQZX and
 * AQZZ, whose keys are their character codes (A Q Z W = 65 81 90 87). A table's rows go out at
 * once when they start a batch, the others with its next row 4 s or more later, and the SQL
 * writer closes a file once lines come 4 s or more after it opened it: hence the pauses.
 */
class TSQFeedJobsTest {

	static final long AQZW = 65819087L, AQZX = 65819088L, AQZZ = 65819090L;
	static final String SETTINGS = "CPD=TSQDB\nNO_OF_CHANNELS=1\nUCLOG_SLEEP_TIME=60000\nTSQDB_SUB_TICKER_FROM_LIMIT=A\n"
			+ "TSQDB_SUB_TICKER_TO_LIMIT=A\n";
	static final String TRADE = "EQTrade|tkr=%s|protocol=10|_trdPrc=10.2|_trdVol=100|_trdID=%d|_mktCtr=XNYS|_cxl=%b";
	static final String BBO = "EQBbo|tkr=%s|protocol=10|_bid=10|_ask=10.5|_bidSize=5|_askSize=6|_bidMktCtr=XNYS|_askMktCtr=ARCX";

	@TempDir
	Path dir;
	Path sql;
	Connection con;

	@BeforeEach
	void setUp() throws Exception {
		sql = Files.createDirectories(dir.resolve("sql"));
		Files.writeString(Files.createDirectories(dir.resolve("conf")).resolve("environment.properties"), "TSQ_DATA_DIRECTORY=" + sql
				+ "/\nBACKUP_TSQ_DATA_DIRECTORY=" + Files.createDirectories(dir.resolve("backup")) + "/\n");
		con = DBConnectionManager.getInstance().getConnection("MySQL", 1000);
		tearDown();
	}

	@AfterEach
	void tearDown() throws Exception {
		Files.deleteIfExists(Path.of("tsqdb.stats0")); // the channel's run-time stats, in the working directory
		for (String table : new String[] { "TSQ_DAY_0_1_T", "TSQ_DAY_0_1_Q", "TSQ_DAY_0_X_T" })
			for (long key : new long[] { AQZW, AQZX, AQZZ })
				con.createStatement().executeUpdate("DELETE FROM " + table + " WHERE hashed_ticker = " + key);
	}

	/** Trades of the day table loaded before the cancels come. */
	void originals(long key, int... tradeSeqs) throws Exception {
		for (int seq : tradeSeqs)
			con.createStatement().executeUpdate("INSERT INTO TSQ_DAY_0_1_T (hashed_ticker, trd_seq, txc) VALUES (" + key + "," + seq + ",'n')");
	}

	/** the trade sequences of the ticker's day trades and cancelled trades, and its quote count */
	String rows(long key) throws Exception {
		return "T=" + list("SELECT trd_seq FROM TSQ_DAY_0_1_T WHERE hashed_ticker = ? ORDER BY trd_seq", key) + " X="
				+ list("SELECT trd_seq FROM TSQ_DAY_0_X_T WHERE hashed_ticker = ? ORDER BY trd_seq", key) + " Q="
				+ list("SELECT COUNT(*) FROM TSQ_DAY_0_1_Q WHERE hashed_ticker = ?", key);
	}

	List<Long> list(String query, long key) throws Exception {
		PreparedStatement ps = con.prepareStatement(query);
		ps.setLong(1, key);
		List<Long> l = new ArrayList<Long>();
		for (ResultSet rs = ps.executeQuery(); rs.next();)
			l.add(rs.getLong(1));
		return l;
	}

	/** Loads the SQL files until the ticker's rows are these. */
	void load(long key, String expected) throws Exception {
		JobRun.run(dir, "", List.of(), TSQMessageLoader.class, () -> rows(key).equals(expected));
		assertEquals(expected, rows(key));
	}

	/**
	 * AQZW's quote, trade and cancel become INSERT lines and a CALL that removes the cancelled
	 * original; AQZZ, subscribed 4.5 s later, closes the file.
	 */
	@Test
	void feederWritesTheRowsAndCancelsOfItsTickers() throws Exception {
		originals(AQZW, 7);
		JobRun.run(dir, SETTINGS + "TSQDB_SUB_TICKER_ONE_GO=1\nTSQDB_SUB_SLEEP=4500\n",
				List.of("BlobTable|qry=ExchTickers|tkr=BBO|cols=Ticker|row=AQZW|row=AQZZ", String.format(BBO, "AQZW"),
						String.format(TRADE, "AQZW", 8, false), String.format(TRADE, "AQZW", 7, true),
						"EQQuote|tkr=AQZW/N|protocol=10|_bid=10.1|_ask=10.4|_bidSize=1|_askSize=2|_mktCtr=XNYS",
						String.format(BBO, "AQZZ")),
				TSQFeedCPD.class, () -> text(sql).contains("(" + AQZZ + ","));
		load(AQZW, "T=[8] X=[7] Q=[2]");
	}

	/**
	 * The reader's trades are those of the regional streams (ticker/exchange). Three cancels after
	 * the first, one of a ticker too long for a key, are flushed by the last, 4.5 s later: each
	 * cancelled trade lands in TSQ_DAY_0_X_T and its original leaves the day table.
	 */
	@Test
	void readerReplaysRawFilesIntoTheSameRows() throws Exception {
		originals(AQZX, 7, 6, 5);
		Path raw = Files.createDirectories(dir.resolve("raw"));
		Files.write(raw.resolve("TSQ_DATA.1.C"), List.of(String.format(BBO, "AQZX"), String.format(TRADE, "AQZX/N", 8, false), String.format(TRADE, "AQZX/N", 7, true), String.format(TRADE, "AQZX/N", 6, true),
				String.format(TRADE, "AQZXLONGNAME/N", 1, true), String.format(TRADE, "AQZX/N", 5, true)));
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		long[] next = { 0 };
		JobRun.run(dir, SETTINGS + "READER_PORT=" + port + "\nRAW_DATA_DIRECTORY=" + raw + "/\n", List.of(), TSQReaderController.class, () -> {
			if (next[0] == 0 && raw.toFile().list().length == 0)
				next[0] = System.currentTimeMillis() + 4500;
			if (next[0] > 0 && System.currentTimeMillis() > next[0]) {
				Files.write(raw.resolve("TSQ_DATA.2"), List.of(String.format(TRADE, "AQZX/N", 4, true)));
				new File(raw + "/TSQ_DATA.2").renameTo(new File(raw + "/TSQ_DATA.2.C"));
				next[0] = Long.MAX_VALUE;
			}
			return text(sql).contains("CALL Duplicate_removal(" + AQZX + ",4,");
		});
		load(AQZX, "T=[8] X=[4, 5, 6, 7] Q=[1]");
	}

	/** the raw reader without its feed channel, so that the test is its client */
	public static class RawReader {
		public static void main(String[] args) {
			new TSQRawDataReader(CPDProperty.getInstance().getProperty("READER_PORT"), CPDProperty.getInstance().getProperty("RAW_DATA_DIRECTORY"), 1);
		}
	}

	/**
	 * A client that goes away after the first file: the next one gets the second file, and no file
	 * stays open in the reader.
	 */
	@Test
	void readerSendsToTheNextClientOnceOneIsGone() throws Exception {
		Path raw = Files.createDirectories(dir.resolve("raw"));
		Files.write(raw.resolve("TSQ_DATA.1.C"), List.of("one"));
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		List<String> got = new ArrayList<String>();
		JobRun.run(dir, SETTINGS + "READER_PORT=" + port + "\nRAW_DATA_DIRECTORY=" + raw + "/\n", List.of(), RawReader.class, () -> {
			Socket first;
			try {
				first = new Socket("localhost", port);
			} catch (IOException e) {
				return false;
			}
			got.add(line(first));
			first.setSoLinger(true, 0);
			first.close();
			Files.write(raw.resolve("TSQ_DATA.2"), List.of("two"));
			Files.move(raw.resolve("TSQ_DATA.2"), raw.resolve("TSQ_DATA.2.C"));
			got.add(line(new Socket("localhost", port)));
			while (raw.toFile().list().length > 0)
				Thread.sleep(100);
			for (File fd : new File("/proc/" + ProcessHandle.current().children().findFirst().get().pid() + "/fd").listFiles())
				try {
					if (Files.readSymbolicLink(fd.toPath()).toString().startsWith(raw + "/TSQ_DATA"))
						got.add("open " + Files.readSymbolicLink(fd.toPath()));
				} catch (IOException e) { // closed meanwhile
				}
			return true;
		});
		assertEquals(List.of("one", "two"), got);
	}

	String line(Socket s) throws Exception {
		s.setSoTimeout(10000);
		return new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
	}

	/** the raw writer's main with a getInstance call for each step */
	public static class WriterSteps {
		public static void main(String[] args) {
			ExchangeMapPopulator.getInstance().populateExchangeMap();
			StockRetriever.getInstance().populateTickerCache("BBO");
			TSQFeedSubsManager.getInstance().initializeSubsription();
			TSQFeedSubsManager.getInstance().startSubscription();
			TSQFeedSubsManager.getInstance().subscribeAll();
		}
	}

	/**
	 * The first channel spools the composite, regional and /d streams of the ticker list; the
	 * second the new issues the feed announces that the list does not hold. The same when each
	 * step gets the manager anew.
	 */
	@ParameterizedTest
	@ValueSource(classes = { ntp.tsqdb.writer.TSQFeedCPD.class, WriterSteps.class })
	void writerSpoolsRawFramesAndSubscribesNewIssues(Class<?> main) throws Exception {
		Path a = Files.createDirectories(dir.resolve("a")), b = Files.createDirectories(dir.resolve("b"));
		JobRun.run(dir, SETTINGS + "EXCHG=BBO\nWRITE_INTERVAL=300\nRAW_DATA_DIRECTORY=" + a + "/," + b + "/\n",
				List.of("BlobTable|qry=ExchTickers|tkr=BBO|cols=Ticker|row=AQZW", String.format(TRADE, "AQZW/N", 8, false),
						String.format(TRADE, "AQZW/d", 9, false), String.format(BBO, "AQZW"), String.format(TRADE, "AQZZ", 1, false),
						"BlobTable|tkr=ULTRACACHE_NEW-ISSUES|cols=Ticker,Name,Instrument|row=AQZW,W,EQUITY|row=AQZZ,Z,EQUITY"),
				main, () -> text(b).contains("tkr=AQZZ|"));
		String first = text(a), second = text(b);
		assertTrue(first.contains("tkr=AQZW/N|") && first.contains("tkr=AQZW/d|") && first.contains("EQBbo|"), first);
		assertFalse(second.contains("tkr=AQZW"), second);
	}

	/** The SQL folder appears after the feeder started: the SQL writer writes into it then. */
	@Test
	void feederWritesOnceItsFolderAppears() throws Exception {
		Files.delete(sql);
		JobRun.run(dir, SETTINGS, List.of("BlobTable|qry=ExchTickers|tkr=BBO|cols=Ticker|row=AQZW", String.format(BBO, "AQZW")),
				TSQFeedCPD.class, () -> {
					if (Files.readString(dir.resolve("out.log")).contains("Exception encountered in TSQQueryWriter"))
						Files.createDirectories(sql);
					return Files.exists(sql) && text(sql).contains("(" + AQZW + ",");
				});
		assertTrue(text(sql).contains("(" + AQZW + ","));
	}

	/** the frames of the directory's complete files */
	String text(Path d) throws Exception {
		StringBuilder b = new StringBuilder();
		for (String f : d.toFile().list())
			if (f.endsWith(".C"))
				b.append(Files.readString(d.resolve(f)));
		return b.toString();
	}
}
