/*
 * Callback that receives each bean taken from the distribution queue.
 */
package ntp.equityregional.distributor;

import com.vallatro.bean.QTMessageBean;

public interface IDistributionHandler {
    void handleMessage(QTMessageBean qTMessageBean);
}
