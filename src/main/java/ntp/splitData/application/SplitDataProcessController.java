/*
 * Runs the split and dividend collector once and reports the run to a process-monitoring URL. An
 * INSERT/RUNNING report goes out before any work. An UPDATE report follows with SUCCESS or
 * FAILURE, the record count and a shortened failure message. fireProcessStatus builds each
 * report's query string from the shared constants. PROCESS_ID is fixed once when the class loads,
 * so both reports of a run carry the same id. Monitoring errors are printed and swallowed, so they
 * never change the run's outcome.
 */
package ntp.splitData.application;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.sql.Timestamp;

import ntp.splitData.splitData.SplitDataCollector;
import ntp.util.DBProperty;

public class SplitDataProcessController {

	public static void main(String[] args) {

		// set to true when the run failed
		boolean failed = false;
		String failureReason = "";
		int count = 0;
		try {

			// The start is reported before the collector is built, because its constructor opens
			// the database connection and may throw; the finally block then still sends a FAILURE
			// update.
			fireProcessStatus(TYPE_INSERT, STATUS_RUNNING, 0, "");
			SplitDataCollector collector = new SplitDataCollector();
			count = collector.fetchTickers();

		} catch (Exception e) {
			e.printStackTrace();
			failed = true;
			// Long messages are cut to their first 254 characters, so a 300-character message
			// keeps 254. A null message leaves failureReason null.
			if (e.getMessage() != null && e.getMessage().length() >= 254)
				failureReason = e.getMessage().substring(0, 254);
			else
				failureReason = e.getMessage();

		} catch (Error er) {
			// Errors are caught as well, so a FAILURE update is still sent when something like an
			// out-of-memory error escapes the collector.
			er.printStackTrace();
			failed = true;
			if (er.getMessage() != null && er.getMessage().length() >= 254)
				failureReason = er.getMessage().substring(0, 254);
			else
				failureReason = er.getMessage();
		} finally {

			// failed stays false only when no exception or error escaped. count keeps whatever
			// fetchTickers returned, or 0 if it threw.
			if (failed == false)
				fireProcessStatus(TYPE_UPDATE, STATUS_SUCCESS, count, failureReason);
			else
				fireProcessStatus(TYPE_UPDATE, STATUS_FAILURE, count, failureReason);

		}
	}

	/**
	 * The millisecond suffix gives each run a distinct id, and because the value is computed once
	 * at class initialization, the INSERT and UPDATE reports match.
	 */
	private final static String PROCESS_ID = "closePriceProcess" + System.currentTimeMillis();
	private final static String PROCESS_NAME = "closePriceProcess";
	private final static String COMMENT = "closePriceProcess.log";
	private final static String TYPE_INSERT = "INSERT";
	private final static String TYPE_UPDATE = "UPDATE";

	private final static String STATUS_RUNNING = "RUNNING";
	private final static String STATUS_SUCCESS = "SUCCESS";
	private final static String STATUS_FAILURE = "FAILURE";

	public static void fireProcessStatus(String type, String status,
			int recordCount, String failureReason) {
		InputStream inputStream = null;
		try {
			// Only a non-empty reason is UTF-8 URL-encoded, so spaces or '&' in a message cannot
			// break the query string; the other parameters are appended unencoded.
			if (failureReason != null && failureReason.length() > 0) {
				failureReason = URLEncoder.encode(failureReason, "UTF-8");
			}
			// A configured PROCESS_MONITORING_URL overrides the built-in default endpoint.
			String updatedURL = DBProperty.getInstance().getProperty(
					"PROCESS_MONITORING_URL");
			if (updatedURL == null) {
				updatedURL = "http://www.monitor.example/internal/processMonitor.do";
			}

			updatedURL += "?TYPE=" + type + "&STATUS=" + status
					+ "&PROCESS_ID=" + PROCESS_ID + "&PROCESS_NAME="
					+ PROCESS_NAME + "&RECORD_COUNT=" + recordCount
					+ "&COMMENT=" + COMMENT + "&FAILURE_REASON="
					+ failureReason;
			System.out.println(new Timestamp(System.currentTimeMillis())
					+ " Executing Proces Monitoring Process- " + updatedURL);

			URL url = new URL(updatedURL);
			URLConnection urlConn = url.openConnection();

			// Opening the input stream is what actually sends the GET request; the response body
			// is not read, only closed.
			inputStream = urlConn.getInputStream();
			inputStream.close();
		} catch (Exception exc) {
			// Any failure while reporting is printed and ignored, so monitoring can never abort
			// the run.
			exc.printStackTrace();
		}
	}
}
