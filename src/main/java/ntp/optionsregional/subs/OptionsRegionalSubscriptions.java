package ntp.optionsregional.subs;

import com.rentaro.util.Logger;

import java.util.concurrent.ConcurrentHashMap;

public class OptionsRegionalSubscriptions {

	//This is the list all of the actual subscriptions 
	protected static ConcurrentHashMap<String, String> subscriptions = new ConcurrentHashMap();
	
	//This is a map of clients to their individual subscription lists
	protected static ConcurrentHashMap<String, Object[]> subscriberMap = new ConcurrentHashMap();

	
	private static Thread subRunner;
	
	static{
		//need to call init here or you never get log output from these static methods/class
		try {
			Logger.init();
		} catch (Exception e) {
			
		}
		
		//start a thread to run the subscription updater 
		subRunner = new Thread(new SubscriptionUpdater());
		// Loading this class starts the one updater thread, so first use of any static member here
		// begins the polling.
		subRunner.start();
	}
	
	/**
	 * This method is called by the clients to indicate they want
	 * quotes on any of the key parameters given (ticker and region) 
	 * @param id of the client
	 * @param keys array of keys/objects containing the data the client is interested in
	 */
	public static void subscribe( String id, Object[] keys){
		if(keys == null){
			return;
		}
		if(id == null){
			return;
		}
		
		// Replaces any pending list for the same id. The updater takes and clears these lists
		// about once a second, under this same lock, so no list is cleared unread.
		synchronized(subscriberMap) {
			subscriberMap.put(id, keys);
		}
	}
	
	/**
	 * Keys are stored after getUCFormattedTicker, so a raw client ticker such as "ABC.5/X" will
	 * not match.
	 */
	public static boolean isSubscribed( Object key){
		 return subscriptions.containsKey(key);
	}
	
	public static ConcurrentHashMap<String, String> getSubscriptions() {
		return subscriptions;
	}
	
	
}
