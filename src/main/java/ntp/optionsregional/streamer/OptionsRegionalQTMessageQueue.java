/*
 * Holds one shared MM2MessageQueue to which beans are added by ticker, plus a ticker-to-bean map
 * that convertToMessageQueue copies into that queue. Callers reach the queue through getmQueue on
 * the single instance.
 */
package ntp.optionsregional.streamer;

import com.vallatro.bean.QTMessageBean;
import com.vallatro.distributor.MM2MessageQueue;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class OptionsRegionalQTMessageQueue {
	private Map<String, QTMessageBean> subsData = new HashMap();
	private MM2MessageQueue mQueue = new MM2MessageQueue();
	
	private static OptionsRegionalQTMessageQueue qtMessageQueue = new OptionsRegionalQTMessageQueue();
	
	private OptionsRegionalQTMessageQueue() {
		
	}
	
	public static OptionsRegionalQTMessageQueue getInstance() {
		return qtMessageQueue;
	}

	public Map<String, QTMessageBean> getSubsData() {
		return subsData;
	}

	public void setSubsData(Map<String, QTMessageBean> subsData) {
		this.subsData = subsData;
	}
	
	/**
	 * Adds every map entry to the existing queue under this instance's lock and returns that same
	 * queue, not a new one. The map itself is left unchanged.
	 */
	public synchronized MM2MessageQueue convertToMessageQueue() {
		Iterator<Map.Entry<String, QTMessageBean>> iterator = subsData.entrySet().iterator();
		while(iterator.hasNext()) {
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
