package ntp.equity.subs;

import ntp.distributor.IDistributionHandler;
import ntp.distributor.QTMessageDistributor;
import ntp.equity.streamer.EquityQTMessageQueue;

/**
 * Starts the distributor that publishes the beans of EquityQTMessageQueue through the handler
 * loaded by name.
 */
class SubscriptionUpdater implements Runnable {
	private QTMessageDistributor distributor = null;
	private Thread distributorThread;

	@Override
	public void run() {
		try {
			distributor = new QTMessageDistributor();
			String messagehandlerClassname = "ntp.distributor.QTJMSMessageProducer";
			// The handler needs a public no-argument constructor.
			Class messagehandlerClass = Class.forName(messagehandlerClassname);
			IDistributionHandler messagehandler = (IDistributionHandler) messagehandlerClass.newInstance();
			distributor.setDistributionHandler(messagehandler);
			distributor.setMessageQueue(EquityQTMessageQueue.getInstance().getmQueue());
			distributorThread = new Thread(distributor);
			distributorThread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
