/*
 * Collects subscription requests per caller id and, when the class loads, starts a background
 * thread that turns them into feed subscriptions. subscriptions holds the tickers already
 * subscribed.
 */
package ntp.futures.subs;

import com.rentaro.util.Logger;

import java.util.concurrent.ConcurrentHashMap;

public class FuturesSubscriptions {
	protected static ConcurrentHashMap<String, String> subscriptions = new ConcurrentHashMap<String, String>();

	protected static ConcurrentHashMap<String, Object[]> subscriberMap = new ConcurrentHashMap<String, Object[]>();

	static {
		try {
			Logger.init();
		} catch (Exception e) {
		}
	}

	/**
	 * Static blocks run in order, so the logger is initialised before this thread is created and
	 * started.
	 */
	private static Thread subRunner = new Thread(new SubscriptionUpdater());

	static {
		subRunner.start();
	}

	public static void subscribe(String id, Object[] keys) {
		if (keys == null) {
			return;
		}
		if (id == null) {
			return;
		}
		// the updater copies and clears the map under this lock
		synchronized (subscriberMap) {
			// A later call with the same id before the next drain replaces the earlier key array.
			subscriberMap.put(id, keys);
		}
	}

	/**
	 * Returns true only once the updater has processed the key, which can lag a subscribe call by
	 * about a second.
	 */
	public static boolean isSubscribed(Object key) {
		return subscriptions.containsKey(key);
	}

	public static ConcurrentHashMap<String, String> getSubscriptions() {
		return subscriptions;
	}

}
