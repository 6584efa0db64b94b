/*
 * Holds one process-wide MM2MessageQueue that snap results are added to, plus a ticker-to-bean map
 * of subscription data. convertToMessageQueue copies every map entry into that queue and returns
 * the same queue object rather than a new one.
 */
package ntp.futures.streamer;

import com.vallatro.bean.QTMessageBean;
import com.vallatro.distributor.MM2MessageQueue;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FuturesQTMessageQueue {

	private Map<String, QTMessageBean> subsData = new HashMap<String, QTMessageBean>();

	private MM2MessageQueue mQueue = new MM2MessageQueue();

	private static FuturesQTMessageQueue qtMessageQueue = new FuturesQTMessageQueue();

	private FuturesQTMessageQueue() {
	};

	public static FuturesQTMessageQueue getInstance() {
		return qtMessageQueue;
	}

	public Map<String, QTMessageBean> getSubsData() {
		return subsData;
	}

	public void setSubsData(Map<String, QTMessageBean> subsData) {
		this.subsData = subsData;
	}

	/**
	 * Synchronized on this instance. It does not clear subsData, so a second call adds the same
	 * entries again.
	 */
	public synchronized MM2MessageQueue convertToMessageQueue() {

		Iterator<Map.Entry<String, QTMessageBean>> iterator = subsData.entrySet()
				.iterator();

		while (iterator.hasNext()) {
			Map.Entry<String, QTMessageBean> entry = iterator.next();
			mQueue.add(entry.getKey(), entry.getValue());
		}
		return mQueue;
	}

	public MM2MessageQueue getmQueue() {
		return mQueue;
	}

	public void setmQueue(MM2MessageQueue mQueue) {
		this.mQueue = mQueue;
	}
	
	
}
