/*
 * Serves futures snapshot and fundamental requests over one feed channel, checking the in-memory
 * cache first and asking the feed server synchronously only on a miss. A served Image becomes a
 * fundamental bean and a quote bean, both stored in the cache bundle, and the quote bean is also
 * queued for distribution by the snap handler. Tickers the server answers with a Status are
 * remembered and skipped by later batch requests. initializeSnap must run before executeSnaps or
 * any snap call, since the channel is created there.
 */
package ntp.futures.snap;

import QuoddFeed.msg.Image;
import QuoddFeed.msg.QuoddMsg;
import QuoddFeed.msg.Status;
import QuoddFeed.util.UltraChan;

import com.vallatro.bean.QTMessageBean;
import com.vallatro.bean.StockOptionBean;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;
import java.util.StringTokenizer;

import ntp.futures.cache.FuturesMemoryDB;
import ntp.futures.util.FuturesUtility;
import ntp.util.NTPConstants;
import ntp.util.NTPUtility;

public class FuturesSnapManager {
	private static FuturesSnapManager instance = new FuturesSnapManager();
	private UltraChan query;
	private boolean isRunning = false;
	/**
	 * Holds tickers that drew a Status reply, and entries are never removed, so such a ticker is
	 * skipped until restart. Only getSyncSnapData reads this set, so getFundamentalData still
	 * queries those tickers.
	 */
	private Set<String> incorrectTickerList = new HashSet<String>();

	private FuturesSnapManager() {
		incorrectTickerList = Collections
				.synchronizedSet(new HashSet<String>());
	}

	public static FuturesSnapManager getInstance() {
		return instance;
	}

	public void initializeSnap() {
		// Repeated calls keep the first channel.
		if (query == null) {
			query = new UltraChan(NTPConstants.IP, NTPConstants.PORT,
					"futureSnap", "futureSnap", false);
			System.out.println(new Timestamp(System.currentTimeMillis())
					+ " futures snap  channel is initialized ");
		}
	}
	
	public void executeSnaps() {
		// The flag is never reset, so any later call only logs.
		if(!isRunning){
			query.Start();
			isRunning = true;
		}
		System.out.println(new Timestamp(System.currentTimeMillis())
				+ " Futures snap channel started");
	}

	
	/**
	 * Takes comma-separated tickers and returns one serialized bean per ticker served, taken from
	 * the cache when present. Invalid or previously failed tickers, and those the server answers
	 * with no Image, are skipped. Any exception ends the loop and returns what was gathered so far.
	 */
	public LinkedList<byte[]> getSyncSnapData(String tickers) {
		LinkedList<byte[]> stocks = new LinkedList<byte[]>();

		try {
			QuoddMsg quoddMsg;
			StringTokenizer st = new StringTokenizer(tickers, ",");

			while (st.hasMoreTokens()) {
				String ticker = st.nextToken();

				// Tickers failing validation are dropped without being added to the failed set.
				if (!NTPUtility.validationSucceeded(ticker)) {
					continue;
				}
				if (incorrectTickerList != null
						&& incorrectTickerList.contains(ticker)) {
					continue;
				}

				System.out.println(new Timestamp(System.currentTimeMillis())
						+ " Future Snap request for ticker: " + ticker);

				Object obj = new Object();
				QTMessageBean cachedBean = FuturesMemoryDB.getInstance().getQTbean(ticker);
				if (cachedBean == null) {
					System.out.println(new Timestamp(System.currentTimeMillis())
							+ " Requesting for data from Ultra feed server for: "
							+ ticker);
					Image img = new Image();
					quoddMsg = query.SyncSnap(ticker, obj);
					if (quoddMsg instanceof Image) {
						img = (Image) quoddMsg;
					} else if (quoddMsg instanceof Status) {
						System.out
								.println(new Timestamp(System.currentTimeMillis())
										+ " UC did not provide IMAGE but Status bean for: "
										+ ticker);
						// Recording the ticker here stops further server round trips for it in
						// this and later batches.
						incorrectTickerList.add(ticker);
						continue;
					} else {
						// no reply or another message: nothing to cache or return
						continue;
					}
					// Both caches are filled from this one Image, and only the quote bean is
					// serialized into the result.
					updateFundamentalDataCache(img, ticker);
					QTMessageBean qtMessageBean = updateSnapQuoteCache(img, ticker);
					System.out.println(new Timestamp(System.currentTimeMillis())
							+ " Got  fuutre snap result from UC for " + ticker);
					stocks.add(qtMessageBean.toByteArray());
				} else {
					System.out.println(new Timestamp(System.currentTimeMillis())
							+ " Got future snap data from Cache for: " + ticker);
					stocks.add(cachedBean.toByteArray());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return stocks;
	}

	// This method is used for fetching fundamental data.
	public StockOptionBean getFundamentalData(String ticker) {
		// Returns null for invalid tickers, Status replies and any other reply. On an Image the
		// bean is read back from the cache rather than built here, so the result is whatever the
		// bundle stored.
		if (!NTPUtility.validationSucceeded(ticker)) {
			return null;
		}

		StockOptionBean cachedBean = FuturesMemoryDB.getInstance().getFundamentalDataBean(ticker);
		if (cachedBean == null) {
			System.out.println(new Timestamp(System.currentTimeMillis())
					+ " Requesting fundamental Data from UC server for: "
					+ ticker);
			Image img = new Image();
			QuoddMsg quoddMsg = query.SyncSnap(ticker, new Object());
			if (quoddMsg instanceof Image) {
				System.out.println(new Timestamp(System.currentTimeMillis())
						+ " Got fundamental Data from UC server for: "
						+ ticker);
				img = (Image) quoddMsg;
				updateFundamentalDataCache(img, ticker);
				updateSnapQuoteCache(img, ticker);
				return FuturesMemoryDB.getInstance().getFundamentalDataBean(ticker);
			} else if (quoddMsg instanceof Status) {
				System.out.println(new Timestamp(System.currentTimeMillis())
						+ " UC did not provide fundamental Data(IMAGE) but Status bean for: "
						+ ticker);
				return null;
			}
		} else {
			return cachedBean;
		}
		return null;
	}


	/**
	 * Builds a fundamental bean from the Image and adds it to the cache bundle. The exchange comes
	 * from the ticker suffix, checked case-insensitively so ".ice" also maps to ICE, and otherwise
	 * from the Image protocol. A fixed contract size and a zero 52-week high and low are stored
	 * whatever the Image holds.
	 */
	public void updateFundamentalDataCache(Image img, String ticker) {
		StockOptionBean sob = new StockOptionBean();
		sob.setTickerInDB(ticker);
		sob.setTicker(ticker);
		if (ticker.toUpperCase().endsWith(".ICE")) {
			sob.setExchange("ICE");
		} else {
			sob.setExchange(getExchange(img.protocol()));
		}
		sob.setExpirationDate(FuturesUtility.getInstance().getExpirationDate(
				img._settleDate));
		sob.setContractSize(99999999);
		sob.setLastClosedPrice(img._close);
		sob.setSecurityDesc(img.Description());
		sob.setHighIn52Week(0.0);
		sob.setLowIn52Week(0.0);
		sob.setOpenInterest(img._openVol);
		sob.setOpenPrice(img._open);
		sob.setOpenPriceRange2(img._open2);
		FuturesMemoryDB.getInstance().getFuturesBundle().addFuturesFundamental(sob);
	}

	/**
	 * Leaves bean creation and queueing to the snap handler, then stores that same bean in the
	 * cache bundle.
	 */
	public QTMessageBean updateSnapQuoteCache(Image img, String ticker) {
		QTMessageBean qtMessageBean = FuturesSnapHandler.getInstance().getQTBean(
				img, ticker);
		FuturesMemoryDB.getInstance().getFuturesBundle().addFuturesSnapQuote(qtMessageBean);
		return qtMessageBean;
	}

	public HashMap<String, ArrayList<String>> getSpotSymbolMap() {
		return FuturesUtility.getInstance().getSpotSymbolMap();
	}
	
	
	/**
	 * This method returns exchange for particular symbol frame
	 */
	private String getExchange(int protocol) {
		// Protocols map in pairs onto exchanges; for example, 84 or 85 gives NYMEX. Any value
		// outside the eight listed, such as 90, falls to COMEX, the same result as 88 and 89.
		switch (protocol) {

		case 80:
		case 81:
			return "CME";
		case 84:
		case 85:
			return "NYMEX";
		case 88:
		case 89:
			return "COMEX";
		case 92:
		case 93:
			return "CBOT";
		default:
			return "COMEX";
		}
	}

}
