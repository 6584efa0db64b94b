package ntp.futures.distributor;

import com.vallatro.bean.QTMessageBean;

/**
 * The futures CPD's handler: publishes each bean on the JMS topic as the producer of
 * ntp.distributor does (Environment JMS_*).
 */
public class QTJMSMessageProducer extends ntp.distributor.QTJMSMessageProducer implements IDistributionHandler {

	public void handleMessage(QTMessageBean bean) {
		super.handleMessage(bean);
	}
}
