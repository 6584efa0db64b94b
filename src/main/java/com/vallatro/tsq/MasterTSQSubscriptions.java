package com.vallatro.tsq;

import EDU.oswego.cs.dl.util.concurrent.ConcurrentHashMap;

import java.util.Hashtable;

public class MasterTSQSubscriptions
{
    protected static ConcurrentHashMap subscriptions = new ConcurrentHashMap();
    protected static Hashtable subscriberMap = new Hashtable();

    protected final static String BLANK = "";

    private static Thread subRunner = new Thread(new SubscriptionUpdater());

    /**
     * update the subscription list
     *   
     * @param id key by which this user's subscriptions are mapped
     * @param keys the subscription objects to add
     */
    public static void subscribe(String id, Object[] keys)
    {
        // check args for null - fail silently.
        if (keys==null) return;
        if (id==null) return;

        // Replaces any array stored earlier for this id. isSubscribed reflects the change only
        // after the updater's next rebuild, about a second later.
        subscriberMap.put(id, keys);
    }

    public static boolean isSubscribed(Object key)
    {
        return subscriptions.containsKey(key);
    }

    static
    {
        // Runs on first use of the class, so the rebuild thread exists before any lookup.
        subRunner.start();
    }
}
