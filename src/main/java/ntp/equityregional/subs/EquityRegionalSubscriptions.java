package ntp.equityregional.subs;

import com.rentaro.util.Logger;

import java.util.concurrent.ConcurrentHashMap;

public class EquityRegionalSubscriptions {
    
	/**
	 * subscriptions holds symbols already passed to the subs manager, with the symbol as both key
	 * and value. subscriberMap holds pending requests per id until SubscriptionUpdater drains
	 * them.
	 */
	protected static ConcurrentHashMap<String, String> subscriptions = new ConcurrentHashMap<String,String>();
    protected static ConcurrentHashMap<String,Object[]> subscriberMap = new ConcurrentHashMap<String, Object[]> ();
	
	private static Thread subRunner;


    /**
     * Loading this class starts the updater thread once. A Logger init failure is ignored.
     */
    static
    {
        // Make sure the Logger is initialized.
    	try
    	{
    		Logger.init();
    	}
    	catch (Exception e)
    	{
    	}
        
        // Load your Runnable subs event-updater and start it.
        subRunner = new Thread(new SubscriptionUpdater());
        subRunner.start();
    }
	
	// An "external" class will call the subscribe() method, and supply a subsId 
	// and a list of instruments (e.g. ticker args) that the current user 
	// wants to subscribe to.
	public static void subscribe(String id, Object[] keys)
	{
	    if (keys == null) return;
	    if (id == null) return;
	    // If that id's earlier keys have not been drained yet, they are replaced. The updater
	    // copies and clears the map under this same lock, so no entry is cleared unread.
	    synchronized (subscriberMap) {
	        subscriberMap.put(id, keys);
	    }
	}
	
	public static boolean isSubscribed(Object key)
	{
	    return subscriptions.containsKey(key);
	}
	
	
	public static ConcurrentHashMap<String, String> getSubscriptions() {
		return subscriptions;
	}

}
