/*
 * Contract for delivering each TSQDistributorBean the distributor drains.
 */
package ntp.tsq.distributor;

import ntp.tsq.bean.TSQDistributorBean;

public interface IDistributionHandler {

	public void handleMessage(TSQDistributorBean msg);

}
