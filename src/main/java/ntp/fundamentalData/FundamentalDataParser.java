/*
 * Converts feed data into values for the indices load. parseFundamentalData reads a fundamental
 * BlobTable row by row into FundamentalDataBean objects keyed by ticker, dropping rows whose
 * exchange code is not an integer. getCompanyDesc opens its own feed connection and snapshots
 * tickers in chunks of up to 1000, collecting each image's description into a static map. It
 * re-requests tickers whose status reports an I/O exception until a pass queues none. The two
 * methods share no state.
 */
package ntp.fundamentalData;

import QuoddFeed.msg.BlobTable;
import QuoddFeed.msg.Image;
import QuoddFeed.msg.QuoddMsg;
import QuoddFeed.msg.Status;
import QuoddFeed.util.UltraChan;

import java.sql.Timestamp;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import ntp.util.NTPConstants;

public class FundamentalDataParser {

	/**
	 * Column positions in the fundamental table, used by GetCell to read each field.
	 */
	private static final int TICKER_IDX = 0;
	private static final int EXCHANGE_CODE_IDX = 6;
	private static final int STOCK_TYPE_IDX = 4;
	private static final int CURRENCY_IDX = 2;
	private static final int CUSIP_IDX = 3;
	private static final int DESCRIPTION_INDEX = 1;
	/**
	 * Static, so descriptions accumulate across calls and instances, and this same map object is
	 * handed back to callers.
	 */
	private static HashMap<String, String> companyNameMap = new HashMap<String, String>();

	public HashMap<String, String> getCompanyDesc(Set<String> tickerList) {

		UltraChan query = new UltraChan(NTPConstants.IP, NTPConstants.PORT, "indiDesc", "<PASSWORD>", false);
		query.Start();
		// Holds the tickers still to request; each pass drains it and refills it only with tickers
		// that failed with an I/O exception.
		HashSet<String> resubscribeSet = new HashSet<String>();
		resubscribeSet.addAll(tickerList);
		final int MAX_TICKER_COUNT = 1000;
		int resubscribeCount = -1;
		do {
			System.out.println(new Timestamp(System.currentTimeMillis()) + " Resubscribe count -  "
					+ ++resubscribeCount + " ticker count " + resubscribeSet.size());
			System.out.println(new Timestamp(System.currentTimeMillis())
					+ " Starting to get images tickers to retrive respective exchanges");
			System.out.println(new Timestamp(System.currentTimeMillis()) + " UC IP: " + NTPConstants.IP + " UC Port: "
					+ NTPConstants.PORT);
			QuoddMsg[] tickerSnaps = null;
			// Copying to an array and then clearing the set lets the loop body queue retries
			// without disturbing the pass in progress.
			String[] tickers = resubscribeSet.toArray(new String[0]);
			resubscribeSet.clear();
			int tickCount = tickers.length;
			// With 2500 tickers the chunks are 0 to 1000, 1000 to 2000 and 2000 to 2500, the last
			// one clipped by Math.min.
			for (int index = 0; index < tickCount; index += MAX_TICKER_COUNT) {
				int destRange = Math.min(index + MAX_TICKER_COUNT, tickCount);
				Object obj = new Object();
				tickerSnaps = query.SyncMultiSnap(Arrays.copyOfRange(tickers, index, destRange), obj);
				for (int j = 0; j < tickerSnaps.length; j++) {
					char mt = tickerSnaps[j].mt();
					if (tickerSnaps[j] instanceof Image) {
						Image image = (Image) tickerSnaps[j];
						String ticker = image.tkr();
						// Cuts the name at the first double quote when one is present, so the map
						// key is the part before it.
						if (ticker.indexOf("\"") != -1) {
							ticker = ticker.substring(0, ticker.indexOf("\""));
						}
						String desc = image.Description();
						System.out.println("ticker : " + ticker + "  has desc  " + desc);
						companyNameMap.put(ticker, desc);
					} else if (mt == 'x') {
						String tkr = null;
						Status sts = (Status) tickerSnaps[j];
						try {
							// With no quote present, indexOf returns -1 and substring throws, so
							// the catch keeps the full ticker.
							tkr = sts.tkr().substring(0, sts.tkr().indexOf("\""));
						} catch (StringIndexOutOfBoundsException e) {
							tkr = sts.tkr();
						}

						// Only I/O failures are retried in the next pass; any other status is
						// logged as dead and dropped. The do-while ends after a pass that queues
						// no retries.
						if (sts.IsIOException())
							resubscribeSet.add(tkr);
						else {
							System.out.println(new Timestamp(System.currentTimeMillis()) + " Dead ticker " + tkr);
						}
					} else {
						System.out.println(" doesn't gets the image");
					}
				}

				tickerSnaps = null;
				System.out.println(new Timestamp(System.currentTimeMillis()) + " Done with 1000 tickers");
			}
		} while (resubscribeSet.size() > 0);
		query.Stop();

		return companyNameMap;
	}

	/**
	 * Returns a map from ticker to bean; a later row with the same ticker replaces an earlier one.
	 */
	public HashMap<String, FundamentalDataBean> parseFundamentalData(BlobTable blobTable) {
		HashMap<String, FundamentalDataBean> fundamentalDataMap = new HashMap<String, FundamentalDataBean>();
		FundamentalDataBean dataBean = null;
		String ticker;
		String description;
		String exchange_code;
		String currency;
		String cusip;
		String stockType;

		final int rowCount = blobTable.nRow();
		for (int count = 0; count < rowCount; count++) {

			ticker = blobTable.GetCell(count, TICKER_IDX);
			description = blobTable.GetCell(count, DESCRIPTION_INDEX);
			currency = blobTable.GetCell(count, CURRENCY_IDX);
			cusip = blobTable.GetCell(count, CUSIP_IDX);
			// if there are no description present for a ticker
			// then do not skip it but store it as N/A
			if (description.length() == 0) {
				description = "N/A";
			}
			if (!cusip.equals("")) {
			}
			stockType = blobTable.GetCell(count, STOCK_TYPE_IDX);
			exchange_code = blobTable.GetCell(count, EXCHANGE_CODE_IDX);
			// Integer.parseInt also rejects an empty cell, so rows with no exchange code are
			// dropped as well.
			try {// skip rows whose exchange code is not numeric
				Integer.parseInt(exchange_code);
			} catch (Exception e) {
				System.out.println(new Timestamp(System.currentTimeMillis()) + " Invalid exchange code " + exchange_code);
				continue;
			}
			dataBean = new FundamentalDataBean();
			dataBean.setTicker(ticker);
			dataBean.setDescription(description);
			dataBean.setExchngCode(exchange_code);
			dataBean.setCurrency(currency);
			dataBean.setCusip(cusip);
			// The table carries no exchange name or SEDOL, so fixed "NA" values fill those fields.
			dataBean.setExchangeName("NA");
			dataBean.setSedol("NA");
			dataBean.setStockType(stockType);
			System.out.println(new Timestamp(System.currentTimeMillis()) + " ticker : " + ticker + " ,currency : "
					+ currency + " cusip: " + cusip + " stockType: " + stockType);
			fundamentalDataMap.put(ticker, dataBean);
		}
		System.out.println(new Timestamp(System.currentTimeMillis()) + " parsing completed");
		return fundamentalDataMap;
	}

}
