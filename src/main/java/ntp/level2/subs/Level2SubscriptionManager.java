/*
 * Collects subscription requests, each an array of keys stored under a subscriber id, for
 * Level2SubscriptionsHandler. A static initializer starts the handler on its own thread when this
 * class is first loaded. The handler drains subscriberMap under the class lock, and tickerCache
 * records the tickers already subscribed.
 */
package ntp.level2.subs;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

public class Level2SubscriptionManager {
	
	private static ConcurrentHashMap<String, Object[]> subscriberMap = new ConcurrentHashMap<String, Object[]>();
	
	/**
	 * Tickers already subscribed. Only the keys matter, each mapped to the shared placeholder,
	 * and entries are never removed.
	 */
	private static ConcurrentHashMap<String, Object> tickerCache = new ConcurrentHashMap<String, Object>();
	
	private static Object placeholder = new Object();
	
	static{
		new Thread(new Level2SubscriptionsHandler()).start();
	}
	
	/**
	 * A later request with the same id replaces one not yet drained. Returns the keys as strings,
	 * or null when id or keys is null, and in that case nothing is stored.
	 */
	public static synchronized ArrayList<String> subscribe(String id ,Object[] keys){
		if(keys!=null && id !=null){
			StringBuilder builder = new StringBuilder();
			ArrayList<String> list = new ArrayList<String>();
			for(int i=0;i<keys.length;i++){
				// A null element throws NullPointerException here, before the map is touched.
				list.add(keys[i].toString());
				builder.append( keys[i]);
				builder.append(", ");
			}
			System.out.println("Tickers: " + builder.toString());
			subscriberMap.put(id,keys);
			return list;
		}else{
			System.out.println("Keys: " + (keys == null ? "null" : String.valueOf(keys.length)) + "   ID = " + id);
		}
		
		return null;
	}
	
	
	public static boolean isAlreadySubscribed(Object key){
		return tickerCache.containsKey(key);
	}
	
	public static void addToTickerCache(String ticker) {
		tickerCache.put(ticker, placeholder);
	}
	
	
	public static boolean isSubscriberMapEmpty(){
		return subscriberMap == null;
	}
	
	public static boolean isTickerMapEmpty(){
		return subscriberMap == null;
	}
	
	public static Object[] getValues(){
		return subscriberMap.values().toArray();
	}
	
	public static void clearSubscriberMap(){
		subscriberMap.clear();
	}
	
	
}
