package ntp.equity.subs;

import ntp.distributor.IDistributionHandler;
import ntp.distributor.QTMessageDistributor;
import ntp.equity.streamer.EquityQTMessageQueue;

import com.vallatro.distributor.MM2MessageQueue;

/**
 * Starts the distributor that publishes the beans of a queue (EquityQTMessageQueue's unless
 * named) through the handler loaded by name.
 */
public class SubscriptionUpdater implements Runnable {
	private QTMessageDistributor distributor = null;
	private Thread distributorThread;
	private final MM2MessageQueue queue;

	SubscriptionUpdater() {
		this(EquityQTMessageQueue.getInstance().getmQueue());
	}

	protected SubscriptionUpdater(MM2MessageQueue queue) {
		this.queue = queue;
	}

	@Override
	public void run() {
		try {
			distributor = new QTMessageDistributor();
			String messagehandlerClassname = "ntp.distributor.QTJMSMessageProducer";
			// The handler needs a public no-argument constructor.
			Class messagehandlerClass = Class.forName(messagehandlerClassname);
			IDistributionHandler messagehandler = (IDistributionHandler) messagehandlerClass.newInstance();
			distributor.setDistributionHandler(messagehandler);
			distributor.setMessageQueue(queue);
			distributorThread = new Thread(distributor);
			distributorThread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
