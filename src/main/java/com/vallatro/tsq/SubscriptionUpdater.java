package com.vallatro.tsq;

import EDU.oswego.cs.dl.util.concurrent.ConcurrentHashMap;

import java.util.Iterator;

class SubscriptionUpdater implements Runnable
{
    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Runnable#run()
     */
    public void run()
    {
        ConcurrentHashMap replacementSubs = new ConcurrentHashMap();
        Iterator it;
        Object[] userSubs;

        // Runs forever, rebuilding the whole subscription set once per second. A key disappears
        // when no user's array holds it. The new map is filled completely before it is assigned,
        // so lookups use either the previous set or the finished new one.
        while (true)
        {
            try
            {
                // take it easy
                try
                {
                    Thread.sleep(1000);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                // start a fresh replacement map; the previous one is now the live subscription map
                replacementSubs = new ConcurrentHashMap();

                // shouldn't happen except at program start
                if (MasterTSQSubscriptions.subscriberMap == null)
                    continue;
                if (MasterTSQSubscriptions.subscriptions == null)
                    continue;

                // go through entries and copy into new replacement map
                // This consolidation eliminates duplicate entries for any subscriptions
                // that may exist between multiple users.
                for (it = MasterTSQSubscriptions.subscriberMap.values().iterator(); it.hasNext();)
                {
                    // Entries are the arrays stored by subscribe. A key shared by several users is
                    // stored once, with BLANK as its value.
                    userSubs = (Object[]) it.next();
                    // if no object, then no sub for user
                    if (userSubs == null)
                        continue;
                    // zero length is no sub for user
                    if (userSubs.length == 0)
                        continue;

                    // transfer all users subs to replacement map
                    for (int i = 0; i < userSubs.length; i++)
                        replacementSubs.put(userSubs[i], MasterTSQSubscriptions.BLANK);
                }

                // update final list
                MasterTSQSubscriptions.subscriptions = replacementSubs;
            }
            catch (Exception e)
            {
                // A failed pass is printed and the loop carries on, so the thread keeps running.
                e.printStackTrace();
            }
        }
    }
}
