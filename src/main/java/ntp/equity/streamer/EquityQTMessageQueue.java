/*
 * Eagerly created singleton holding streaming state: subscription beans, exchange codes and
 * previous closes in concurrent maps keyed by string, plus an MM2MessageQueue for outgoing
 * updates. The getters return the maps themselves, so callers read and write them in place.
 */
package ntp.equity.streamer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ntp.equity.bean.QTCPDMessageBean;
import com.vallatro.distributor.MM2MessageQueue;

public class EquityQTMessageQueue {
	
	private Map<String, QTCPDMessageBean> subsData = new ConcurrentHashMap<String, QTCPDMessageBean>();
	
	private Map<String,String> exchangeCodeMap =new ConcurrentHashMap<String,String>();
	private Map<String,Double> prevCloseMap =new ConcurrentHashMap<String,Double>();
	
	private MM2MessageQueue mQueue = new MM2MessageQueue();
	
	private static volatile EquityQTMessageQueue qtMessageQueue = new EquityQTMessageQueue();

	private EquityQTMessageQueue(){}
	
	public static EquityQTMessageQueue getInstance()
	{
		return qtMessageQueue;
	}

	public Map<String, QTCPDMessageBean> getSubsData() {
		return subsData;
	}

	/**
	 * Replaces the whole map, so anyone still holding the reference earlier returned by
	 * getSubsData keeps using the old map.
	 */
	public void setSubsData(Map<String, QTCPDMessageBean> subsData) {
		this.subsData = subsData;
	}

	public Map<String, String> getExchangeCodeMap() {
		return exchangeCodeMap;
	}
	
	public Map<String, Double> getPrevCloseMap() {
		return prevCloseMap;
	}

	public MM2MessageQueue getmQueue() {
		return mQueue;
	}

	public void setmQueue(MM2MessageQueue mQueue) {
		this.mQueue = mQueue;
	}

	
}
