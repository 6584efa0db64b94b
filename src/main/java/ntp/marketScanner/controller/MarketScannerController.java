/*
 * Lazily built singleton that wires the scanner together. On first use it loads fundamental data
 * from the database into a new cache, builds the cache manager over that cache and starts the RMI
 * server. After that it forwards each feed message to the manager and hands out the live map.
 */
package ntp.marketScanner.controller;

import QuoddFeed.msg.QuoddMsg;

import com.vallatro.bo.MarketScannerBO;

import java.rmi.RemoteException;
import java.util.HashMap;

import ntp.marketScanner.cache.MarketScannerCache;
import ntp.marketScanner.cache.MarketScannerCacheManager;
import ntp.marketScanner.db.MarketScannerDatabaseManager;
import ntp.marketScanner.rmi.RMIServer;

public class MarketScannerController
{
	/**
	 * volatile lets the double-checked locking in getInstance publish a fully built controller to
	 * other threads.
	 */
	private static volatile MarketScannerController instance = null;

	private MarketScannerCache marketScannerCache = null;

	private MarketScannerCacheManager marketScannerCacheManager = null;

	private MarketScannerController()
	{
		marketScannerCache = new MarketScannerCache();
		new MarketScannerDatabaseManager().retrieveFundamentalData(marketScannerCache);
		marketScannerCacheManager = new MarketScannerCacheManager(marketScannerCache);
		try {
			// A RemoteException is printed, and construction still completes.
			new RMIServer().startRMIServer();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	public static MarketScannerController getInstance()
	{
		if(instance == null)
		{
			synchronized (MarketScannerController.class)
			{
				if(instance == null)
				{
					instance = new MarketScannerController();
				}
			}
		}
		return instance;
	}

	public void updateCache(QuoddMsg msg) throws Exception
	{
		try
		{
			marketScannerCacheManager.updateMarketScannerCache(msg);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			throw e;
		}
	}


	public HashMap<String, MarketScannerBO> getLatestMarketScannerCache()
	{
		return marketScannerCacheManager.retrieveLatestCache();
	}
}
