/*
 * Eagerly created singleton that shares a MessageQueue and two ticker-keyed maps across the
 * streamer; the private constructor leaves getInstance as the only way to reach it.
 */
package ntp.tsq.streamer;

import com.vallatro.bean.TSQBean;
import com.rentaro.messagequeue.MessageQueue;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TSQMessageQueue {
	
	private Map<String, TSQBean> subsData = new ConcurrentHashMap<String, TSQBean>();
	private MessageQueue mQueue = new MessageQueue();
	/**
	 * Per-ticker composite quote cache that TSQBeanUpdater reads and writes.
	 */
	private Map<String, TSQBean> tsqBBOcache = new ConcurrentHashMap<String, TSQBean>();
	
	private static TSQMessageQueue tsqMessageQueue = new TSQMessageQueue();
	
	private TSQMessageQueue() {
		
	}
	
	public static TSQMessageQueue getInstance() {
		return tsqMessageQueue;
	}
	
	public Map<String, TSQBean> getSubsData() {
		return subsData;
	}
	
	public Map<String, TSQBean> getTsqBBOCacheMap() {
		return tsqBBOcache;
	}

	/**
	 * Replaces the map reference; callers that already took the old map from getSubsData keep it.
	 */
	public void setSubsData(Map<String, TSQBean> subdData) {
		this.subsData = subdData;
	}

	public MessageQueue getmQueue() {
		return mQueue;
	}

	public void setmQueue(MessageQueue mQueue) {
		this.mQueue = mQueue;
	}
	
	
	

}
