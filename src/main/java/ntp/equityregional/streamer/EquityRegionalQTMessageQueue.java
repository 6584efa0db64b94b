package ntp.equityregional.streamer;

import com.vallatro.bean.QTMessageBean;
import com.vallatro.distributor.MM2MessageQueue;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

// Main Queue for all quotes incoming
public class EquityRegionalQTMessageQueue
{
	private Map<String, QTMessageBean> subsData = new HashMap<String, QTMessageBean>();
	private MM2MessageQueue mQueue = new MM2MessageQueue();
	/**
	 * Single instance, created when the class loads; the constructor is private, so getInstance()
	 * is the only way in.
	 */
	private static EquityRegionalQTMessageQueue qtMessageQueue = new EquityRegionalQTMessageQueue();
	
	private EquityRegionalQTMessageQueue(){
		
	}
	
	public static EquityRegionalQTMessageQueue getInstance(){
		return qtMessageQueue;
	}
	
	public Map<String, QTMessageBean> getSubsData()
	{
		return subsData;
	}
	
	// sets the queue data containing the data values over the last interval.
	public void setSubsData(Map<String,QTMessageBean> subsData){
		this.subsData = subsData;
	}
	
	// this is a shallow copy, not deep: the beans themselves are added to the queue.
	public synchronized MM2MessageQueue convertToMessageQueue(){
		for (Iterator<Map.Entry<String,QTMessageBean>> it = subsData.entrySet().iterator(); it.hasNext();){
			Map.Entry<String,QTMessageBean> entry = it.next();
			mQueue.add(entry.getKey(), entry.getValue());
		}
		return mQueue;
	}

	public MM2MessageQueue getmQueue()
	{
		return mQueue;
	}

	/**
	 * A distributor that already took the old queue through getmQueue() keeps using it.
	 */
	public void setmQueue(MM2MessageQueue mQueue)
	{
		this.mQueue = mQueue;
	}
	
	

}
