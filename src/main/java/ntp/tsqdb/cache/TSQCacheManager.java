/*
 * Keeps the latest trade and quote values per ticker and exchange in an in-memory map, and copies
 * them into outgoing TSQBean messages. Each update arrives as a map from numeric string tags to
 * String values. updateCache merges the update into the cached bean and classifies it as market
 * maker, trade or composite quote. populateTradeMessage and populateRegionalQuoteMessage then read
 * that cached state back, and populateTradeMessage also takes the trade condition from the same
 * update map. Every public method is synchronized on the instance, so cacheMap is only touched
 * under that lock. The populate methods find values only after updateCache has stored the key;
 * otherwise they log and copy nothing.
 */
package ntp.tsqdb.cache;

import com.rentaro.util.Logger;

import java.util.HashMap;

import ntp.tsqdb.bean.TSQBean;
import ntp.tsqdb.util.TSQExchanges;

public class TSQCacheManager {

	/**
	 * Raw map from the key ticker+exchange, joined with nothing in between (for example "IBM" and
	 * "361" give "IBM361"), to the cached TSQBean for that pair.
	 */
	private HashMap cacheMap = new HashMap();
	private final static String COMMA = ",";
	/**
	 * Exchange ids handled as Pink Sheets. They are compared case-insensitively, and an update for
	 * them without quote fields is never cached.
	 */
	private final static String PINK_SHEET_1 = "361";
	private final static String PINK_SHEET_2 = "363";
	private final static String PINK_SHEET_3 = "939";

	public TSQCacheManager() {
	}

	/**
	 * Returns TYPE_MARKET_MAKER early, without touching the cache, for a Pink Sheets update that
	 * has none of tags 10 to 13. Otherwise it merges the update and returns TYPE_TRADE when tag
	 * 2500 or 1021 is present, and TYPE_COMPOSITE_QUOTE when neither is.
	 */
	public synchronized Short updateCache(String ticker, String exchange,
			HashMap result) {
		TSQBean tsqBean = null;
		String key = "" + ticker + exchange;

		/**
		 * Pink Sheets updates without any bid/ask price or size fields are
		 * not cached and are reported as market maker data.
		 * */
		if (exchange.equalsIgnoreCase(PINK_SHEET_1)
				|| exchange.equalsIgnoreCase(PINK_SHEET_2)
				|| exchange.equalsIgnoreCase(PINK_SHEET_3)) {
			// One price or size tag is enough to go on to caching; only all four being absent
			// short-circuits.
			if (!result.containsKey("11") && !result.containsKey("13")
					&& !result.containsKey("10") && !result.containsKey("12")) {
				return TSQBean.TYPE_MARKET_MAKER;
			}
		}

		// The cached bean is changed in place. Any tag missing from this update keeps its earlier
		// value, except the cancel and correction flags.
		if (cacheMap.containsKey(key)) {
			tsqBean = (TSQBean) cacheMap.get(key);
		} else {
			// A new bean holds only the ticker and the Pink Sheets market-center defaults. Tags
			// 854, 479 and 478 later in this same call can overwrite those defaults.
			tsqBean = new TSQBean();
			tsqBean.setTicker(ticker);

			if (exchange.equalsIgnoreCase(PINK_SHEET_1)
					|| exchange.equalsIgnoreCase(PINK_SHEET_3)) {
				// Pink Sheets 361 and 939 default to market center "u"
				tsqBean.setAskMarketCenter("u");
				tsqBean.setBidMarketCenter("u");
				tsqBean.setTradeMarketCenter("u");
			}

			if (exchange.equalsIgnoreCase(PINK_SHEET_2)) {
				// Pink Sheets 363 defaults to market center "v"
				tsqBean.setAskMarketCenter("v");
				tsqBean.setBidMarketCenter("v");
				tsqBean.setTradeMarketCenter("v");
			}
		}
		// Each field has its own catch, so one bad value does not stop the rest. If this outer
		// catch fires, the bean is still stored with whatever fields were set before the failure.
		try {
			// 854 - Trade Part Code

			if (result.containsKey("854")) {
				try {
					tsqBean.setTradeMarketCenter((String) result.get("854"));
				} catch (Exception e) {
					// Messages here and for prices and sizes name the value of tag 5, not the
					// ticker argument.
					Logger.log("Trade Part Code was invalid for "
							+ result.get("5"));
				}
			}
			// 8 - Trade Price
			if (result.containsKey("8")) {
				try {
					// A non-numeric value throws NumberFormatException, and a non-String value
					// throws ClassCastException. Both are caught, and the price is set to 0.0.
					// Tags 474 and 5061 instead keep their old value on failure.
					double tradePrice = Double.parseDouble((String) result
							.get("8"));
					Double price = new Double(tradePrice);
					tsqBean.setTradePrice(price);
				} catch (Exception e) {
					Double tradePrice = new Double(Double.parseDouble("0.0"));
					tsqBean.setTradePrice(tradePrice);
					Logger.log("Trade Price was invalid for "
							+ result.get("5"));
				}
			}

			// 252 - Cancelled Trade
			if (result.containsKey("252")) {
				try {
					// Only the presence of tag 252 matters; its value is never read.
					tsqBean.setTradeCancelIndicator(TSQBean.CANCELLED_TRADE);
				} catch (Exception e) {
					tsqBean.setTradeCancelIndicator(TSQBean.CANCELLED_TRADE);// default
				}
			} else {
				// The cancel flag is reset on every update without field 252, quote-only updates
				// included, and so is the correction flag below without field 250.
				tsqBean.setTradeCancelIndicator(TSQBean.NON_CANCELLED_TRADE);
			}

			// 250 - Correction Trade
			if (result.containsKey("250")) {
				try {
					tsqBean.setTradeCorrectionIndicator(TSQBean.CORRECTION_TRADE);
				} catch (Exception e) {
					tsqBean.setTradeCorrectionIndicator(new Short("0"));// default
																		// is
																		// not
																		// correction
																		// trade
				}
			} else {
				tsqBean.setTradeCorrectionIndicator(new Short("0"));
			}

			// 9 - Trade Size
			if (result.containsKey("9")) {
				try {
					// On a parse failure the size becomes 0 and nothing is logged.
					long tradeVol = Long.parseLong((String) result.get("9"));
					Long volume = new Long(tradeVol);
					tsqBean.setTradeSize(volume);
				} catch (Exception e) {
					tsqBean.setTradeSize(new Long(0));
				}
			}

			// 479 - Ask Part Code
			if (result.containsKey("479")) {
				try {
					tsqBean.setAskMarketCenter((String) result.get("479"));
				} catch (Exception e) {
					Logger.log("Ask Part Code was invalid for " + ticker);
				}
			}

			// 478 - Bid Part Code
			if (result.containsKey("478")) {
				try {
					tsqBean.setBidMarketCenter((String) result.get("478"));
				} catch (Exception e) {
					Logger.log("Bid Part Code was invalid for " + ticker);
				}
			}

			// 12 - Bid
			if (result.containsKey("12")) {
				try {
					double bidPrc = Double
							.parseDouble((String) result.get("12"));
					Double bidPrice = new Double(bidPrc);
					tsqBean.setBidPrice(bidPrice);
				} catch (Exception e) {
					tsqBean.setBidPrice(new Double(Double.parseDouble("0.0")));
					Logger.log("Bid Price was invalid for "
							+ result.get("5"));
				}

			}

			// 10 - Ask
			if (result.containsKey("10")) {
				try {
					double askPrc = Double
							.parseDouble((String) result.get("10"));
					Double askPrice = new Double(askPrc);
					tsqBean.setAskPrice(askPrice);
				} catch (Exception e) {
					tsqBean.setAskPrice(new Double(Double.parseDouble("0.0")));
					Logger.log("Ask Price was invalid for "
							+ result.get("5"));
				}
			}

			// 13 - Bid Size
			if (result.containsKey("13")) {
				try {
					long size = Long.parseLong((String) result.get("13"));
					// Divide by 100 for Pink Sheets ID 939
					if (exchange.equalsIgnoreCase(PINK_SHEET_3)) {
						// Long division truncates, so "250" stored for exchange 939 becomes 2 and
						// "99" becomes 0.
						size = size / 100;
					}
					Long bidSize = new Long(size);
					tsqBean.setBidSize(bidSize);
				} catch (Exception e) {
					tsqBean.setBidSize(new Long(0));
					Logger.log("Bid Size was invalid for "
							+ result.get("5"));
				}
			}

			// 11 - Ask Size
			if (result.containsKey("11")) {
				try {
					long size = Long.parseLong((String) result.get("11"));
					// Divide by 100 for Pink Sheets
					// Exchange ID : 939
					if (exchange.equalsIgnoreCase(PINK_SHEET_3)) {
						// Same truncating division by 100 as the bid size, and for exchange 939
						// only.
						size = size / 100;
					}
					Long askSize = new Long(size);
					tsqBean.setAskSize(askSize);
				} catch (Exception e) {
					tsqBean.setAskSize(new Long(0));
					Logger.log("Ask Size was invalid for "
							+ result.get("5"));
				}
			}

			// 474 - VWAP
			if (result.containsKey("474")) {
				try {
					// On failure the cached VWAP keeps its previous value instead of being zeroed.
					double vwap = Double.parseDouble((String) result.get("474"));
					Double vwapValue = new Double(vwap);
					tsqBean.setVwap(vwapValue);
				} catch (Exception e) {
					Logger.log("VWAP was invalid ");
				}
			}

			// 5061 - Exchange Sequence
			if (result.containsKey("5061")) {
				try {
					int exchgSeq = Integer.parseInt((String) result
							.get("5061"));
					// A failed parse leaves the previous sequence in the bean.
					tsqBean.setExchangeSequence(new Integer(exchgSeq));
				} catch (Exception e) {
					Logger.log("Exchange sequence was invalid ");
				}
			}

		} catch (Exception e) {
			Logger.log("Problem in updating the cache.");
		}

		if (tsqBean != null)
			cacheMap.put(key, tsqBean);
		else
			Logger.log("Bean was null so cache was not updated for ticker: "
					+ ticker);

		// A trade condition field marks the update as a trade
		if (isTradeData(result))
			return TSQBean.TYPE_TRADE;
		else
			return TSQBean.TYPE_COMPOSITE_QUOTE;
	}

	/**
	 * Treats an update as a trade when either condition tag is present, whatever its value.
	 */
	private boolean isTradeData(HashMap result) {
		if (result.containsKey("2500") || result.containsKey("1021"))
			return true;
		else
			return false;
	}

	/**
	 * Sets the bean's condition code from the update. Tag 1021 takes precedence over 2500, and it
	 * is formatted and gets ",R6" appended when tag 981 or 982 equals "1". When neither tag is
	 * present, the code is left as it was.
	 */
	private void populateTradeCondition(TSQBean tsqBean, HashMap result) {
		String extendedTradeCondition = null;
		String tradeCondition = null;
		String rFactor1 = "";
		String rFactor2 = "";

		// 2500 - Trade Condition
		if (result.containsKey("2500"))
			tradeCondition = (String) result.get("2500");

		// 1021 - EXTENDED TRADE CONDITION
		if (result.containsKey("1021"))
			extendedTradeCondition = (String) result.get("1021");

		// The R factors default to "" so the equalsIgnoreCase checks below cannot hit null.
		if (result.containsKey("981"))
			rFactor1 = (String) result.get("981");

		if (result.containsKey("982"))
			rFactor2 = (String) result.get("982");

		if (extendedTradeCondition == null) {
			if (tradeCondition != null) {
				tsqBean.setTradeQuoteCondCode1(tradeCondition);
			} else {
				Logger.log("This is not a Trade !!");
			}
		} else if (extendedTradeCondition != null) {
			extendedTradeCondition = formatExtendedTradeCondition(extendedTradeCondition);
			// Check if R factor is 1 then ADD R6 to the extended condition in
			// bean
			// attribute for trade condition
			if (rFactor1.equalsIgnoreCase("1")
					|| rFactor2.equalsIgnoreCase("1")) {
				extendedTradeCondition = extendedTradeCondition + COMMA + "R6";
			}
			tsqBean.setTradeQuoteCondCode1(extendedTradeCondition);
		} else
			Logger.log("This is not a Trade !!");

	}

	/**
	 * Left-pads the value with zeros to 8 characters and splits the first six into three two-digit
	 * levels; characters after the sixth are ignored. The output drops "00" levels by the fixed
	 * table below. For example, "10203" pads to "00010203", giving levels 00, 01 and 02, and
	 * returns "00,01,02". An empty value gives "00".
	 */
	private String formatExtendedTradeCondition(String extendedTradeCondition) {
		StringBuffer prefix = new StringBuffer("");
		int length = extendedTradeCondition.length();
		int offset = 8;
		String zeros = "00";

		// For values of 8 or more characters the loop does not run, so the substrings below never
		// go out of range.
		for (int i = 0; i < offset - length; i++) {
			prefix.append("0");
		}

		extendedTradeCondition = prefix.toString() + extendedTradeCondition;

		String level1 = extendedTradeCondition.substring(0, 2);
		String level2 = extendedTradeCondition.substring(2, 4);
		String level3 = extendedTradeCondition.substring(4, 6);

		// A leading "00" always stays, while other zero levels are dropped. The exception is a
		// zero middle level with a non-zero third level after a non-zero first level, which is
		// kept: "05,00,07".
		if (level1.equalsIgnoreCase(zeros) && level2.equalsIgnoreCase(zeros)
				&& level3.equalsIgnoreCase(zeros))
			return "00";
		else if (level1.equalsIgnoreCase(zeros)
				&& level2.equalsIgnoreCase(zeros)
				&& !level3.equalsIgnoreCase(zeros))
			return zeros + COMMA + level3;
		else if (level1.equalsIgnoreCase(zeros)
				&& !level2.equalsIgnoreCase(zeros)
				&& level3.equalsIgnoreCase(zeros))
			return zeros + COMMA + level2;
		else if (level1.equalsIgnoreCase(zeros)
				&& !level2.equalsIgnoreCase(zeros)
				&& !level3.equalsIgnoreCase(zeros))
			return zeros + COMMA + level2 + COMMA + level3;
		else if (!level1.equalsIgnoreCase(zeros)
				&& level2.equalsIgnoreCase(zeros)
				&& level3.equalsIgnoreCase(zeros))
			return level1;
		else if (!level1.equalsIgnoreCase(zeros)
				&& level2.equalsIgnoreCase(zeros)
				&& !level3.equalsIgnoreCase(zeros))
			return level1 + COMMA + zeros + COMMA + level3;
		else if (!level1.equalsIgnoreCase(zeros)
				&& !level2.equalsIgnoreCase(zeros)
				&& level3.equalsIgnoreCase(zeros))
			return level1 + COMMA + level2;
		else if (!level1.equalsIgnoreCase(zeros)
				&& !level2.equalsIgnoreCase(zeros)
				&& !level3.equalsIgnoreCase(zeros))
			return level1 + COMMA + level2 + COMMA + level3;
		else
			return "00";
	}

	/**
	 * Copies the cached trade fields into bean, then sets the condition from this update's map,
	 * then fills the quote fields. If the key is not cached, nothing is copied and no condition is
	 * set.
	 */
	public synchronized void populateTradeMessage(String ticker,
			String exchange, TSQBean bean, HashMap result) {

		TSQBean cacheBean = null;

		String key = "" + ticker + exchange;

		if (cacheMap.containsKey(key)) {
			cacheBean = (TSQBean) cacheMap.get(key);

			try {
				bean.setTradeMarketCenter(cacheBean.getTradeMarketCenter());
			} catch (Exception e) {
				Logger.log("Trade Market Center was invalid in cache.");
			}

			try {
				bean.setTradePrice(cacheBean.getTradePrice());
			} catch (Exception e) {
				Logger.log("Trade Price was invalid in cache.");
			}

			try {
				bean.setTradeSize(cacheBean.getTradeSize());
			} catch (Exception e) {
				Logger.log("Trade Size was invalid in cache.");
			}

			try {
				// The cached condition is copied first so that populateTradeCondition can
				// overwrite it with this update's value.
				bean.setTradeQuoteCondCode1(cacheBean.getTradeQuoteCondCode1());
			} catch (Exception e) {
				Logger.log("Trade Quote Condition was invalid in cache.");
			}

			// 252 - Cancelled Trade
			try {
				bean.setTradeCancelIndicator(cacheBean
						.getTradeCancelIndicator());
			} catch (Exception e) {
				Logger.log("Trade Cancel indicator was invalid in cache.");
			}

			// 250 - Correction Trade
			try {
				bean.setTradeCorrectionIndicator(cacheBean
						.getTradeCorrectionIndicator());
			} catch (Exception e) {
				Logger.log("Trade Correction indicator was invalid in cache.");
			}

			// 5061 - Exchange Sequence
			try {
				bean.setExchangeSequence(cacheBean.getExchangeSequence());
			} catch (Exception e) {
				Logger.log("Exchange sequence was invalid in cache.");
			}
			// After updating cache and populating trade data we will populate
			// trade quote condition code 1
			populateTradeCondition(bean, result);
			// Again look up the cache and populate the data for latest quote
			populateQuoteMessage(ticker, exchange, bean);
		} else {
			Logger.log("Ticker not found in cache, ticker: " + ticker);
		}
	}

	/**
	 * Copies the seven cached quote fields, including the cached market centers, and leaves the
	 * trade fields of bean alone.
	 */
	public synchronized void populateQuoteMessage(String ticker,
			String exchange, TSQBean bean) {

		TSQBean cacheBean = null;

		String key = "" + ticker + exchange;

		if (cacheMap.containsKey(key)) {
			cacheBean = (TSQBean) cacheMap.get(key);
			try {
				bean.setAskPrice(cacheBean.getAskPrice());
			} catch (Exception e) {
				Logger.log("Ask Price was invalid in cache.");
			}
			try {
				bean.setBidPrice(cacheBean.getBidPrice());
			} catch (Exception e) {
				Logger.log("Bid Price was invalid in cache.");
			}
			try {
				bean.setAskMarketCenter(cacheBean.getAskMarketCenter());
			} catch (Exception e) {
				Logger.log("Ask Market Centre was invalid in cache.");
			}
			try {
				bean.setBidMarketCenter(cacheBean.getBidMarketCenter());
			} catch (Exception e) {
				Logger.log("Bid Market Centre was invalid in cache.");
			}
			try {
				bean.setAskSize(cacheBean.getAskSize());
			} catch (Exception e) {
				Logger.log("Ask Size was invalid in cache.");
			}
			try {
				bean.setBidSize(cacheBean.getBidSize());
			} catch (Exception e) {
				Logger.log("Bid Size was invalid in cache.");
			}
			try {
				bean.setVwap(cacheBean.getVwap());
			} catch (Exception e) {
				Logger.log("Vwap was invalid in cache.");
			}

		} else {
			Logger.log("Ticker not found in cache, ticker: " + ticker);
		}
	}

	/**
	 * Unlike populateQuoteMessage, it takes both market centers from the exchange's suffix via
	 * TSQExchanges, lowercased, instead of from the cache. They are set before the cache lookup,
	 * so the bean gets them even when the key is missing.
	 */
	public synchronized void populateRegionalQuoteMessage(String ticker, String exchange,
			TSQBean bean) {
		try {
			String marketCenter = TSQExchanges.getDefaultInstance()
					.getSuffixForSRCID(exchange);
			if (marketCenter == null) {
				Logger.log("Market center was null for " + ticker
						+ " with exchange " + exchange);
				// A single space stands in for the market center when the lookup returns null.
				marketCenter = " ";
			} else {
				marketCenter = marketCenter.toLowerCase();
			}

			bean.setAskMarketCenter(marketCenter);
			bean.setBidMarketCenter(marketCenter);

			TSQBean cacheBean = null;

			String key = "" + ticker + exchange;

			if (cacheMap.containsKey(key)) {
				cacheBean = (TSQBean) cacheMap.get(key);
			} else {
				Logger.log("Ticker not found in cache, ticker: " + ticker);
				return;
			}

			try {
				bean.setAskPrice(cacheBean.getAskPrice());
			} catch (Exception e) {
				Logger.log("Ask Price was invalid in cache.");
			}
			try {
				bean.setBidPrice(cacheBean.getBidPrice());
			} catch (Exception e) {
				Logger.log("Bid Price was invalid in cache.");
			}
			try {
				bean.setAskSize(cacheBean.getAskSize());
			} catch (Exception e) {
				Logger.log("Ask Size was invalid in cache.");
			}
			try {
				bean.setBidSize(cacheBean.getBidSize());
			} catch (Exception e) {
				Logger.log("Bid Size was invalid in cache.");
			}
			try {
				bean.setVwap(cacheBean.getVwap());
			} catch (Exception e) {
				Logger.log("Vwap was invalid in cache.");
			}

		} catch (Exception e) {
			// Any exception that escapes the per-field catches, including one from the suffix
			// lookup, is printed rather than logged or rethrown.
			e.printStackTrace();
		}
	}
}
