/*
 * Runs one batch job that loads index fundamental data and index descriptions into the database,
 * and reports its progress to a process-monitoring endpoint. main first reports RUNNING. Over one
 * feed connection it then fetches the index fundamental table and the list of index tickers, whose
 * first column fills the static indicesList. FundamentalDataParser turns the fundamental table
 * into beans and fetches a description for each listed ticker, and FundamentalDataPopulator
 * batch-inserts both sets before the cache reload address is requested. The finally block reports
 * SUCCESS or FAILURE with the summed record count under the same PROCESS_ID as the RUNNING report.
 */
package ntp.fundamentalData;

import QuoddFeed.msg.BlobTable;
import QuoddFeed.util.UltraChan;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import ntp.util.CPDProperty;
import ntp.util.DBProperty;
import ntp.util.NTPConstants;

public class FundamentalDataController {
	/**
	 * Filled by parseBlobTable and read by getCompanyDesc, so the ticker list must be parsed
	 * before descriptions are requested; because it is a set, duplicate tickers from the table
	 * collapse into one request.
	 */
	private static Set<String> indicesList = new HashSet<String>();
	/**
	 * Column of the indices table that holds the ticker.
	 */
	private static final int TICKER_POS = 0;

	public static void main(String[] args) {
		boolean f_isSuccess = true;
		String reasonForFailure = "";
		int recordCount = 0;
		try {
			// Opens the monitoring record, which the UPDATE sent from the finally block closes.
			fireProcessStatus(TYPE_INSERT, STATUS_RUNNING, 0, "");
			UltraChan query = new UltraChan(NTPConstants.IP, NTPConstants.PORT, "indiFund", "<PASSWORD>", false);
			query.Start();
			int resubscribeCount = -1;
			BlobTable indexTable = null;
			// Repeats the request while the feed returns an empty, non-null table; a non-empty
			// table or null ends the loop.
			while (true) {
				System.out.println(new Timestamp(System.currentTimeMillis())
						+ " Request sent to UC - query.SyncGetFundamentalData(AssetClass.INDEX) -  resubscribe  count - "
						+ ++resubscribeCount);
				indexTable = query.SyncGetFundamentalData(new Object(), UltraChan.AssetClass.INDEX);
				if (indexTable != null && indexTable.len() == 0)
					continue;
				break;
			}
			// Reset so the second request's log counter also starts at 0, since the pre-increment
			// turns -1 into 0 on the first print.
			resubscribeCount = -1;
			BlobTable table = null;

			while (true) {
				System.out.println(new Timestamp(System.currentTimeMillis())
						+ " Request sent to UC - query.SyncGetIndices -  resubscribe  count - " + ++resubscribeCount);
				table = query.SyncGetIndices(new Object());
				if (table != null && table.len() == 0)
					continue;
				break;
			}
			parseBlobTable(table);
			// Stopped only after both tables are in hand; the description lookup opens its own
			// connection.
			query.Stop();


			FundamentalDataParser dataParser = new FundamentalDataParser();
			HashMap<String, FundamentalDataBean> indexDataMap = dataParser.parseFundamentalData(indexTable);
			// Only index rows reach the populator; the new map holds the same bean objects as the
			// parsed map.
			HashMap<String, FundamentalDataBean> fundamentalDataMap = new HashMap<String, FundamentalDataBean>();
			fundamentalDataMap.putAll(indexDataMap);
			HashMap<String, String> tickerDescMap = dataParser.getCompanyDesc(indicesList);
			FundamentalDataPopulator dataPopulator = new FundamentalDataPopulator(fundamentalDataMap);
			int records = dataPopulator.populate();
			int tickerDescDataRecords = dataPopulator.populateTickerDescData(tickerDescMap);
			dataPopulator.closeConnection();
			// Assigned only after both batches return, so recordCount stays 0 if any earlier step
			// throws; for example, 500 fundamental rows and 480 descriptions give 980.
			recordCount = records + tickerDescDataRecords;
			// Runs only when every insert above returned without throwing.
			updateFundamentalCache();
		} catch (Exception e) {
			e.printStackTrace();
			f_isSuccess = false;
			// Keeps the first 254 characters for the FAILURE_REASON parameter, so a 300-character
			// message becomes characters 0 to 253; a null message leaves the reason null.
			if (e.getMessage() != null && e.getMessage().length() >= 254) {
				reasonForFailure = (e.getMessage().substring(0, 254));
			} else {
				reasonForFailure = e.getMessage();
			}
		} catch (Error e) {
			e.printStackTrace();
			f_isSuccess = false;
			if (e.getMessage() != null && e.getMessage().length() >= 254) {
				reasonForFailure = (e.getMessage().substring(0, 254));
			} else {
				reasonForFailure = e.getMessage();
			}
		} finally {
			// fireProcessStatus catches its own exceptions, so a failed status report cannot throw
			// out of main.
			if (f_isSuccess) {
				fireProcessStatus(TYPE_UPDATE, STATUS_SUCCESS, recordCount, reasonForFailure);
			} else {
				fireProcessStatus(TYPE_UPDATE, STATUS_FAILURE, recordCount, reasonForFailure);
			}
		}
	}

	/**
	 * Adds the TICKER_POS cell of every row to indicesList and prints each ticker with its row
	 * index.
	 */
	private static void parseBlobTable(BlobTable blobTable) {
		String ticker;
		final int rowCount = blobTable.nRow();
		for (int count = 0; count < rowCount; count++) {
			// table that contains the indices tickers

			ticker = blobTable.GetCell(count, TICKER_POS);
			System.out.println(count + ") " + ticker);
			indicesList.add(ticker);
		}
	}

	/**
	 * Appending the class-load time in milliseconds gives each JVM run its own id, while
	 * PROCESS_NAME stays fixed.
	 */
	private static final String PROCESS_ID = "IndicesFundamental" + System.currentTimeMillis();
	private static final String PROCESS_NAME = "IndicesFundamental";
	private static String COMMENT = "fundamentaldata.log";
	private static final String TYPE_INSERT = "INSERT";
	private static final String TYPE_UPDATE = "UPDATE";

	private final static String STATUS_RUNNING = "RUNNING";
	private final static String STATUS_SUCCESS = "SUCCESS";
	private final static String STATUS_FAILURE = "FAILURE";

	/**
	 * Sends a GET request with the status fields as query parameters. Only a non-empty reason is
	 * URL-encoded as UTF-8; a null reason is appended as the text "null", and the other values are
	 * appended unencoded. Opening the input stream sends the request, and the response body is not
	 * read. Exceptions are printed and not rethrown.
	 */
	private static void fireProcessStatus(String type, String status, int count, String reason) {
		try {

			if (reason != null && reason.length() > 0) {
				reason = URLEncoder.encode(reason, "UTF-8");
			}

			String updatedURL = DBProperty.getInstance().getProperty("PROCESS_MONITORING_URL");
			// Uses the built-in address when the property is absent.
			if (updatedURL == null)
				updatedURL = "http://portal.example/app/internal/processMonitor.do";

			updatedURL += "?TYPE=" + type + "&STATUS=" + status + "&PROCESS_ID=" + PROCESS_ID + "&PROCESS_NAME="
					+ PROCESS_NAME + "&RECORD_COUNT=" + count + "&COMMENT=" + COMMENT + "&FAILURE_REASON=" + reason;

			System.out.println(new Timestamp(System.currentTimeMillis()) + " Executing Proces Monitoring Process- "
					+ updatedURL);
			URL url = new URL(updatedURL);
			URLConnection urlConnection = url.openConnection();
			InputStream in = urlConnection.getInputStream();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests the fundamental cache reload address, taken from CPDProperty or from the built-in
	 * default, and discards the response; errors are printed only.
	 */
	private static void updateFundamentalCache() {
		try {
			String updatedURL = CPDProperty.getInstance().getProperty("FUNDAMENTAL_RELOAD_URL");
			if (updatedURL == null)
				updatedURL = "http://portal.example/app/util/ClearCache.do";
			System.out.println(
					new Timestamp(System.currentTimeMillis()) + " Executing RELOAD on Fundamental- " + updatedURL);
			URL url = new URL(updatedURL);
			URLConnection urlConnection = url.openConnection();
			InputStream in = urlConnection.getInputStream();
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
