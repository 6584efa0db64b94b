package ntp.futures.distributor;

import com.vallatro.bean.QTMessageBean;

/**
 * Callback that QTMessageDistributor calls for each bean taken from its queue, on the
 * distributor's own thread.
 */
public interface IDistributionHandler {

	/**
	 * Handles a single message taken from the message queue.
	 * @param bean The message.
	 */
	public void handleMessage(QTMessageBean bean);
	
	
}
