package ntp.tsqdb.comstockadapter;

import com.rentaro.util.Environment;
import com.rentaro.util.Logger;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import ntp.tsqdb.bean.TSQBean;
import ntp.tsqdb.cache.TSQCacheManager;

/**
 * This class is called to populate the TSQBean with the message data received
 * on COM Socket
 * 
 */
public class ComStockAdapter {
	/**
	 * The COM Stock Adapter instance variable
	 */
	private static ComStockAdapter adapter = null;

	/**
	 * The COM exchange values
	 */
	private static final String COMPOSITE_EXCHG_1 = "564";
	private static final String COMPOSITE_EXCHG_2 = "545";
	private static final String COMPOSITE_EXCHG_3 = "558";

	/**
	 * The pink sheet exchange values
	 */
	private static final String PINK_SHEET_1 = "361";
	private static final String PINK_SHEET_2 = "363";
	private static final String PINK_SHEET_3 = "939";

	/**
	 * The Calendar instace
	 */
	private Calendar calendar = null;

	/**
	 * The 12:00:00 AM time
	 */
	private static long startOfDayTime = 0;

	private static int currentYear = 0;
	private static int currentMonth = 0;
	private static int currentDayOfMonth = 0;

	/**
	 * A variable of type TSQCacheManager. This variable is used for checking
	 * and updating the cached values. Also used for populating values into
	 * TSQBean.
	 */
	private TSQCacheManager cache = null;

	/**
	 * Contructor method.
	 */
	private ComStockAdapter() {
		// The cache is created outside the try, so it exists even if Environment.init fails. In
		// that case calendar can stay null.
		cache = new TSQCacheManager();

		try {
			Environment.init();
			getStartOfDayTime();
			calendar = Calendar.getInstance();

		} catch (Exception e) {
			Logger.log("Unable to initialize Environment");
		}
	}

	/**
	 * Returning the instance variable of the class
	 */
	public static synchronized ComStockAdapter getDefaultInstance() {
		// The synchronized lazy singleton keeps one instance. The start-of-day fields are static,
		// so all callers share them.
		if (adapter == null)
			adapter = new ComStockAdapter();

		return adapter;
	}

	/**
	 * The method which is called to populate the TSQBean with data received on
	 * COM Socket
	 * 
	 * @param tsqBean -
	 *            TSQBean instance
	 * @param result -
	 *            HashMap received from the COM Client
	 * @param systemTicker -
	 *            The system Ticker (not used)
	 */
	public void populateTSQBean(TSQBean tsqBean, HashMap result,
			String systemTicker) {
		try {

			String ticker = null;

			if (result.containsKey("5"))
				ticker = (String) result.get("5");				// 5 = ticker

			tsqBean.setTicker(ticker);

			String exchange = (String) result.get("4"); 		// 4 = exchange

			// When field 4 is missing or empty, field 3 is used. If both are absent, the
			// comparison below throws and the outer catch only logs it.
			if (exchange == null || exchange.length() < 1) {
				String permission = (String) result.get("3"); 	// 3 = exchange,
																// NYSE,
																// NASDAQ, AMEX,
																// CIS, BONDS
				exchange = permission;
			}

			// Composite and pink sheet exchanges are routed by the message type that the cache
			// returns. Every other exchange is always handled as a regional quote.
			if (exchange.equalsIgnoreCase(ComStockAdapter.COMPOSITE_EXCHG_1)
					|| exchange
							.equalsIgnoreCase(ComStockAdapter.COMPOSITE_EXCHG_2)
					|| exchange
							.equalsIgnoreCase(ComStockAdapter.COMPOSITE_EXCHG_3)
					|| exchange.equalsIgnoreCase(ComStockAdapter.PINK_SHEET_1)
					|| exchange.equalsIgnoreCase(ComStockAdapter.PINK_SHEET_2)
					|| exchange.equalsIgnoreCase(ComStockAdapter.PINK_SHEET_3)) {
				Short msgType = cache.updateCache(ticker, exchange, result);

				if (msgType == TSQBean.TYPE_TRADE) {
					tsqBean.setMessageType(TSQBean.TYPE_TRADE);

					cache.populateTradeMessage(ticker, exchange, tsqBean,
							result);

					/**
					 * If trade cond is 20 or 21 for this ticker, and time is
					 * outside 09:30 - 16:00, the pre-market trade fields are
					 * populated into the bean
					 */
					if (result.containsKey("2500")
							&& result.containsKey("55")) {
						try {
							String tradeCondition = (String) result
									.get("2500");

							String time = (String) result.get("55"); // 55 =
																		// regional
																		// trade
																		// time

							time = formatTime(time);

							int exchgTime = Integer.parseInt(time);

							// Both limits are HHMMSSmmm values: 93000000 is 09:30:00.000 and
							// 160000000 is 16:00:00.000. Both ends count as outside the session,
							// so a trade stamped exactly 09:30:00.000 or 16:00:00.000 still gets
							// the pre-market fields.
							if ((tradeCondition.equalsIgnoreCase("20") || tradeCondition
									.equalsIgnoreCase("21"))
									&& (exchgTime <= 93000000 || exchgTime >= 160000000)) {
								// This runs after populateTradeMessage, so the price, size and
								// market center from fields 447, 448 and 1083 overwrite the trade
								// values already set. A field that is missing or fails to parse
								// keeps the earlier value.
								populatePreMarketMessage(tsqBean, result);
							}
						} catch (Exception e) {
							Logger.log("Problem while setting time "
									+ e.getMessage());
							e.printStackTrace();
						}
					}

				} else if (msgType == TSQBean.TYPE_COMPOSITE_QUOTE) {
					tsqBean.setMessageType(TSQBean.TYPE_COMPOSITE_QUOTE);
					cache.populateQuoteMessage(ticker, exchange, tsqBean);
				} else if (msgType == TSQBean.TYPE_MARKET_MAKER) {
					tsqBean.setMessageType(TSQBean.TYPE_MARKET_MAKER);
					populateQuoteExceptionMessage(tsqBean, result, exchange);
				} else {
					// Returning here skips populateDateTime, so no time is set on the bean.
					Logger.log("Some problem was occured at update bean.");
					return;
				}

			} else {
				cache.updateCache(ticker, exchange, result);
				tsqBean.setMessageType(TSQBean.TYPE_REGIONAL_QUOTE);
				
				cache.populateRegionalQuoteMessage(ticker, exchange, tsqBean);
			}

			// This runs for every handled message type, so each bean gets its creation date and
			// trade time last.
			populateDateTime(tsqBean, result);
		} catch (Exception e) {
			Logger.log("Problem while populating the bean", e);
		}
	}

	public void populateQuoteExceptionMessage(TSQBean tsqBean, HashMap result,
			String exchange) {
		/**
		 * BID PRICE
		 */
		if (result.containsKey("32")) {
			try {
				double bidPrc = Double.parseDouble((String) result.get("32")); 		// 32 = regional bid price
				
				Double bidPrice = new Double(bidPrc);

				tsqBean.setBidPrice(bidPrice);
			} catch (Exception e) {
				// A value that is present but unparsable is set to 0. A missing key leaves the
				// field untouched.
				tsqBean.setBidPrice(new Double(0));
				Logger.log("Bid Price was invalid for "
						+ result.get("5")); 								// 5 = ticker
			}
		}

		/**
		 * ASK PRICE
		 */
		if (result.containsKey("31")) {
			try {
				double askPrc = Double.parseDouble((String) result.get("31")); 		// 31 = regional ask price
				
				Double askPrice = new Double(askPrc);

				tsqBean.setAskPrice(askPrice);
			} catch (Exception e) {
				tsqBean.setAskPrice(new Double(0));
				Logger.log("Ask Price was invalid for "
						+ result.get("5"));								// 5 =  ticker
			}
		}

		/**
		 * BID SIZE
		 */
		if (result.containsKey("30")) {
			try {
				long size = Long.parseLong((String) result.get("30"));				// 30 = regional bid size
				

				/**
				 * Pink sheet exchange 939 - Bid size and Ask size are
				 * divided by 100
				 */

				if (exchange.equalsIgnoreCase(ComStockAdapter.PINK_SHEET_3)) {
					// Integer division truncates, so 250 becomes 2.
					size = size / 100;
				}

				Long bidSize = new Long(size);

				tsqBean.setBidSize(bidSize);
			} catch (Exception e) {
				tsqBean.setBidSize(new Long(0));
				Logger.log("Bid Size was invalid for "
						+ result.get("5")); 								// 5 = ticker
			}
		}

		/**
		 * ASK SIZE
		 */
		if (result.containsKey("29")) {
			try {
				long size = Long.parseLong((String) result.get("29")); 				// 29 = regional ask size

				if (exchange.equalsIgnoreCase(ComStockAdapter.PINK_SHEET_3)) {
					size = size / 100;
				}

				Long askSize = new Long(size);

				tsqBean.setAskSize(askSize);
			} catch (Exception e) {
				tsqBean.setAskSize(new Long(0));
				Logger.log("Ask Size was invalid for "
						+ result.get("5"));								// 5 = ticker
			}
		}
	}

	public void populatePreMarketMessage(TSQBean tsqBean, HashMap result) {
		/**
		 * Trade Price
		 */
		if (result.containsKey("447")) {
			try {
				double tradePrice = Double.parseDouble((String) result.get("447"));		// 447 = regional trade price

				Double price = new Double(tradePrice);

				tsqBean.setTradePrice(price);
			} catch (Exception e) {
				Logger.log("Trade Cond Price was invalid for "
						+ result.get("5"));									// 5 = ticker
			}
		}

		/**
		 * Trade Size
		 */
		if (result.containsKey("448")) {
			try {
				long tradeVol = Long.parseLong((String) result.get("448"));			// 448 = regional trade size

				Long volume = new Long(tradeVol);

				tsqBean.setTradeSize(volume);
			} catch (Exception e) {
				Logger.log("Trade Cond Size was invalid for "
						+ result.get("5"));									// 5 = ticker
			}
		}

		/**
		 * Trade Market Center
		 */
		if (result.containsKey("1083")) {
			try {
				tsqBean.setTradeMarketCenter((String) result.get("1083"));			// 1083 = trade exchange
			} catch (Exception e) {
				Logger.log("Regional Part Code was invalid for "
						+ result.get("5"));								// 5 = ticker
			}
		}
	}

	/**
	 * Method to set the creation date and trade quote time into the TSQBean
	 * 
	 * @param tsqBean
	 *            The TSQBean
	 * @param result
	 *            The Hashmap
	 */
	public void populateDateTime(TSQBean tsqBean, HashMap result) {
		boolean hasTime = false;

		if (result.containsKey("55")) { 							// 55 = trade time
			try {
				String time = (String) result.get("55");

				time = formatTime(time);

				// HHMMSSmmm is at most 235959999, which fits in an Integer.
				tsqBean.setTradeQuoteTime(new Integer(Integer.parseInt(time)));
				hasTime = true;

			} catch (Exception e) {
				Logger.log("Problem while setting time " + e.getMessage());
			}
		} else if (!result.containsKey("16")) { 					// 16 = time
			tsqBean = null;
			return;
		}

		long dateTime = 0;
		String millis = "";

		try {
			if (result.containsKey("16")) { 					// 16 = time
				String dateT = (String) result.get("16");
				int index = dateT.indexOf(".");

				// Field 16 is epoch seconds with an optional fraction, and this builds epoch
				// milliseconds from it. The fraction is cut to 3 digits and right-padded. For
				// example, "1234567890.5" becomes 1234567890500, and "1234567890" becomes
				// 1234567890000.
				if (index != -1 && (index + 1) < dateT.length()) {				
					millis = dateT.substring(index + 1);
					dateT = dateT.substring(0, index);

					if (millis.length() > 3)
						millis = millis.substring(0, 3);

					int millisLength = millis.length();

					for (int i = millisLength; i < 3; i++)
						millis += "0";

				} else {
					millis = "000";
				}
				dateT += millis;

				dateTime = Long.parseLong(dateT);

				// A zero epoch falls back to the current wall-clock time.
				if (dateTime == 0) {
					Date date = new Date();
					long today = date.getTime();
					Timestamp timeStamp = new Timestamp(today);
					tsqBean.setCreationDateTime(timeStamp);
				}

				processDate(tsqBean, dateTime, millis, hasTime);
			} else {
				Date date = new Date();
				long today = date.getTime();
				Timestamp timeStamp = new Timestamp(today);
				tsqBean.setCreationDateTime(timeStamp);
			}
		} catch (Exception e) {
			Logger.log("Some error with Trade Date Time for ticker "
					+ result.get("5"));								// 5 = ticker
			e.printStackTrace();
		}
	}

	/**
	 * Method to format the time into HHMMSSmmm format
	 * 
	 * @param time
	 *            The time to be formated
	 * @return The formated time
	 */
	public String formatTime(String time) {
		try {
			// Pads every time to nine digits, HHMMSSmmm. For example, "93000" becomes "093000000"
			// and "12345678" becomes "012345678". Lengths other than 5, 6, 8 or 9 are returned
			// unchanged.
			if (time.length() == 6) {
				String hr = time.substring(0, 2);
				String min = time.substring(2, 4);
				String sec = time.substring(4, 6);

				time = hr + min + sec + "000";
			}

			else if (time.length() == 5) {
				String hr = time.substring(0, 1);
				String min = time.substring(1, 3);
				String sec = time.substring(3, 5);

				time = "0" + hr + min + sec + "000";
			}

			else if (time.length() == 9) {
				String hr = time.substring(0, 2);
				String min = time.substring(2, 4);
				String sec = time.substring(4, 6);
				String mil = time.substring(6, 9);

				time = hr + min + sec + mil;
			}

			else if (time.length() == 8) {
				String hr = time.substring(0, 1);
				String min = time.substring(1, 3);
				String sec = time.substring(3, 5);
				String mil = time.substring(5, 8);

				time = "0" + hr + min + sec + mil;
			}

			return time;
		} catch (Exception e) {
			Logger
					.log("There was some problem while formating the time @ "
							+ this.getClass().getName() + ".formatDate()");
			return time;
		}
	}

	/**
	 * Process the data and set into the TSQBean
	 * 
	 * @param time
	 *            - The date time in milliseconds
	 */
	public void processDate(TSQBean tsqBean, long time, String millis,
			boolean hasTime) {
		try {
			Timestamp timeStamp = null;

			if (tsqBean == null)
				return;

			if (time == 0) {
				Date date = new Date();
				long today = date.getTime();
				timeStamp = new Timestamp(today);
				tsqBean.setCreationDateTime(timeStamp);
				return;

			}

			// Date milliseconds received from COM is in GMT, need converting it
			// into EST based on DST.
			time = convertGMTtoEST(time);

			if (time >= startOfDayTime) {

				// The time is split into hours, minutes and seconds since the stored GMT midnight.
				// For example, a remainder of 34200000 ms gives 9h 30m 0s. The int cast holds for
				// gaps of up to about 24 days.
				int remaining = (int) (time - startOfDayTime);

				int hours = remaining / (3600 * 1000);
				remaining = remaining - (hours * 3600 * 1000);
				int minutes = remaining / (60 * 1000);
				remaining = remaining - (minutes * 60 * 1000);
				int seconds = remaining / 1000;

				// Past the end of the stored day: move on to the next day
				if (hours >= 24) {
					currentDayOfMonth++;
					hours = hours % 24;
					getStartOfDayTime();
					calendar = Calendar.getInstance();
				}

				timeStamp = new Timestamp(time);
				tsqBean.setCreationDateTime(timeStamp);

				if (!hasTime) {
					// For example, 9, 5 and 7 with millis "123" give "090507123", which is
					// 90507123.
					String msecTime = "" + appendLeadingZeros(hours) + ""
							+ appendLeadingZeros(minutes) + ""
							+ appendLeadingZeros(seconds) + millis;

					tsqBean.setTradeQuoteTime(new Integer(Integer
							.parseInt(msecTime)));
				}
			} else {
				// Times before the stored day start take their fields from a calendar read in GMT.
				// The shift has already been applied, so these fields show the shifted clock time.
				calendar.clear();
				calendar.setTimeInMillis(time);
				calendar.setTimeZone(TimeZone.getTimeZone("GMT"));

				int hours = calendar.get(Calendar.HOUR_OF_DAY);
				int minutes = calendar.get(Calendar.MINUTE);
				int seconds = calendar.get(Calendar.SECOND);

				timeStamp = new Timestamp(time);
				tsqBean.setCreationDateTime(timeStamp);

				if (!hasTime) {
					String msecTime = "" + appendLeadingZeros(hours) + ""
							+ appendLeadingZeros(minutes) + ""
							+ appendLeadingZeros(seconds) + millis;

					tsqBean.setTradeQuoteTime(new Integer(Integer
							.parseInt(msecTime)));
				}
			}
		} catch (Exception e) {
			Logger.log("Unable to set date due to " + e.getMessage()
					+ " where time = " + time);
		}
	}

	/**
	 * Method to append a 0 to the time if the time value has only one digit
	 * 
	 * @param num
	 *            - the value to pad; negative values are treated as 0
	 * @return the value as a string of at least two digits
	 */
	public String appendLeadingZeros(int num) {
		if (num < 0)
			num = 0;

		// Negative values become "00".
		if (num < 10)
			return "0" + num;

		return "" + num;
	}

	/**
	 * Method to compute the start of the current day (GMT)
	 */
	private void getStartOfDayTime() {
		// This computes midnight GMT of the current day and stores it with its year, month and day
		// for processDate.
		Calendar cal = Calendar.getInstance();

		cal.setTimeZone(TimeZone.getTimeZone("GMT"));
		currentYear = cal.get(Calendar.YEAR);
		currentMonth = cal.get(Calendar.MONTH);
		currentDayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
		cal.set(currentYear, currentMonth, currentDayOfMonth, 0, 0, 0);

		cal.set(Calendar.MILLISECOND, 0);

		startOfDayTime = cal.getTimeInMillis();
	}

	/**
	 *  Convert GMT difference to EST time zone
	 *
	 */
	private long convertGMTtoEST(long time) {
		
		/**
		 * Calendar object
		 */
		Calendar cal = Calendar.getInstance();
		
		/**
		 * The current time is set into calendar time, in millis secnds
		 */
		cal.setTimeInMillis(time);
		Date date = cal.getTime();
		
		/**
		 * get the TimeZone object
		 */
	    TimeZone timeZone = cal.getTimeZone();

	    /**
	     * Date in milliseconds
	     */
	    long epochGMT = date.getTime();

		/**
		 * get the offset from the given date to UTC.
		 */
		int offsetFromUTC = timeZone.getOffset(epochGMT);

		Calendar calenderEST = Calendar.getInstance();
		calenderEST.setTime(date);
		
		/**
		 * Set the offset
		 */
		calenderEST.add(Calendar.MILLISECOND, offsetFromUTC);

		return calenderEST.getTimeInMillis();
	}
}
