package ntp.optionsregional.distributor;

import com.vallatro.bean.QTMessageBean;

public interface IDistributionHandler {
	
	/**
	 * Called once per dequeued bean on the distributor thread. A thrown exception ends that
	 * batch; the distributor goes on with the next.
	 */
	public void handleMessage(QTMessageBean qtbean);	
        
}
