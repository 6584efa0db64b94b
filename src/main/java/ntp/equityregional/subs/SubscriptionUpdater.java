package ntp.equityregional.subs;

import com.rentaro.util.Environment;
import com.rentaro.util.Logger;

import ntp.equityregional.EquityRegionalSubsManager;
import ntp.equityregional.distributor.IDistributionHandler;
import ntp.equityregional.distributor.QTMessageDistributor;
import ntp.equityregional.streamer.EquityRegionalQTMessageQueue;

// This Runnable is started when the EquityRegionalSubscriptions class is loaded.
// It starts the QTMessageDistributor and passes newly requested tickers
// to the EquityRegionalSubsManager.
class SubscriptionUpdater implements Runnable
{
    
	private QTMessageDistributor distributor = null;
	private Thread distributorThread;
	/**
	 * Increased before each new symbol is subscribed, so every subscribe call gets a different
	 * number, starting at 1.
	 */
	private int idx = 0;
    
    @Override
    public void run()
    {
        try
        {
            // Set up the distributor, and the external publisher.
            // WARNING: different projects will have MessageProducers with different
            // classnames, so make sure you check this.

        	Logger.init();
			Environment.init();
					
            distributor = new QTMessageDistributor();
            IDistributionHandler messagehandler = null;
            String messagehandlerClassname = null;
            if (messagehandlerClassname == null) messagehandlerClassname = "ntp.equityregional.distributor.QTJMSMessageProducer";
            // The handler is loaded by name, so the class must implement IDistributionHandler and
            // have a public no-arg constructor.
            Class messagehandlerClass = Class.forName(messagehandlerClassname);
            messagehandler = (IDistributionHandler)messagehandlerClass.newInstance();
            distributor.setDistributionHandler(messagehandler);
            // The distributor gets the queue object present now. A later setmQueue() does not
            // reach it.
            distributor.setMessageQueue(EquityRegionalQTMessageQueue.getInstance().getmQueue());
            distributorThread = new Thread(distributor);
            distributorThread.start();
        }
        catch (Exception e)
        {
        	// Any setup failure ends this thread, and no subscription requests are ever processed.
        	e.printStackTrace();
            return;
        }
        
        // One pass per second, forever. An exception in a pass is printed and the next pass still
        // runs.
        while (true)
        {
            try
            {
                // Sleep between subscription checks so it won't do it so often.
            	try{
            		Thread.sleep(1000);
            	}
            	catch (Exception e )
        		{
        			e.printStackTrace();
        		}
                if ((EquityRegionalSubscriptions.subscriberMap != null) && (EquityRegionalSubscriptions.subscriptions != null))
                {
                    Object[] obs = null;
                    synchronized (EquityRegionalSubscriptions.subscriberMap)
                    {
                    	// this is a shallow copy, array list of object arrays of subscription bean values 
                        obs = EquityRegionalSubscriptions.subscriberMap.values().toArray();
                        // Clearing right after the copy means each request is handled in one pass
                        // only. Requests are not retried.
                        EquityRegionalSubscriptions.subscriberMap.clear();
                    }
                    if (obs != null)
                    {
                    	Object key;
                    	String symbolKey;
                        for (int ii = 0; ii < obs.length; ++ii)
                        {
                            Object[] userSubs = (Object[])obs[ii];
                            if (userSubs != null)
                            {
                                for (int jj = 0; jj < userSubs.length; ++jj)
                                {
                                  try
                                  {
                                    key = userSubs[jj];
                                    // determines if the individual symbol is already subscribed (for each set of subscription symbols in userSubs).
                                    if (!EquityRegionalSubscriptions.subscriptions.containsKey(key))
                                    {
                                    	// Keys must be Strings. Any other type throws here, and
                                    	// the catch below moves on to the next drained key.
                                    	symbolKey = (String) key;
                                    	Logger.log ("Subscribing for regional ticker "+symbolKey+" requested from streamer");
                                    	
                                    	// An empty or invalid symbol is logged but neither subscribed nor
                                    	// recorded.
                                    	if ((symbolKey != null && symbolKey.length() > 0) && EquityRegionalSubsManager.getInstance().subscribe(symbolKey, ++idx)) {
                                            // Update the group of subscriptions.
                                            EquityRegionalSubscriptions.getSubscriptions().put(symbolKey, symbolKey);
                                    	}
                                        
                                    }
                                  }
                                  catch (Exception e)
                                  {
                                    // One failing key does not drop the other keys drained in this pass.
                                    e.printStackTrace();
                                  }
                                }
                            }
                        }
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    
    }
}
