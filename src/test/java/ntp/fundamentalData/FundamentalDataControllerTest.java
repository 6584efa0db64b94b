/*
 * Runs FundamentalDataController through JobRunner against a feed of index fundamentals, an index
 * list and description images. It then checks the rows written to INDICES_FUND_DATA and
 * INDICES_DESCRIPTION and the HTTP requests the job sent to the monitor and reload URLs. Every
 * test ticker starts with I:FDT, so tearDown can clear them by prefix.
 */
package ntp.fundamentalData;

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

class FundamentalDataControllerTest {

	Connection con = DBManager.getConnection();

	@AfterEach
	void tearDown() throws Exception {
		con.createStatement().executeUpdate("DELETE FROM INDICES_FUND_DATA WHERE TICKER LIKE 'I:FDT%'");
		con.createStatement().executeUpdate("DELETE FROM INDICES_DESCRIPTION WHERE TICKER LIKE 'I:FDT%'");
	}

	/**
	 * Joins the first two columns of each row with a space; the queries below pack their extra
	 * fields into column 2 with ||, so one string per ticker can be compared.
	 */
	List<String> rows(String query) throws Exception {
		List<String> rows = new ArrayList<String>();
		ResultSet rs = con.createStatement().executeQuery(query);
		while (rs.next())
			rows.add(rs.getString(1) + " " + rs.getString(2));
		return rows;
	}

	/** A row whose exchange code is not a number is skipped; an index the feed does not know has no description. */
	@Test
	void indexFundamentalsAndDescriptionsAreStoredAndTheCacheReloaded(@TempDir Path dir) throws Exception {
		JobRunner job = new JobRunner(dir,
				"BlobTable|qry=Fundamental|tkr=INDEX|cols=Ticker,Description,Currency,Cusip,Type,Name,Exchange"
						+ "|row=I:FDT1,First,USD,123456789,IDX,x,30|row=I:FDT2,,EUR,,IDX,x,NYSE|row=I:FDT3,,EUR,,IDX,x,31",
				"BlobTable|qry=Indices|cols=Ticker,Name|row=I:FDT1,First|row=I:FDT2,Second|row=I:FDTX,Gone",
				"Image|tkr=I:FDT1|protocol=42|_desc=First Index", "Image|tkr=I:FDT2|protocol=42|_desc=Second Index");
		job.settings("cpd.properties", "FUNDAMENTAL_RELOAD_URL=" + job.url("/reload"));
		job.settings("db.properties", "PROCESS_MONITORING_URL=" + job.url("/monitor"));
		// Clears rows left by an earlier run before the job starts, so the ordered lists below
		// hold only this run's rows.
		tearDown();

		job.run(FundamentalDataController.class);

		// I:FDT2's exchange "NYSE" is not a number, so it has no fund row. I:FDT3 keeps an empty
		// CUSIP between its separators, and both rows carry NA for SEDOL and exchange name.
		assertEquals(List.of("I:FDT1 NA|123456789|30|IDX|USD|NA", "I:FDT3 NA||31|IDX|EUR|NA"),
				rows("SELECT TICKER, SEDOL || '|' || CUSIP || '|' || EXCHANGE_CODE || '|' || STOCK_TYPE || '|' || CURRENCY"
						+ " || '|' || EXCHANGE_NAME FROM INDICES_FUND_DATA WHERE TICKER LIKE 'I:FDT%' ORDER BY 1"));
		// I:FDTX is in the index list but has no Image line, so it gets no description; I:FDT3 has
		// none either.
		assertEquals(List.of("I:FDT1 First Index", "I:FDT2 Second Index"),
				rows("SELECT * FROM INDICES_DESCRIPTION WHERE TICKER LIKE 'I:FDT%' ORDER BY 1"));
		// The order is the RUNNING insert, then the cache reload, then the SUCCESS update, which
		// carries RECORD_COUNT=4.
		assertEquals(3, job.requests.size());
		assertTrue(job.requests.get(0).startsWith("/monitor?TYPE=INSERT&STATUS=RUNNING&PROCESS_ID=IndicesFundamental"));
		assertEquals("/reload", job.requests.get(1));
		assertTrue(job.requests.get(2).matches("/monitor\\?TYPE=UPDATE&STATUS=SUCCESS&.*&RECORD_COUNT=4&.*"), job.requests.get(2));
	}
}
