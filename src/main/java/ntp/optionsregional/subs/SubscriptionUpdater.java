package ntp.optionsregional.subs;

import com.rentaro.util.Environment;
import com.rentaro.util.Logger;

import ntp.optionsregional.OptionsRegionalSubsManager;
import ntp.optionsregional.distributor.IDistributionHandler;
import ntp.optionsregional.distributor.QTMessageDistributor;
import ntp.optionsregional.streamer.OptionsRegionalQTMessageQueue;
import ntp.optionsregional.util.OptionsRegionalUtility;

/**
 * This is responsible for running the thread that handles the distribution of market data.   
 *
 */
class SubscriptionUpdater implements Runnable {

	private QTMessageDistributor distributor = null;	
	private Thread distributorThread;
	private int idx = 0;

	/**
	 * Sets up the distributor thread once, then loops forever, turning pending client requests
	 * into gateway subscriptions about once a second. If setup fails, the thread ends and no
	 * requests are ever handled.
	 */
	@Override
	public void run() {

		try {

			Logger.init();
			Environment.init();
			
		   //create the distributor thread 			
			distributor = new QTMessageDistributor();
			IDistributionHandler messagehandler = null;
			//get the type of message handler for the distributor
			String messagehandlerClassname = null;
			if(messagehandlerClassname == null){
				messagehandlerClassname = "ntp.optionsregional.distributor.QTJMSMessageProducer";
			}
			// The handler is loaded by name, so it must implement IDistributionHandler and have a
			// no-arg constructor.
			Class messagehandlerClass = Class.forName(messagehandlerClassname);
			messagehandler = (IDistributionHandler)messagehandlerClass.newInstance();
			
			distributor.setDistributionHandler(messagehandler); 
			//add the reference to the queue
			distributor.setMessageQueue(OptionsRegionalQTMessageQueue.getInstance().getmQueue());
			distributorThread = new Thread(distributor);
			distributorThread.start();
			
		}		
		catch(Exception e) {
			e.printStackTrace();
			return;
		}

		while (true) {		
			try {				
				try { Thread.sleep(1000); } catch(Exception e){e.printStackTrace();}
	
				// if we don't have a map or subs yet we will check back again later. 
				if (OptionsRegionalSubscriptions.subscriberMap == null ||
						OptionsRegionalSubscriptions.subscriptions == null ) {
					continue;
				}
				
				Object[] obs = null;
				// Values are copied and the map emptied under one lock, so each pending list is
				// taken in exactly one pass.
				synchronized(OptionsRegionalSubscriptions.subscriberMap) {
					//get the list of admin clients and their subscriptions
					obs = OptionsRegionalSubscriptions.subscriberMap.values().toArray();
					OptionsRegionalSubscriptions.subscriberMap.clear();
				}
				if ( obs == null ) {
					continue;
				}
										
				for (int i=0; i<obs.length; i++) {

					//get the list of subscriptions for this admin client
					Object[] userSubs = (Object[])obs[i];

					
					//make sure the user has subscriptions for any tickers
					if (userSubs != null) { 
	
						//loop through all of the this users subscription requests
						for (int j=0; j<userSubs.length; j++) {
							
							// Keys must be Strings. Any other type throws, and the catch below
							// drops the rest of this batch.
							Object key = userSubs[j];
							String ticker = (String) key;
							// Formatting comes before the duplicate check, so "ABC.5/X" and
							// "ABC.50/X" share one subscription.
							ticker = OptionsRegionalUtility.getUCFormattedTicker(ticker);
							if(!(ticker.contains("/"))){
								System.out.println("ENCOUNTERED INCORRECT SYMBOL");
							}
							Logger.log("Subscribing for regional ticker "+ticker+" requested from streamer");
							
							//subscribe only to tickers not already subscribed
							 if (ticker != null && ticker.length()>0 && !OptionsRegionalSubscriptions.getSubscriptions().containsKey(ticker)){
								
								 //make another subscription request from the GW for this ticker
									OptionsRegionalSubsManager.getInstance().subscribe(ticker, ++idx);
								
								System.out.println("Subscription request for: "+ticker); 
								 OptionsRegionalSubscriptions.getSubscriptions().put(ticker, ticker);  
							}
						}
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
}
