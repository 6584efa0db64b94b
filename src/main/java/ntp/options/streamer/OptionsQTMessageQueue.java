/*
 * Eagerly created singleton that holds a concurrent map of QTCPDMessageBean values by string key
 * and one MM2MessageQueue. SubscriptionUpdater passes this queue to its QTMessageDistributor, so
 * anything queued here is handed to that distributor.
 */
package ntp.options.streamer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ntp.bean.QTCPDMessageBean;
import com.vallatro.distributor.MM2MessageQueue;

public class OptionsQTMessageQueue {
	private Map<String, QTCPDMessageBean> subsData = new ConcurrentHashMap<String, QTCPDMessageBean>();
	private MM2MessageQueue mQueue = new MM2MessageQueue();

	/**
	 * Built when the class loads, so getInstance needs no locking and every caller shares this one
	 * object.
	 */
	private static volatile OptionsQTMessageQueue qtMessageQueue = new OptionsQTMessageQueue();
	private OptionsQTMessageQueue(){};
	
	public static OptionsQTMessageQueue getInstance() {
		return qtMessageQueue;
	}
	
	public Map<String, QTCPDMessageBean> getSubsData() {
		return subsData;
	}

	public void setSubsData(Map<String, QTCPDMessageBean> subsData) {
		this.subsData = subsData;
	}

	public MM2MessageQueue getmQueue() {
		return mQueue;
	}

	public void setmQueue(MM2MessageQueue mQueue) {
		this.mQueue = mQueue;
	}
	
	
}
