/*
 * Seeds Mergent_Dividend_Data with announcements whose ex-date is today or yesterday, then runs
 * SplitDataProcessController through JobRunner against a feed of five images and a local monitor
 * URL. It reads back price_adjustment_info and snaps closes from the feed with UltraChan, checking
 * that only dividend-only rows changed the feed's close. It also checks the two monitor calls.
 */
package ntp.splitData;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.Date;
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
import ntp.marketScanner.DBManager;
import ntp.splitData.application.SplitDataProcessController;

class SplitDataProcessControllerTest {

	/**
	 * An SQL IN-list literal used by the cleanup. SDGONE has no feed image.
	 */
	static final String TICKERS = "'SDSPLT','SDDIVD','SDFUND','SDBOTH','SDGONE','SDOLD'";
	Connection con = DBManager.getConnection();

	/**
	 * The ex-date is stored as an MM/dd/yy string and the announcement as an SQL date. setObject
	 * lets a null dividend through.
	 */
	void dividendData(String ticker, String split, String announced, LocalDate exDate, Double dividend) throws Exception {
		PreparedStatement ps = con.prepareStatement("INSERT INTO Mergent_Dividend_Data VALUES (?, ?, ?, ?, ?)");
		ps.setString(1, ticker);
		ps.setString(2, split);
		ps.setDate(3, Date.valueOf(announced));
		ps.setString(4, exDate.format(DateTimeFormatter.ofPattern("MM/dd/yy")));
		ps.setObject(5, dividend);
		ps.executeUpdate();
	}

	@AfterEach
	void tearDown() throws Exception {
		con.createStatement().executeUpdate("DELETE FROM Mergent_Dividend_Data WHERE Ticker IN (" + TICKERS + ")");
	}

	/**
	 * The latest announcement of today's ex-date counts; a fund's close is its NAV; a dividend is
	 * pushed only without a split, and a ticker the feed does not know gets no row.
	 */
	@Test
	void todaysSplitsAndDividendsBecomeAdjustedClosesAndDividendClosesArePushed(@TempDir Path dir) throws Exception {
		JobRunner job = new JobRunner(dir, "Image|tkr=SDSPLT|protocol=14|_close=45.1234",
				"Image|tkr=SDDIVD|protocol=14|_close=50", "Image|tkr=SDFUND|protocol=70|_close=1|_fundNav=20.5",
				"Image|tkr=SDBOTH|protocol=14|_close=10", "Image|tkr=SDOLD|protocol=14|_close=8");
		// Points the job's telnet settings at the feed's admin port. The closes read back below
		// show the pushed values arrived.
		job.settings("cpd.properties", "TELNET_IPS=127.0.0.1", "TELNET_PORT=" + job.feed.adminPort());
		job.settings("db.properties", "PROCESS_MONITORING_URL=" + job.url("/monitor"));
		LocalDate today = LocalDate.now();
		// Clears leftovers from an earlier run that stopped before its AfterEach.
		tearDown();
		// Two splits share today's ex-date. The later-announced 2-1 wins: 45.1234 × 0.5 = 22.5617.
		dividendData("SDSPLT", "2-1", "2024-02-01", today, null);
		dividendData("SDSPLT", "3-1", "2024-01-01", today, null);
		// 50 − 0.25 = 49.75. This is pushed, with a 1 in the last column.
		dividendData("SDDIVD", null, "2024-01-01", today, 0.25);
		// A fund's base is its NAV: 20.5 − 0.5 = 20.0.
		dividendData("SDFUND", null, "2024-01-01", today, 0.5);
		// "50%" gives a factor of 0.5 (10 → 5). The dividend row (10 → 9) gets a 0, and the feed's
		// close stays 10.
		dividendData("SDBOTH", "50%", "2024-01-01", today, 1.0);
		dividendData("SDGONE", null, "2024-01-01", today, 1.0);
		// An ex-date of yesterday yields no row.
		dividendData("SDOLD", "2-1", "2024-01-01", today.minusDays(1), 1.0);

		job.run(SplitDataProcessController.class);

		List<String> rows = new ArrayList<String>();
		ResultSet rs = con.createStatement().executeQuery("SELECT * FROM price_adjustment_info ORDER BY 1, 2");
		while (rs.next())
			rows.add(rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3) + " " + rs.getDouble(4) + " "
					+ rs.getDouble(5) + " " + rs.getInt(6));
		// Each row is ticker, type, factor or amount, old close, new close, then the column that
		// is 1 only for the two closes seen changed on the feed.
		assertEquals(List.of("SDBOTH DivPayout 1.0000 10.0 9.0 0", "SDBOTH Split 0.5 10.0 5.0 0",
				"SDDIVD DivPayout 0.2500 50.0 49.75 1", "SDFUND DivPayout 0.5000 20.5 20.0 1",
				"SDSPLT Split 0.5 45.1234 22.5617 0"), rows);
		UltraChan feed = new UltraChan("127.0.0.1", job.feed.port(), "test", "test", false);
		feed.Start();
		assertEquals(49.75, ((Image) feed.SyncSnap("SDDIVD", null))._close);
		assertEquals(20.0, ((Image) feed.SyncSnap("SDFUND", null))._close);
		assertEquals(10.0, ((Image) feed.SyncSnap("SDBOTH", null))._close);
		feed.Stop();
		assertEquals(2, job.requests.size());
		assertEquals(true, job.requests.get(0).startsWith("/monitor?TYPE=INSERT&STATUS=RUNNING&PROCESS_ID=closePriceProcess"));
		// RECORD_COUNT=5 equals the five rows.
		assertEquals(true, job.requests.get(1).matches("/monitor\\?TYPE=UPDATE&STATUS=SUCCESS&.*&RECORD_COUNT=5&.*"), job.requests.get(1));
	}
}
