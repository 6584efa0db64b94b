package ntp.distributor;

import ntp.bean.QTCPDMessageBean;
import ntp.tsq.bean.TSQDistributorBean;
import ntp.tsq.distributor.TSQJMSMessageProducer;

/**
 * Publishes each bean to one JMS topic (Environment JMS_*) as the TSQ producer publishes its
 * beans: an int running count, the UTF ticker, then the bean's bytes.
 */
public class QTJMSMessageProducer extends TSQJMSMessageProducer implements IDistributionHandler {

	public void handleMessage(QTCPDMessageBean bean) {
		TSQDistributorBean distBean = new TSQDistributorBean();
		distBean.setTicker(bean.getTicker());
		distBean.setBytes(bean.toByteArray());
		handleMessage(distBean);
	}
}
