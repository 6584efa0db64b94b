/*
 * Runs CorporateActionApplication in a separate JVM via JobRunner, with rows dated today or
 * tomorrow. It then reads the summary file the job writes, snapshots from the feed server, the
 * dually quoted table and the BATCH_MONITOR rows of this run's process name. Settings aim the
 * job's telnet target at the feed server's admin port and its summary at the temporary folder.
 * JUnit makes a new instance per test, so each test has its own process name and connections.
 */
package ntp.corp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import QuoddFeed.msg.Image;
import QuoddFeed.util.UltraChan;
import ntp.JobRunner;
import ntp.corp.app.CorporateActionApplication;
import ntp.corp.util.DBManager;

/**
 * The job against PostgreSQL (its own connection, corpdb.properties) and the BatchMonitor of the
 * Oracle role; the rows carry tickers of this test only and a process name of this run.
 */
class CorporateActionApplicationTest {

	/**
	 * Quoted for direct use in the IN clauses of tearDown; every ticker a row is inserted under
	 * appears here.
	 */
	static final String TICKERS = "'CAEX1','CAEX2','CAOLD','CAGONE','CANEW','CATMRW'";
	/**
	 * The nanosecond suffix limits runs() and the monitor cleanup to the rows this test instance
	 * wrote.
	 */
	final String process = "CorpTest" + System.nanoTime();
	final Connection pg = DBManager.getConnection();
	final Connection ora = ntp.marketScanner.DBManager.getConnection();
	@TempDir
	Path dir;
	JobRunner job;

	void action(String ticker, String next, String exchange, String nextExchange, String description, int inDays)
			throws Exception {
		PreparedStatement ps = pg.prepareStatement("INSERT INTO mergent_corporate_DATA VALUES (?, ?, ?, ?, ?, ?, ?)");
		ps.setString(1, ticker);
		ps.setString(2, next);
		ps.setString(3, ticker);
		ps.setString(4, exchange);
		ps.setString(5, nextExchange);
		ps.setString(6, description);
		// The effective date is written as MM/dd/yyyy, inDays after today: 0 for today's rows, 1
		// for tomorrow's.
		ps.setString(7, LocalDate.now().plusDays(inDays).format(DateTimeFormatter.ofPattern("MM/dd/yyyy")));
		ps.executeUpdate();
	}

	/**
	 * Also called at the start of each test, so rows left by an interrupted earlier run cannot
	 * change the counts.
	 */
	@AfterEach
	void tearDown() throws Exception {
		pg.createStatement().executeUpdate("DELETE FROM mergent_corporate_DATA WHERE TICKER IN (" + TICKERS + ")");
		pg.createStatement().executeUpdate("DELETE FROM otcbb_dually_quoted WHERE TICKER IN (" + TICKERS + ")");
		ora.createStatement().executeUpdate("DELETE FROM BATCH_MONITOR WHERE PROCESS_NAME = '" + process + "'");
	}

	/** the status, count and reason of each run BatchMonitor recorded */
	List<String> runs() throws Exception {
		List<String> runs = new ArrayList<String>();
		ResultSet rs = ora.createStatement().executeQuery("SELECT STATUS, RECORDS_COUNT, FAILURE_REASON FROM BATCH_MONITOR"
				+ " WHERE PROCESS_NAME = '" + process + "' ORDER BY PROCESS_ID");
		while (rs.next())
			runs.add(rs.getString(1) + " " + rs.getInt(2) + " " + rs.getString(3));
		return runs;
	}

	void settings(int telnetPort) throws Exception {
		// The appended lines override the shipped values of the same keys.
		job.settings("cpd.properties", "TELNET_IP=127.0.0.1", "TELNET_PORT=" + telnetPort, "FILE_PATH=" + dir.resolve("summary.txt"));
		job.settings("db.properties", "processName=" + process);
	}

	double close(String ticker) {
		// A fresh feed connection reads the current image, so closes pushed by the job are
		// visible.
		UltraChan feed = new UltraChan("127.0.0.1", job.feed.port(), "test", "test", false);
		feed.Start();
		double close = ((Image) feed.SyncSnap(ticker, null))._close;
		feed.Stop();
		return close;
	}

	@Test
	void todaysAndTomorrowsActionsGoToTheSummaryWithTheirClosesPushed() throws Exception {
		job = new JobRunner(dir, "Image|tkr=CAEX1|protocol=14|_BBquoted=1|_close=5", "Image|tkr=CAEX2|protocol=14|_close=7",
				"Image|tkr=CAEX2N|protocol=14|_close=0", "Image|tkr=CAOLD|protocol=14|_close=12.5",
				"Image|tkr=CANEWT|protocol=14|_close=0");
		settings(job.feed.adminPort());
		tearDown();
		// Both exchange-change tickers start dually quoted; afterwards only CAEX2 is expected to
		// remain.
		pg.createStatement().executeUpdate("INSERT INTO otcbb_dually_quoted VALUES ('CAEX1'), ('CAEX2')");
		action("CAEX1", "CAEX1", "OTC", "NYS", "Exchange Change", 0);
		action("CAEX2", "CAEX2N", "NAS", "OTC", "Exchange Change", 0);
		action("CAOLD", "CANEWT", "NAS", "NAS", "Ticker Change", 0);
		action("CAGONE", "CAGONEN", "NYS", "NYS", "Ticker Change", 0);
		action("CANEW", null, "OTC", "OTC", "New Issue", 0);
		action("CATMRW", "CATMRWN", "OTC", "OTC", "Ticker Change", 1);

		// Argument 1 takes today's five rows, hence "SUCCESS 5" below; CATMRW, dated tomorrow, is
		// left out.
		job.run(CorporateActionApplication.class, "1");
		String summary = Files.readString(dir.resolve("summary.txt"));
		for (String line : List.of("CAEX1\n", "CAEX2\n", "CAOLD = CANEWT\n", "CAGONE = CAGONEN\n", "New issues: \nCANEW\n",
				"DELETE CAEX1\n", "DELETE CAEX2\n", "DELETE CANEWT\n", "DELETE CAGONEN\n", "DELETE CANEW\n"))
			assertTrue(summary.contains(line), line + " in " + summary);
		// CAEX2N was imaged with close 0, so 7.0 shows the job copied CAEX2's close to it;
		// likewise CANEWT's 12.5 comes from CAOLD.
		assertEquals(7.0, close("CAEX2N"));
		assertEquals(12.5, close("CANEWT"));
		ResultSet rs = pg.createStatement().executeQuery("SELECT TICKER FROM otcbb_dually_quoted WHERE TICKER LIKE 'CAEX%'");
		assertTrue(rs.next());
		assertEquals("CAEX2", rs.getString(1));
		assertEquals(false, rs.next());

		// tomorrow's change: the feed does not know the ticker, so no close is pushed
		job.run(CorporateActionApplication.class, "2");
		// The whole summary is compared, so none of today's rows may appear in it.
		assertEquals("No Exchange change events\n\nTicker change event got these tickers(old = new): \nCATMRW = CATMRWN\n\n"
				+ "No new issue(s)\n\nTicker(s) to be deleted is/are: \nDELETE CATMRWN\n\n", Files.readString(dir.resolve("summary.txt")));
		// Expects one monitor row per run, in PROCESS_ID order: five records for today, then one
		// for tomorrow.
		assertEquals(List.of("SUCCESS 5 ", "SUCCESS 1 "), runs());
	}

	/** Changes without a next ticker push no close; the run still writes its summary. */
	@Test
	void changesWithoutANextTickerStillEndInTheSummary() throws Exception {
		job = new JobRunner(dir, "Image|tkr=CAEX1|protocol=14|_close=5", "Image|tkr=CAOLD|protocol=14|_close=12.5");
		settings(job.feed.adminPort());
		tearDown();
		action("CAEX1", null, "OTC", "NYS", "Exchange Change", 0);
		action("CAOLD", null, "NAS", "NAS", "Ticker Change", 0);
		job.run(CorporateActionApplication.class, "1");
		String summary = Files.readString(dir.resolve("summary.txt"));
		assertTrue(summary.startsWith("Exchange change event got these tickers: \nCAEX1\n"), summary);
		assertTrue(summary.endsWith("Ticker(s) to be deleted is/are: \nDELETE CAEX1\n\n"), summary);
		// Two records are expected, one per inserted row.
		assertEquals(List.of("SUCCESS 2 "), runs());
	}

	/** Without the collector's connection the run is recorded as failed, with the reason. */
	@Test
	void aRunWithoutItsDatabaseIsRecordedAsFailed() throws Exception {
		job = new JobRunner(dir);
		settings(job.feed.adminPort());
		// The socket closes when the block ends, so the URL names a free port where nothing
		// listens during the run.
		try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
			job.settings("corpdb.properties", "oracle.url=jdbc:postgresql://127.0.0.1:" + s.getLocalPort() + "/ntp");
		}
		// Unlike the other runs, no argument is passed.
		job.run(CorporateActionApplication.class);
		List<String> runs = runs();
		assertEquals(1, runs.size());
		// The reason starts the way the JVM words a method call on null, and the count is 0.
		assertTrue(runs.get(0).startsWith("FAILURE 0 Cannot invoke"), runs.get(0));
	}
}
