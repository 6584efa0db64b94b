/*
 * Puts an old row into each of the two pink tables and starts an HttpServer on a free loopback
 * port that records every request URI. It runs PinkSheetSnapManager through JobRun with its three
 * URLs pointed at that server and a feed of four BBO tickers, and stops once five calls have
 * arrived. The test then checks that each table holds only its new ticker and that the calls came
 * in the expected order. Finally it deletes the new rows.
 */
package ntp.pinkSheetData;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ntp.marketScanner.DBManager;
import ntp.util.JobRun;

/**
 * The pink-sheet list from main: the BBO tickers' protocol 9 and 34 images go to
 * UNIQUE_PINK_SYMBOLS or OTCBB_Dually_Quoted, whose old rows are gone, and the monitor and cache
 * URLs of the settings are called on this machine.
 */
class PinkSheetSnapManagerTest {

	@Test
	void pinkSheetList(@TempDir Path dir) throws Exception {
		Connection con = DBManager.getConnection();
		// These rows must be gone after the run, which shows the job clears each table before
		// loading it.
		con.createStatement().execute("INSERT INTO UNIQUE_PINK_SYMBOLS VALUES ('OLDPNK')");
		con.createStatement().execute("INSERT INTO OTCBB_Dually_Quoted VALUES ('OLDDUAL')");
		// Synchronized because the server thread appends while JobRun's stop condition reads the
		// size.
		List<String> calls = Collections.synchronizedList(new ArrayList<>());
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", x -> {
			calls.add(x.getRequestURI().toString());
			// The declared length of 2 matches the two bytes of "ok" written next.
			x.sendResponseHeaders(200, 2);
			x.getResponseBody().write("ok".getBytes());
			x.close();
		});
		http.start();
		String url = "http://127.0.0.1:" + http.getAddress().getPort();
		try {
			// The run ends at the fifth call. DEAD has no image, and IBM's protocol 14 places it
			// in neither table.
			JobRun.run(dir, "PROCESS_MONITORING_URL=" + url + "/monitor\nRELOAD_TOMCAT_CACHE_URL=" + url + "/reload\nFUNDAMENTAL_RELOAD_URL=" + url + "/clear\n",
					List.of("BlobTable|qry=ExchTickers|tkr=BBO|cols=Ticker|row=PNKA|row=DUALB|row=IBM|row=DEAD",
							"Image|tkr=PNKA|protocol=9|_BBquoted=0", "Image|tkr=DUALB|protocol=34|_BBquoted=1",
							"Image|tkr=IBM|protocol=14|_BBquoted=0"),
					PinkSheetSnapManager.class, () -> calls.size() == 5);
		} finally {
			// Stopping in finally keeps the server from outliving a failed run.
			http.stop(0);
		}
		assertEquals(Set.of("PNKA"), column("SELECT SYMBOL FROM UNIQUE_PINK_SYMBOLS"));
		assertEquals(Set.of("DUALB"), column("SELECT TICKER FROM otcbb_dually_quoted"));
		assertTrue(calls.get(0).startsWith("/monitor?TYPE=INSERT&STATUS=RUNNING&PROCESS_ID=otcList"), calls.get(0));
		assertEquals(List.of("/reload?CACHETYPE=3", "/reload?CACHETYPE=4"), calls.subList(1, 3));
		// RECORD_COUNT=2 counts PNKA and DUALB.
		assertTrue(calls.get(3).matches("/monitor\\?TYPE=UPDATE&STATUS=SUCCESS&.*&RECORD_COUNT=2&.*"), calls.get(3));
		assertEquals("/clear?UPCLOSETICKER=OTCCACHE", calls.get(4));
		DBManager.getConnection().createStatement().execute("DELETE FROM UNIQUE_PINK_SYMBOLS WHERE SYMBOL = 'PNKA'");
		DBManager.getConnection().createStatement().execute("DELETE FROM OTCBB_Dually_Quoted WHERE TICKER = 'DUALB'");
	}

	/**
	 * Collects the first column into a set, so duplicates collapse and row order does not matter.
	 */
	static Set<String> column(String sql) throws Exception {
		Set<String> values = new HashSet<>();
		ResultSet rs = DBManager.getConnection().createStatement().executeQuery(sql);
		while (rs.next())
			values.add(rs.getString(1));
		return values;
	}
}
