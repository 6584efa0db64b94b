package ntp.options.subs;

import java.util.concurrent.ConcurrentHashMap;

public class MasterOptionSubscriptions {
	
	protected static ConcurrentHashMap<String, String> subscriptions = new ConcurrentHashMap<String, String>();
	protected static ConcurrentHashMap<String, Object[]> subscriberMap = new ConcurrentHashMap<String, Object[]>();
	protected static final String BLANK = "";
	private static Thread subRunner = new Thread(new SubscriptionUpdater(), "MasterOptionSubscriptionsThread");
	
	
	static{
		// Loading this class starts the updater thread, so the first use of any member starts
		// polling.
		subRunner.start();
	}
	
	
	/**
	 * Null id or keys are ignored; a second call with the same id replaces keys the updater has
	 * not drained yet. The put takes the lock the updater holds while it copies and clears the
	 * map, so no request is cleared unread.
	 */
	public static void subscribe(String id, Object[] keys) {
		if(keys == null)    return;
		
		if(id == null)    return;
		
		synchronized(subscriberMap){
			subscriberMap.put(id, keys);
		}
	}
	
	public static boolean isSubscribed(Object key) {
		return subscriptions.containsKey(key);
	}
	
	public static ConcurrentHashMap<String, String> getSubscriptions() {
		return subscriptions;
	}

}
