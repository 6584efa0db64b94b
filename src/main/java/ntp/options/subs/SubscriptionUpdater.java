/*
 * Runnable that MasterOptionSubscriptions starts on its own thread when that class loads. It first
 * builds a QTMessageDistributor with a handler class loaded by reflection, gives it the shared
 * OptionsQTMessageQueue queue and starts it on a second thread; if any of this throws, run returns
 * and no polling takes place. It then wakes once a second, takes and clears all pending requests
 * from subscriberMap under that map's lock, and subscribes each ticker not yet in subscriptions
 * through OptionsSubscriptionManager, then records it there so later requests for it are skipped.
 */
package ntp.options.subs;

import ntp.distributor.IDistributionHandler;
import ntp.distributor.QTMessageDistributor;
import ntp.logger.NTPLogger;
import ntp.options.OptionsSubscriptionManager;
import ntp.options.streamer.OptionsQTMessageQueue;

class SubscriptionUpdater implements Runnable{
	private QTMessageDistributor distributor = null;
	private Thread distributorThread;

	@Override
	public void run() {
		try {
			distributor = new QTMessageDistributor();
			IDistributionHandler messagehandler = null;
			String messagehandlerClassname = null;
			// The name starts null here, so the JMS producer class named below is the handler that
			// gets loaded.
			if (messagehandlerClassname == null)
				messagehandlerClassname = "ntp.distributor.QTJMSMessageProducer";

			Class messagehandlerClass = Class.forName(messagehandlerClassname);
			messagehandler = (IDistributionHandler) messagehandlerClass
					.newInstance();
			distributor.setDistributionHandler(messagehandler);
			
			distributor.setMessageQueue(OptionsQTMessageQueue.getInstance() .getmQueue());
			distributorThread = new Thread(distributor);
			distributorThread.start();
			
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		
		while(true){
			try {
				try {
					Thread.sleep(1000L);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if(MasterOptionSubscriptions.subscriberMap == null ||
						MasterOptionSubscriptions.subscriptions == null) {
					continue;
				}
				
				Object obs[] = null;
				synchronized(MasterOptionSubscriptions.subscriberMap){
					// Copying and clearing under the same lock that subscribe uses for its put
					// means a request cannot land between the copy and the clear and be lost.
					obs = MasterOptionSubscriptions.subscriberMap.values().toArray();
					MasterOptionSubscriptions.subscriberMap.clear();
				}
				
				if(obs == null)   continue;
				
				for (int i = 0; i < obs.length; i++){
					Object userSubs[] = (Object[])obs[i];
					
					if(userSubs != null){
						for(int j = 0; j < userSubs.length; j++){
							Object key = userSubs[j];
							
							// A key that is not a String throws here; the outer catch logs it and
							// the loop goes on, but the rest of this batch is gone because the map
							// was already cleared.
							String csTicker = (String)key;

							if (csTicker != null && !MasterOptionSubscriptions.isSubscribed(csTicker)) {
								NTPLogger.info("Subscribing for symbol from streamer : " + csTicker); 
								if(csTicker == null || csTicker.length() <= 0) continue;
								
								OptionsSubscriptionManager.getInstance().subscribe(csTicker);
								
								// Only this thread adds entries, so recording the ticker after a
								// successful subscribe makes each ticker go to the manager at most
								// once.
								MasterOptionSubscriptions.getSubscriptions().put(csTicker, csTicker);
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
