/*
 * Runs ExchangePopulator in a separate JVM against a feed of three ticker lists. It reads back
 * TICKER_EXCHANGE and the HTTP requests the job sends to JobRunner's listener for monitoring and
 * cache clearing. Both tests share the feed built by job(); only the settings differ.
 */
package ntp.equity.exchange;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ntp.JobRunner;
import ntp.marketScanner.DBManager;

/**
 * From main: the EXCHG tickers' exchanges (a pink one's tier, another's mapped primary market; no
 * tier, an empty name and a dead ticker give no row), the indices' by protocol and the funds'
 * go to TICKER_EXCHANGE; the monitor hears RUNNING, then SUCCESS with the count, and the cache is
 * cleared. Without the database it reports FAILURE and clears nothing.
 */
class ExchangePopulatorTest {

	/**
	 * One connection per test instance, used by tearDown and by the row check.
	 */
	Connection con = DBManager.getConnection();

	@AfterEach
	void tearDown() throws Exception {
		// Removes only rows with XPT in the ticker, which covers every ticker the feed can store.
		con.createStatement().executeUpdate("DELETE FROM TICKER_EXCHANGE WHERE TICKER LIKE '%XPT%'");
	}

	JobRunner job(Path dir) throws Exception {
		// XPTA keeps only its base ticker plus the OTCQX tier, and XPTB's XNYS primary market
		// becomes NYSE. XPTC's No Tier, the nameless /PK and the image-less XPTD produce no row.
		JobRunner job = new JobRunner(dir,
				"BlobTable|qry=ExchTickers|tkr=XPTEX|cols=Ticker|row=XPTA/QX|row=XPTB|row=XPTC|row=/PK|row=XPTD",
				"Image|tkr=XPTA/QX|protocol=14|_tier=OTCQX", "Image|tkr=XPTB|protocol=12|_priMktCtr=XNYS",
				"Image|tkr=XPTC|protocol=9|_tier=No Tier", "Image|tkr=/PK|protocol=9",
				"BlobTable|qry=Indices|cols=Ticker,Name|row=I:XPT1,Nasdaq|row=I:XPT2,S&P",
				"BlobTable|qry=ExchTickers|tkr=MF|cols=Ticker|row=XPTFX",
				"Image|tkr=I:XPT1|protocol=39", "Image|tkr=I:XPT2|protocol=46", "Image|tkr=XPTFX|protocol=70");
		// EXCHG names the list the job reads its equity tickers from.
		job.settings("cpd.properties", "EXCHG=XPTEX");
		return job;
	}

	@Test
	void exchangesOfEquitiesIndicesAndFundsAreStored(@TempDir Path dir) throws Exception {
		JobRunner job = job(dir);
		job.settings("db.properties", "PROCESS_MONITORING_URL=" + job.url("/monitor"), "FUNDAMENTAL_CLEAR_CACHE_URL=" + job.url("/clear"));
		// Clears leftovers before the run as well, since a count of 5 is asserted.
		tearDown();

		job.run(ExchangePopulator.class);

		List<String> rows = new ArrayList<String>();
		ResultSet rs = con.createStatement().executeQuery("SELECT * FROM TICKER_EXCHANGE WHERE TICKER LIKE '%XPT%' ORDER BY 1");
		while (rs.next())
			rows.add(rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3));
		assertEquals(List.of("I:XPT1 NASDAQ Index I", "I:XPT2 INDEX S&P I", "XPTA OTCQX E", "XPTB NYSE E", "XPTFX NASDAQ Mutual Funds M"), rows);
		// The order is fixed: the RUNNING insert, the cache clear, then the SUCCESS update
		// carrying RECORD_COUNT=5, the number of rows stored.
		assertEquals(3, job.requests.size(), job.requests.toString());
		assertTrue(job.requests.get(0).startsWith("/monitor?TYPE=INSERT&STATUS=RUNNING&PROCESS_ID=exchangePopulator"));
		assertEquals("/clear", job.requests.get(1));
		assertTrue(job.requests.get(2).matches("/monitor\\?TYPE=UPDATE&STATUS=SUCCESS&.*&RECORD_COUNT=5&.*"), job.requests.get(2));
	}

	@Test
	void withoutTheDatabaseItReportsFailure(@TempDir Path dir) throws Exception {
		JobRunner job = job(dir);
		// The replaced database URL leaves the job unable to connect.
		job.settings("db.properties", "PROCESS_MONITORING_URL=" + job.url("/monitor"), "FUNDAMENTAL_CLEAR_CACHE_URL=" + job.url("/clear"),
				"oracle.url=jdbc:mariadb://127.0.0.1:1/ntp");

		job.run(ExchangePopulator.class);

		// Only the RUNNING insert and the FAILURE update arrive; no /clear request is made.
		assertEquals(2, job.requests.size(), job.requests.toString());
		assertTrue(job.requests.get(1).matches("/monitor\\?TYPE=UPDATE&STATUS=FAILURE&.*&RECORD_COUNT=0&.*"), job.requests.get(1));
	}
}
