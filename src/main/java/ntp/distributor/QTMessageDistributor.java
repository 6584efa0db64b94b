package ntp.distributor;

import com.rentaro.util.Environment;
import com.rentaro.util.Logger;
import com.vallatro.distributor.MM2MessageQueue;

import ntp.bean.QTCPDMessageBean;

/**
 * Runnable that drains a MM2MessageQueue in an endless loop and passes each bean to the handler.
 * The queue and the handler must both be set before run() is called.
 */
public class QTMessageDistributor implements Runnable {

	private IDistributionHandler handler = null;
	private MM2MessageQueue messageQueue;

	public void setMessageQueue(MM2MessageQueue messageQueue) {
		this.messageQueue = messageQueue;
	}

	public MM2MessageQueue getMessageQueue() {
		return messageQueue;
	}

	public void setDistributionHandler(IDistributionHandler handler) {
		this.handler = handler;
	}

	public QTMessageDistributor() {
		try {
			Logger.init();
			Logger.log("QTMessageDistributor constructor.");
		} catch (Exception e) {
			System.out.println("QTMessageDistributor: Unable to initialize Logger class.");
			e.printStackTrace();
			System.exit(0);
		}
		try {
			Environment.init();
		} catch (Exception e) {
			System.out.println("QTMessageDistributor: Unable to initialize Environment class.");
			e.printStackTrace();
			System.exit(0);
		}
	}

	@Override
	public void run() {
		// A null queue ends the process. A null handler makes run() return at once.
		if (messageQueue == null) {
			Logger.log("QTMessageDistributor.run - Message Queue is null.  Needs to be set externally!");
			System.exit(0);
		}
		if (handler == null)
			return;
		long eachruntime = 0;
		while (true) {
			try {
				// Log the queue size at most every 10 seconds
				if ((System.currentTimeMillis() - eachruntime) > 10000) {
					Logger.log("QTMessageDistributor - queue size=" + messageQueue.getSize());
					eachruntime = System.currentTimeMillis();
				}
				// Waits for the pending beans and takes them all; if the handler throws, the rest
				// of that batch is skipped.
				Object[] elements = messageQueue.removeAll();
				for (int i = 0; i < elements.length; i++) {
					handler.handleMessage((QTCPDMessageBean) elements[i]);
					elements[i] = null;
				}
			} catch (Exception error) {
				Logger.log("QTMessageDistributor:run(): " + error.getMessage(), error);
			} catch (Error error) {
				error.printStackTrace();
			}
		}
	}
}
