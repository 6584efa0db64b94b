package ntp.options.cache;

import com.vallatro.bean.InterestRateBean;
import com.vallatro.bean.StockOptionBean;

import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Option Chain Cache. New symbols may be added into the cache and retrieval
 * will be done via underlying symbol.
 * 
 *
 */

public final class OptionChainMemoryDB {

	private static OptionChainMemoryDB optionDB = new OptionChainMemoryDB();

	/**
	 * Maps each underlying ticker to its option ticker and bean pairs.
	 */
	private static ConcurrentHashMap<String, ConcurrentHashMap<String, StockOptionBean>> mMap = new ConcurrentHashMap<String, ConcurrentHashMap<String, StockOptionBean>>();

	/**
	 * Maps each option ticker to its bean. It also holds fundamentals stored by
	 * addStockFundamentalData.
	 */
	private static ConcurrentHashMap<String, StockOptionBean> mMapByOption = new ConcurrentHashMap<String, StockOptionBean>();

	/**
	 * Maps each underlying ticker to expiration date string and bean pairs. Only the last bean
	 * added for a date is kept.
	 */
	private static ConcurrentHashMap<String, ConcurrentHashMap<String, StockOptionBean>> mExpirationDateHash = new ConcurrentHashMap<String, ConcurrentHashMap<String, StockOptionBean>>();

	/**
	 * This is static, so it is shared however the instance is reached.
	 */
	private static InterestRateBean interestRate;

	private OptionChainMemoryDB() {
	}

	public static synchronized OptionChainMemoryDB getInstance() {
		return optionDB;
	}

	public InterestRateBean getInterestRate() {
		return interestRate;
	}

	public void setInterestRateBean(InterestRateBean _interestRate) {
		interestRate = _interestRate;
	}

	/**
	 * This method retrieves the option chain for a given stock
	 * 
	 * @param underlyingTicker
	 *            The stock symbol
	 * @return OptionChain of symbols
	 */
	public HashMap<String, StockOptionBean> getOptionChain(
			String underlyingTicker) {

		if (underlyingTicker == null) {
			return null;
		}

		ConcurrentHashMap<String, StockOptionBean> conMap = mMap
				.get(underlyingTicker);

		if (conMap == null) {
			return null;
		}
		// The copy lets callers change the map without changing the cache; the beans themselves
		// are shared.
		HashMap<String, StockOptionBean> map = new HashMap<String, StockOptionBean>();
		// shallow copy
		map.putAll(conMap);
		return map;
	}

	/**
	 * This method adds options to the cache. (Option, Expiration) The
	 * underlying ticker is used for both parts.
	 * 
	 * @param optionbean
	 *            option contract to cache
	 */
	public void add(StockOptionBean optionbean) {
		ConcurrentHashMap<String, StockOptionBean> tempMap = mMap.get(optionbean
				.getUnderlyingStockTicker());
		// The inner map is created for the first option of an underlying and stored back by the
		// put below.
		if (tempMap == null) {
			tempMap = new ConcurrentHashMap<String, StockOptionBean>();
		}
		tempMap.put(optionbean.getTicker(), optionbean);
		mMap.put(optionbean.getUnderlyingStockTicker(), tempMap);
		// The same bean is indexed by option ticker, so getFundamentalBean finds chain contracts
		// without a network request.
		mMapByOption.put(optionbean.getTicker(), optionbean);

		ConcurrentHashMap<String, StockOptionBean> tempExpireMap = mExpirationDateHash
				.get(optionbean.getUnderlyingStockTicker());
		if (tempExpireMap == null) {
			tempExpireMap = new ConcurrentHashMap<String, StockOptionBean>();
		}
		tempExpireMap.put(getCalendarAsString(optionbean.getExpirationDate()),
				optionbean);
		mExpirationDateHash.put(optionbean.getUnderlyingStockTicker(),
				tempExpireMap);
	}

	/**
	 * This method fetches cached fundamental data
	 * 
	 * @param optionTicker
	 *            option symbol
	 * @return Fundamental bean or null
	 */
	public StockOptionBean getFundamentalBean(String optionTicker) {
		// Returns null for an unknown ticker. containsKey would throw on a null ticker.
		if (mMapByOption != null && mMapByOption.containsKey(optionTicker)) {
			return mMapByOption.get(optionTicker);
		}

		return null;
	}

	/**
	 * This method caches fundamental data for an option symbol
	 * 
	 * @param ticker
	 *            option symbol
	 * @param bean
	 *            fundamental data
	 */
	public void addStockFundamentalData(String ticker, StockOptionBean bean) {
		// Replaces any bean stored by add for this option ticker. The chain by underlying is not
		// changed.
		mMapByOption.put(ticker, bean);
	}

	/**
	 * This method retrieves the expiration chain
	 * 
	 * @param underlyingTicker
	 *            stock symbol
	 * @return all stock options - expiration date, option pair
	 */
	public HashMap<String, StockOptionBean> getExpirationChain(
			String underlyingTicker) {

		if (underlyingTicker == null) {
			return null;
		}

		ConcurrentHashMap<String, StockOptionBean> conMap = mExpirationDateHash
				.get(underlyingTicker);

		if (conMap == null) {
			return null;
		}

		HashMap<String, StockOptionBean> results = new HashMap<String, StockOptionBean>();

		results.putAll(conMap);
		return results;
	}

	/**
	 * This is a utility method to format an expiration date
	 * 
	 * @param inputCal
	 *            expiration date
	 * @return date as year-month-day, or null
	 */
	private String getCalendarAsString(Calendar inputCal) {
		if (inputCal == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		sb.append(inputCal.get(Calendar.YEAR));
		sb.append("-");
		// Calendar.MONTH counts from 0, so the 1 is added; 2 becomes "3". No zero padding is
		// added.
		sb.append(inputCal.get(Calendar.MONTH) + 1);
		sb.append("-");
		sb.append(inputCal.get(Calendar.DAY_OF_MONTH));

		return sb.toString();
	}

}
