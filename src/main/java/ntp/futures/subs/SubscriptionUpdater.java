/*
 * Runs on the thread started by FuturesSubscriptions. It first wires a distributor to the shared
 * futures message queue and starts it on its own thread, then once a second drains pending
 * requests and subscribes each new ticker once. Any setup failure ends the thread before the loop
 * starts.
 */
package ntp.futures.subs;

import com.rentaro.util.Environment;
import com.rentaro.util.Logger;

import java.sql.Timestamp;

import ntp.futures.FuturesSubsManager;
import ntp.futures.distributor.IDistributionHandler;
import ntp.futures.distributor.QTMessageDistributor;
import ntp.futures.streamer.FuturesQTMessageQueue;

class SubscriptionUpdater implements Runnable {

	private QTMessageDistributor distributor = null;

	private Thread distributorThread;

	/**
	 * Request number passed with each subscribe; it is pre-incremented, so the first ticker gets
	 * 1.
	 */
	private int idx = 0;

	@Override
	public void run() {
		try {
			Logger.init();
			Environment.init();
			distributor = new QTMessageDistributor();
			IDistributionHandler messagehandler = null;
			String messagehandlerClassname = null;

			if (messagehandlerClassname == null) {
				messagehandlerClassname = "ntp.futures.distributor.QTJMSMessageProducer";
			}

			// The handler is loaded by name and built with its no-argument constructor. It must
			// implement IDistributionHandler or the cast fails and setup ends.
			Class messagehandlerClass = Class.forName(messagehandlerClassname);
			messagehandler = (IDistributionHandler) messagehandlerClass
					.newInstance();

			distributor.setDistributionHandler(messagehandler);
			distributor.setMessageQueue(FuturesQTMessageQueue.getInstance()
					.getmQueue());
			distributorThread = new Thread(distributor);
			// tell the distributor to start up
			distributorThread.start();

		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		while (true) {
			try {
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (FuturesSubscriptions.subscriberMap == null
						|| FuturesSubscriptions.subscriptions == null) {
					continue;
				}
				Object[] obs = null;

				// Copying and clearing under the same lock as subscribe keeps requests added in
				// between from being lost.
				synchronized (FuturesSubscriptions.subscriberMap) {
					obs = FuturesSubscriptions.subscriberMap.values().toArray();
					FuturesSubscriptions.subscriberMap.clear();
				}
				if (obs == null) {
					continue;
				}

				for (int i = 0; i < obs.length; i++) {
					Object[] userSubs = (Object[]) obs[i];
					if (userSubs != null) {
						for (int j = 0; j < userSubs.length; j++) {
							Object key = userSubs[j];
							// A non-String key throws here, and the outer catch skips the rest of
							// this drained batch, which is already cleared from the map.
							String ticker = (String) key;
							if (ticker != null && !ticker.contains("/")) {
								System.out.println("ENCOUNTERED INCORRECT SYMBOL");
							}
							if (ticker != null && ticker.length() > 0
									&& !FuturesSubscriptions.getSubscriptions()
											.containsKey(ticker)) {
								FuturesSubsManager.getInstance().subscribe(
										ticker, ++idx);
								System.out.println(new Timestamp(System
										.currentTimeMillis())
										+ " Subscription request for: "
										+ ticker);
								// The ticker is recorded only after subscribe returns, so a
								// throwing subscribe leaves it unrecorded and a later request
								// retries it.
								FuturesSubscriptions.getSubscriptions().put(ticker,
										ticker);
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
