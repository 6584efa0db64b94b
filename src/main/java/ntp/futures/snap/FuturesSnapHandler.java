/*
 * Builds a fresh quote bean from a feed Image for one ticker through a shared updater. It adds
 * that bean to the futures message queue under the ticker before returning it, so every snap
 * result also reaches the distribution queue.
 */
package ntp.futures.snap;

import QuoddFeed.msg.Image;

import com.vallatro.bean.QTMessageBean;

import ntp.futures.streamer.FuturesQTBeanUpdater;
import ntp.futures.streamer.FuturesQTMessageQueue;

public class FuturesSnapHandler {
	private static FuturesSnapHandler instance = new FuturesSnapHandler();
	private FuturesQTBeanUpdater qtUpdater = new FuturesQTBeanUpdater();

	private FuturesSnapHandler() {
	}
	
	public static FuturesSnapHandler getInstance() {
		return instance;
	}
	
	public QTMessageBean getQTBean(Image img, String tkr) {
		QTMessageBean qtMessageBean = new QTMessageBean();
		qtUpdater.updateImage(qtMessageBean, img, tkr);
		FuturesQTMessageQueue.getInstance().getmQueue().add(tkr, qtMessageBean);
		return qtMessageBean;
	}

}
