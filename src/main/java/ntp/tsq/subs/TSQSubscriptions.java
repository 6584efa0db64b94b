package ntp.tsq.subs;

import com.rentaro.util.Logger;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Manages the TSQ symbol subscriptions.
 */

public class TSQSubscriptions {
    /**
     * The symbols that are currently subscribed
     */
    protected static ConcurrentHashMap<String, String> subscriptions =
        new ConcurrentHashMap<String, String>();
    // collection to hold new subscriptions that need to be initialized

    protected static ConcurrentHashMap<String, Object[]> subscriberMap =
        new ConcurrentHashMap<String, Object[]>();

    private static Thread subRunner;

    // the updater thread is started as soon as the class is loaded
    static {
        try {
            Logger.init();
        } catch (Exception e) { }
        subRunner = new Thread(new SubscriptionUpdater());
        subRunner.start();
    }

    /**
     * Queues the keys requested by a subscriber. No checking is made as to
     * whether or not the keys exist in the current set; the updater thread
     * skips those that are already subscribed.
     *
     */
    public static void subscribe(String id, Object[] keys ) {
        if (keys == null) {
            return;
        }
        if (id == null) {
            return;
        }
        // The updater takes and clears the map under this lock, so no entry put meanwhile is lost.
        synchronized (subscriberMap) {
            subscriberMap.put(id, keys);
        }
    }

    public static boolean isSubscribed(Object key) {
        return (subscriptions.containsKey(key));
    }

    /**
     * Return all the current subscriptions
     *
     */
    public static ConcurrentHashMap<String, String> getSubscriptions() {
        return subscriptions;
    }
}
