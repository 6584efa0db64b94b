/*
 * Holds one process-wide instance, created eagerly, that shares a string-keyed bean cache and a
 * message queue. The cache map is handed out directly, so every caller works on the same map.
 */
package ntp.finralevel2.streamer;

import com.vallatro.bean.TSQBean;
import com.rentaro.messagequeue.MessageQueue;

import java.util.HashMap;
import java.util.Map;

public class FinraLevel2MessageQueue {
	
	private Map<String, TSQBean> quoteCache = new HashMap<String, TSQBean>();
	private MessageQueue mQueue = new MessageQueue(); 
	
	// Initializing the Singleton class
	private static FinraLevel2MessageQueue tsqMessageQueue = new FinraLevel2MessageQueue();


	public static FinraLevel2MessageQueue getInstance() {
		return tsqMessageQueue;
	}

	
	private FinraLevel2MessageQueue() {
		
	}

	
	public Map<String, TSQBean> getQuoteCache() {
		return quoteCache;
	}

	
	public MessageQueue getmQueue() {
		return mQueue;
	}

	public void setmQueue(MessageQueue mQueue) {
		this.mQueue = mQueue;
	}

}
