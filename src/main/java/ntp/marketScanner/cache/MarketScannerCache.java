/*
 * Holds two static ticker-keyed maps, one filled with fundamental rows from the database and one
 * holding entries refreshed from the feed; every instance returns the same two maps.
 */
package ntp.marketScanner.cache;

import com.vallatro.bo.MarketScannerBO;

import java.util.HashMap;

public class MarketScannerCache {
	private static HashMap<String, MarketScannerBO> cacheMap = new HashMap<String, MarketScannerBO>();


	private static HashMap<String, MarketScannerBO> dbCacheMap = new HashMap<String, MarketScannerBO>();

	public HashMap<String, MarketScannerBO> getDbCacheMap()
	{
		return dbCacheMap;
	}

	public HashMap<String, MarketScannerBO> getCacheMap()
	{
		return cacheMap;
	}
}
