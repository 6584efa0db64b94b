/*
 * Builds a message distributor, gives it a handler loaded by class name and the shared TSQ message
 * queue, and starts it on its own thread. It then polls once a second for pending subscriber
 * requests. Each poll takes and clears TSQSubscriptions' pending map under that map's lock. Every
 * requested key that is not ".TIME", not already subscribed and not empty is passed to
 * TSQSubsManager and recorded in the subscriptions map. A setup failure ends the task; a failure
 * inside a poll is printed and polling goes on.
 */
package ntp.tsq.subs;

import com.rentaro.util.Environment;
import com.rentaro.util.Logger;

import java.sql.Timestamp;

import ntp.tsq.TSQSubsManager;
import ntp.tsq.distributor.IDistributionHandler;
import ntp.tsq.distributor.TSQMessageDistributor;
import ntp.tsq.streamer.TSQMessageQueue;

/**
 * Starts the message distributor and then, once a second, subscribes the
 * symbols requested by subscribers that are not yet subscribed.
 */
class SubscriptionUpdater implements Runnable {
    /**
     * Built in run, and it is the Runnable for distributorThread.
     */
    private TSQMessageDistributor distributor = null;

    private Thread distributorThread;

    public void run() {
        try {
            Logger.init();
            Environment.init();

            // construct the message distributor
            this.distributor = new TSQMessageDistributor();

            // setup the message handler for the distributor
            IDistributionHandler messagehandler = null;

            // The name is null at this point, so the default class name below is always the one
            // loaded.
            String messagehandlerClassname = null;
            if (messagehandlerClassname == null) {
                messagehandlerClassname = "ntp.tsq.distributor.TSQJMSMessageProducer";
            }
            // The class needs an accessible no-arg constructor; any reflection error is caught
            // below and ends run before polling starts.
            Class messagehandlerClass = Class.forName(messagehandlerClassname);
            messagehandler = (IDistributionHandler) messagehandlerClass.newInstance();

            // set the message handler
            distributor.setDistributionHandler(messagehandler);

            // set the queue from which the message distributor will draw from
            distributor.setMessageQueue(TSQMessageQueue.getInstance().getmQueue());

            // fire up the distributor thread
            distributorThread = new Thread(distributor);
            distributorThread.start();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        while (true) {
            try {
                try {
                    // One-second polling interval; an interrupt is printed and the poll still
                    // runs.
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The poll is skipped while either static map is unset.
                if (TSQSubscriptions.subscriberMap == null || TSQSubscriptions.subscriptions == null)
                    continue;
                Object[] obs = null;
                // subscribe puts under the same lock, so a request made during the
                // snapshot-and-clear lands either in this snapshot or in the next one.
                synchronized (TSQSubscriptions.subscriberMap) {
                    obs = TSQSubscriptions.subscriberMap.values().toArray();
                    TSQSubscriptions.subscriberMap.clear();
                }

                if (obs == null) {
                    continue;
                }
                for (int i = 0; i < obs.length; i++) {
                    Object[] userSubs = (Object[]) obs[i];

                    if (userSubs != null) {
                        for (int j = 0; j < userSubs.length; j++) {
                            Object key = userSubs[j];
                            // ".TIME" is skipped in any letter case.
                            if (key.toString().equalsIgnoreCase(".TIME")) {
                                continue;
                            }
                            // Already subscribed symbols are skipped, so a key requested by
                            // several subscribers is subscribed once.
                            if (TSQSubscriptions.subscriptions.containsKey(key)) {
                                continue;
                            }
                            String symbolKey = (String) key;
                            Logger.log(new java.sql.Timestamp(System.currentTimeMillis()) + " Subscribing for TSQ "
                                    + symbolKey + " requested from streamer");
                            if (symbolKey != null && symbolKey.length() > 0) {
                                TSQSubsManager.getInstance().subscribeTSQSymbol(symbolKey);
                                // Recording the symbol here makes the check above skip it in later
                                // polls.
                                TSQSubscriptions.getSubscriptions().put(symbolKey, symbolKey);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
