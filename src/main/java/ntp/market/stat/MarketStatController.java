/*
 * Routes each feed trade or image to the updater, wrapping it in a new QTCPDMessageBean per call.
 * The singleton is built when the class loads, creating one updater and a MarketStatSubscriptions
 * object. Any exception is printed here rather than passed back to the calling feed thread.
 */
package ntp.market.stat;

import QuoddFeed.msg.EQTrade;
import QuoddFeed.msg.Image;

import ntp.equity.bean.QTCPDMessageBean;
import ntp.market.stat.distributor.MarketStatSubscriptions;

public class MarketStatController {
    
	private static MarketStatController instance = new MarketStatController();
    private MarketStatQTMessageBeanUpdater qtUpdater;

    private MarketStatController() {
    	qtUpdater = new MarketStatQTMessageBeanUpdater();
    	new MarketStatSubscriptions();
    }
    
    public static MarketStatController getInstance(){
    	return instance;
    }
    
    public void onUpdateTrade(String tkr, EQTrade trade) {
        try {
			QTCPDMessageBean qtCPDMessageBean = new QTCPDMessageBean();
			qtUpdater.updateTrade(qtCPDMessageBean, trade,tkr);
		} catch (Exception e) {
			e.printStackTrace();
		}
        
    }
    
    public void onUpdateImage(String tkr, Image image) {
    	try {
			QTCPDMessageBean qtCPDMessageBean = new QTCPDMessageBean();
			qtUpdater.updateImage(qtCPDMessageBean,image, tkr);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
}
