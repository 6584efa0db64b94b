package ntp.optionsregional.distributor;

import com.vallatro.bean.QTMessageBean;

public interface IDistributionHandler {
	
	/**
	 * Called once per dequeued bean on the distributor thread. A thrown exception ends the
	 * distributor loop.
	 */
	public void handleMessage(QTMessageBean qtbean);	
        
}
