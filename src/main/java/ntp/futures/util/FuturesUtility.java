/*
 * Holds the in-memory futures reference data and answers lookups on it. The eager singleton's
 * constructor reads a classpath resource into the exchange list and the root-to-spot lookup.
 * FuturesTickersRetriever then fills the base-symbol and description maps through the synchronized
 * store methods, and the synchronized getters return sorted copies of those contracts, either by
 * root or by a case-insensitive description match with paging. The spot symbol map is loaded from
 * a properties file on demand, and the all-future-symbol map stays null until
 * SpotDataFuturesUtility sets it.
 */
package ntp.futures.util;

import com.vallatro.bean.StockOptionBean;
import com.vallatro.bean.StockProfileBean;
import com.rentaro.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import ntp.util.CPDProperty;

public class FuturesUtility {

	private static volatile FuturesUtility instance = new FuturesUtility();
	/**
	 * The constructor fills this once, with one bean per accepted line of the exchange resource,
	 * in file order.
	 */
	private Vector<StockProfileBean> futureExchangeList = new Vector<StockProfileBean>();
	/**
	 * Maps a spot symbol to its list of symbols as read from the spot file; updateSpotSymbolMap
	 * and setSpotSymbolMap replace it wholesale.
	 */
	private HashMap<String, ArrayList<String>> spotSymbolMap = new HashMap<String, ArrayList<String>>();

	// this map needs to be thread safe because UI can be accessing it while
	// updates are happening; its inner maps are read and written only under this object's lock.
	private ConcurrentHashMap<String, HashMap<String, StockOptionBean>> baseSymbolMap = new ConcurrentHashMap<String, HashMap<String, StockOptionBean>>();
	/**
	 * Maps an instrument name (the description text before its first comma) to a map from full
	 * description to contract.
	 */
	private ConcurrentHashMap<String, HashMap<String, StockOptionBean>> descSymbolMap = new ConcurrentHashMap<String, HashMap<String, StockOptionBean>>();
	private HashMap<String, ArrayList<String>> allFutureSymbolMap = null;
	/**
	 * Keys are the root plus ".FT" and values are the spot symbol. Roots whose spot field is
	 * "UNKNOWN" get no entry, so getFutureSpotSymbol returns null for them.
	 */
	private HashMap<String, String> futureSpotSymbolLookupMap = new HashMap<String, String>();
	private final String UNKNOWN_SPOT_SYMBOL = "UNKNOWN";

	public void setFutureSymbolMap(HashMap<String, ArrayList<String>> allSymbolMap) {
		allFutureSymbolMap = allSymbolMap;
	}

	public HashMap<String, ArrayList<String>> getFutureSymbolMap() {
		return allFutureSymbolMap;
	}

	private FuturesUtility() {

		loadingFutureAndExchangeCodeMap();
	}

	public static FuturesUtility getInstance() {

		return instance;
	}

	public HashMap<String, ArrayList<String>> getSpotSymbolMap() {
		return spotSymbolMap;
	}

	public void setSpotSymbolMap(HashMap<String, ArrayList<String>> symbolMap) {
		spotSymbolMap = symbolMap;
	}

	// Replaces the spot symbol map with a fresh one loaded from file.
	public void updateSpotSymbolMap() {
		// The new map is assigned before loading, so keys removed from the file disappear, whereas
		// calling initializeSpotSymbolMapFromFile alone only adds and overwrites keys.
		spotSymbolMap = new HashMap<String, ArrayList<String>>();
		initializeSpotSymbolMapFromFile();
	}

	public void initializeSpotSymbolMapFromFile() {
		try {
			String spotFileName = "/usr/jboss-6.0.0/properties/futureSpotSymbol.txt";

			try {
				// requireNonNull turns an absent property into an exception, so the default path
				// is used in that case too.
				spotFileName = Objects.requireNonNull(CPDProperty.getInstance().getProperty("SPOT_FILE_PATH"));
			} catch (Exception e) {
				System.out.println(new Timestamp(System.currentTimeMillis()) + " Cannot find SPOT_FILE_PATH in cpd.properties");
				spotFileName = "/usr/jboss-6.0.0/properties/futureSpotSymbol.txt";
			}

			File spotFile = new File(spotFileName);

			// A missing file returns without touching the map, which after updateSpotSymbolMap
			// leaves it empty.
			if (!spotFile.exists()) {
				System.out.println(new Timestamp(System.currentTimeMillis()) + " Exception - file " + spotFileName + " not found");
				return;
			}

			Properties p = new Properties();
			try (FileInputStream in = new FileInputStream(spotFile)) {
				p.load(in);
			}
			Enumeration iter = p.keys();
			String storedSpotSymbol;

			while (iter.hasMoreElements()) {

				storedSpotSymbol = (String) iter.nextElement();
				String value = p.getProperty(storedSpotSymbol);
				ArrayList<String> symbols = new ArrayList<String>();
				// StringTokenizer drops empty tokens, so the trailing comma that
				// SpotDataUtility.writeToFile writes is harmless. For example, "A=x,y," gives [x,
				// y] and "A=" gives an empty list.
				StringTokenizer token = new StringTokenizer(value, ",", false);

				while (token.hasMoreTokens()) {

					symbols.add(token.nextToken());
				}

				spotSymbolMap.put(storedSpotSymbol, symbols);
			}

			System.out.println(new Timestamp(System.currentTimeMillis()) + " Loaded spot symbol map: " + spotSymbolMap);

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	public synchronized void storeMappingByDescription(StockOptionBean sob, String desc) {
		try {
			String instrName = null;
			if (desc.equals("") || desc == null) {
				return;
			}
			// get the instrument name from description; parse until first
			// occurrence of ","
			int comma = desc.indexOf(',');
			// A comma at index 0 does not split, so the whole description becomes the group key;
			// for example, "Corn, Mar" groups under "Corn".
			if (comma > 0) {
				instrName = desc.substring(0, comma);
			} else {
				instrName = desc;
			}

			// Within a group, contracts with the same full description replace each other.
			HashMap<String, StockOptionBean> temp = descSymbolMap.get(instrName);
			if (temp == null) {
				temp = new HashMap<String, StockOptionBean>();
				temp.put(desc, sob);
				descSymbolMap.put(instrName, temp);
			} else {
				temp.put(desc, sob);

			}

		} catch (Exception e) {

		}

	}

	/*
	 * This method populates the map. it maps the base symbol with another map
	 * the latter map maps the ticker symbol of the contract with the contract
	 * itself.
	 */
	public synchronized void storeMappingByBaseSymbol(StockOptionBean sob, String underlyingTicker, String ticker) {
		// The lock covers the read-then-create step, so two contracts of a new root cannot each
		// create their own inner map.
		HashMap<String, StockOptionBean> temp = baseSymbolMap.get(underlyingTicker);

		if (temp == null) {

			temp = new HashMap<String, StockOptionBean>();
			temp.put(ticker, sob);
			baseSymbolMap.put(underlyingTicker, temp);
		} else {
			temp.put(ticker, sob);
		}
	}

	public synchronized ArrayList<StockOptionBean> getFutureChainByBaseSymbol(String underlyingTicker) {

		HashMap<String, StockOptionBean> map = null;
		ArrayList<StockOptionBean> results = new ArrayList<StockOptionBean>();

		try {
			Logger.log("In future chain for symbol " + underlyingTicker);
			// A null or blank root returns null. An unknown root leaves map null, so the addAll
			// below throws, the catch logs it and the empty list is returned.
			if (underlyingTicker == null || "".equals(underlyingTicker.trim())) {
				return null;
			} else {
				map = baseSymbolMap.get(underlyingTicker);
			}
			// The contracts are copied into a new list, so sorting never reorders the stored map,
			// though the beans themselves are shared.
			results.addAll(map.values());

			if (results != null) {

				Collections.sort(results, new NewFutureDataComparator());
			}

			return results;
		} catch (Exception e) {
			Logger.log("exception occured getting future chain by base symbol with symbol  " + underlyingTicker + e.getMessage());
		}
		return results;
	}

	public synchronized ArrayList<StockOptionBean> getFutureChainByDescription(String description, int pagingIndex,
			boolean isFilterOn) {

		HashMap<String, StockOptionBean> map = null;
		ArrayList<StockOptionBean> results = new ArrayList<StockOptionBean>();

		try {
			Logger.log("In future chain for description " + description);
			map = new HashMap<String, StockOptionBean>();

			// Fewer than two characters returns null, and a null description throws here so the
			// catch returns the empty list.
			if (description.length() < 2) {
				return null;
			}
			if (description == null || "".equals(description.trim())) {
				return null;
			} else {
				Iterator<String> it = descSymbolMap.keySet().iterator();
				while (it.hasNext()) {

					String key = it.next();
					String newKey = key.toUpperCase();
					description = description.toUpperCase();
					// Matching is case-insensitive and checks only the group key, so "corn"
					// matches group "Corn". The contracts of all matching groups are merged, keyed
					// by full description.
					int index = newKey.indexOf(description);
					if (index >= 0) {

						HashMap<String, StockOptionBean> temp = descSymbolMap.get(key);
						map.putAll(temp);
					}

				}
			}
			ArrayList<StockOptionBean> tempList = new ArrayList<StockOptionBean>();
			tempList.addAll(map.values());

			if (tempList != null) {

				Collections.sort(tempList, new NewFutureDataComparator());
			}
			// Page 0 takes indices 0 through 100 (101 items) and page 1 starts at index 100. A
			// start past the list size makes subList throw, and the catch turns that into an empty
			// result.
			int startIndex = pagingIndex * 100;
			int endIndex = (pagingIndex + 1) * 100 + 1;

			if (isFilterOn) {

				// Filtering runs after sorting and before paging, so page indexes count only the
				// contracts that are kept.
				tempList = filterElectronicContracts(tempList);
				int size = tempList.size();
				if (endIndex > size) {
					results.addAll(tempList.subList(startIndex, size));
				} else {
					results.addAll(tempList.subList(startIndex, endIndex));
				}

			} else {

				int size = tempList.size();

				if (endIndex > size) {
					results.addAll(tempList.subList(startIndex, size));
				} else {
					results.addAll(tempList.subList(startIndex, endIndex));
				}
			}

			return results;
		} catch (Exception e) {
			Logger.log("exception occured getting future chain by description with desc " + description
					+ e.getMessage());
		}
		return results;
	}

	/**
	 * Keeps, in their order, only the contracts whose ticker ends in neither ".C" nor ".P".
	 */
	private ArrayList<StockOptionBean> filterElectronicContracts(ArrayList<StockOptionBean> list) {

		ArrayList<StockOptionBean> temp = new ArrayList<StockOptionBean>();
		for (int i = 0; i < list.size(); i++) {

			StockOptionBean sob = list.get(i);
			String ticker = sob.getTicker();

			if (ticker.endsWith(".C") || ticker.endsWith(".P")) {

			} else {

				temp.add(sob);
			}
		}

		return temp;
	}

	public Calendar getExpirationDate(long expireMDY) {

		Calendar expirationDate = Calendar.getInstance();

		// Digits are read as month (first two), day (next two) and year (the rest); seven digits
		// (MDDYYYY, January to September) get back their leading zero. Fewer than six digits
		// returns null.
		String expiryDate = expireMDY + "";

		if (expiryDate == null || expiryDate.length() < 6) {
			System.out.println(new Timestamp(System.currentTimeMillis()) + " Expiry Date is NULL or Length is insufficient - " + expiryDate);
			return null;
		}
		// For example, 3152025 becomes "03152025", giving month 3 (set as 2 because Calendar
		// months start at 0), day 15 and year 2025. Likewise 12152025 reads as December 15, 2025.
		if (expiryDate.length() == 7)
			expiryDate = "0" + expiryDate;
		expirationDate.set(Calendar.DAY_OF_MONTH, Integer.parseInt(expiryDate.substring(2, 4)));
		expirationDate.set(Calendar.MONTH, (Integer.parseInt(expiryDate.substring(0, 2)) - 1));
		expirationDate.set(Calendar.YEAR, Integer.parseInt(expiryDate.substring(4)));
		// The time of day is fixed at 23:59:00.000.
		expirationDate.set(Calendar.HOUR_OF_DAY, 23);
		expirationDate.set(Calendar.MINUTE, 59);
		expirationDate.set(Calendar.SECOND, 0);
		expirationDate.set(Calendar.MILLISECOND, 0);
		expirationDate.setTimeZone(TimeZone.getTimeZone("GMT"));

		return expirationDate;
	}

	/**
	 * Orders contracts by year, then by month letter, then by type suffix. The part from the last
	 * '.' on, for example ".C", is set aside as the type, and the last three characters of the
	 * rest are read as a month letter plus a two-character year.
	 */
	private class NewFutureDataComparator implements Comparator<StockOptionBean> {

		@Override
		public int compare(StockOptionBean bean1, StockOptionBean bean2) {
			String ticker1 = bean1.getTicker();
			String ticker2 = bean2.getTicker();
			String type1 = "";
			if (ticker1.indexOf('.') != -1)
				type1 = ticker1.substring(ticker1.lastIndexOf('.'));
			String type2 = "";
			if (ticker2.indexOf('.') != -1)
				type2 = ticker2.substring(ticker2.lastIndexOf('.'));
			if (ticker1.indexOf('.') != -1) {
				ticker1 = ticker1.substring(0, ticker1.lastIndexOf('.'));
			}
			if (ticker2.indexOf('.') != -1) {
				ticker2 = ticker2.substring(0, ticker2.lastIndexOf('.'));
			}

			// last three characters: month code followed by the year
			String contract1 = ticker1.substring(ticker1.length() - 3);
			// A stripped ticker shorter than three characters throws
			// StringIndexOutOfBoundsException, which leaves Collections.sort and reaches the
			// calling getter's catch.
			String contract2 = ticker2.substring(ticker2.length() - 3);

			char month1 = contract1.charAt(0);
			char month2 = contract2.charAt(0);

			String year1 = contract1.substring(1);
			String year2 = contract2.substring(1);

			// Years compare as strings and months compare as letters. For example, "/ESH26" sorts
			// after "/ESZ25" because "26" is greater than "25".
			int value = year1.compareTo(year2);

			if (value != 0) {
				return value;
			} else {
				if (month1 > month2) {
					return 1;
				} else if (month1 < month2) {
					return -1;
				} else {
					// With equal year and month, a ticker with no suffix sorts after one with a
					// suffix, and one with ".C" before the others; two of the same kind are equal.
					if (type1.indexOf('.') == -1) {
						return type2.indexOf('.') == -1 ? 0 : 1;

					} else if (type1.indexOf(".C") != -1) {
						return type2.indexOf(".C") != -1 ? 0 : -1;
					} else {

						return type2.indexOf('.') == -1 ? -1 : type2.indexOf(".C") != -1 ? 1 : 0;
					}
				}
			}

		}

	}

	public Vector<StockProfileBean> getFutureExchangeList() {
		return futureExchangeList;
	}

	public String getFutureSpotSymbol(String baseSymbol) {
		// Keys carry the ".FT" suffix, so callers pass the root plus ".FT", and a bare root finds
		// nothing.
		return futureSpotSymbolLookupMap.get(baseSymbol);
	}

	/*
	 * loading FutureRoomSymbol property file to read different root symbol,
	 * description , and exchange code
	 */
	private void loadingFutureAndExchangeCodeMap() {
		InputStream is = null;
		InputStreamReader isr = null;
		BufferedReader brdr = null;
		String indata = null;

		try {

			StockProfileBean spbean = null;

			is = getClass().getResourceAsStream("/quodd.future.exchange.properties");
			isr = new InputStreamReader(is);
			brdr = new BufferedReader(isr);

			StringTokenizer str = null;
			String spotSymbol = null;

			Logger.log("Loading future room symbol: ");
			while ((indata = brdr.readLine()) != null) {

				// StringTokenizer treats each '|' as a delimiter and skips empty fields, so "||"
				// and "|" split alike. The fields are description, exchange, root, top flag ("Y"
				// means true) and spot symbol, and any extra fields are ignored.
				str = new StringTokenizer(indata, "||");
				if (str.countTokens() < 5) {
					// lines with fewer than five fields are skipped
				} else {

					spbean = new StockProfileBean();
					spbean.setSecurityDesc(str.nextToken());
					spbean.setExchange(str.nextToken());
					spbean.setUnderlyingStockTicker(str.nextToken().trim());
					spbean.setTopSecurityFlag("Y".equals(str.nextToken()));
					spotSymbol = str.nextToken();

					Logger.log("root Symbol=" + spbean.getUnderlyingStockTicker() + " desc=" + spbean.getSecurityDesc()
							+ " top Security Flag=" + spbean.isTopSecurityFlag());

					if (!(UNKNOWN_SPOT_SYMBOL.equals(spotSymbol)) && spotSymbol != null) {

						// The lookup key gets the ".FT" suffix, which matches the key
						// SpotDataFuturesUtility builds.
						futureSpotSymbolLookupMap.put((spbean.getUnderlyingStockTicker() + ".FT"), spotSymbol);
					}
					futureExchangeList.addElement(spbean);
				}

			}

		} catch (Exception e) {
			Logger.trace(2, "Unable to read the quodd.future.properties.  Make sure it exists in your CLASSPATH: ",
					e);
			e.printStackTrace();
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception ie) {
			}
		}

	}

}
