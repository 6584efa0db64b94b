/*
 * Contract for a component that receives one message bean per call.
 */
package ntp.distributor;

import ntp.bean.QTCPDMessageBean;

public interface IDistributionHandler {
	
	public void handleMessage(QTCPDMessageBean bean);
}
