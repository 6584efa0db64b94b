package ntp.indicesmf.streamer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import ntp.equity.bean.QTCPDMessageBean;
import com.vallatro.distributor.MM2MessageQueue;

/**
 * Eagerly created singleton holding the per-ticker state of the indices, mutual-fund and bond
 * feed callbacks and the queues they fill.
 */
public class IndicesMFQTMessageQueue {

	private Map<String, QTCPDMessageBean> subsData = new ConcurrentHashMap<String, QTCPDMessageBean>();

	private MM2MessageQueue mQueue = new MM2MessageQueue();

	/** The latest bean of each bond; nothing in the tree reads it. */
	private MM2MessageQueue bondsWriterQueue = new MM2MessageQueue();

	private static volatile IndicesMFQTMessageQueue qtMessageQueue = new IndicesMFQTMessageQueue();

	private IndicesMFQTMessageQueue(){}

	public static IndicesMFQTMessageQueue getInstance()
	{
		return qtMessageQueue;
	}

	public Map<String, QTCPDMessageBean> getSubsData() {
		return subsData;
	}

	public MM2MessageQueue getmQueue() {
		return mQueue;
	}

	public MM2MessageQueue getBondsWriterQueue() {
		return bondsWriterQueue;
	}
}
