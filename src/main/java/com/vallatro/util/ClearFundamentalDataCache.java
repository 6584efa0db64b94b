/*
 * Clears a remote fundamental data cache on demand. clearCache first initialises the environment,
 * then borrows a FundamentalDataHandler from the object pool, then obtains its remote interface
 * and calls clearCache on it. A failure at any step is printed and rethrown as a plain Exception
 * with a short message.
 */
package com.vallatro.util;

import com.vallatro.ejb.FundamentalData;
import com.vallatro.ejb.FundamentalDataHandler;
import com.rentaro.objectpool.ObjectPoolManager;
import com.rentaro.util.Environment;

public class ClearFundamentalDataCache
{
	private static ClearFundamentalDataCache instance = new ClearFundamentalDataCache();
	private ClearFundamentalDataCache()
	{}
	
	public static ClearFundamentalDataCache getInstance()
	{
		if(instance == null)
		{
			instance = new ClearFundamentalDataCache();
		}
		return instance;
	}
	
	public void clearCache() throws Exception
	{
		System.out.println("CalledClearCache");
		try
		{
			// Environment.init must succeed before the pool lookup, and a failure here stops the
			// method with a generic message.
			Environment.init();
			System.out.println("Environment initialized");
		}
		catch(Exception e1)
		{
			e1.printStackTrace();
			throw new Exception("Environment not initialized");
		}
		ObjectPoolManager opm = ObjectPoolManager.getInstance();
		// The handler is fetched by its pool key with 1000L as the wait argument, and a null
		// result ends the call below.
		FundamentalDataHandler fdh = (FundamentalDataHandler)opm.getObject("FundamentalDataHandler",1000L);
		if(fdh == null)
		{
			System.out.println("Exception in ClearFundamentalDataCache : 'FundamenatalDataHandler is NULL' ");
			throw new Exception("FundamenatalDataHandler is NULL ");
		}
		try {
			if (fdh != null){
				FundamentalData fd = fdh.getRemoteInterface();
				if (fd == null)
				{
					throw new Exception("FundamentalData Remote interface null");
				}
				fd.clearCache();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Failures from the remote lookup or call, including the null-interface case, are
			// rewrapped so that callers see the message prefixed with the class name.
			throw new Exception("Exception in ClearFundamentalDataCache : " + e.getMessage());
		}
	}
}
