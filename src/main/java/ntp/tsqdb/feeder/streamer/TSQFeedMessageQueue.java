/*
 * Eagerly created singleton holding a concurrent map from root ticker to the bean with its latest
 * bid/ask. The map itself is returned, so callers update it in place.
 */
package ntp.tsqdb.feeder.streamer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ntp.tsqdb.bean.TSQBean;

/* Singleton holding the per-ticker BBO cache. */
public class TSQFeedMessageQueue {

	private Map<String, TSQBean> tsqBBOcache = new ConcurrentHashMap<String, TSQBean>();
	private static TSQFeedMessageQueue tsqMessageQueue = new TSQFeedMessageQueue();
	
	private TSQFeedMessageQueue(){
		
	}
	
	public static TSQFeedMessageQueue getInstance(){
		return tsqMessageQueue;
	}

	public Map<String, TSQBean> getTsqBBOCacheMap() {
		return tsqBBOcache;
	}
}
