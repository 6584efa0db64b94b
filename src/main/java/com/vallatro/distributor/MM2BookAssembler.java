package com.vallatro.distributor;

import com.vallatro.datafeedparser.QueueMonitor;
import com.vallatro.stockutil.MarketMakerActivity;
import com.vallatro.stockutil.MarketMakerOrderManager;
import com.rentaro.messagequeue.MessageQueue;
import com.rentaro.util.Logger;

import java.util.Collection;
import java.util.HashMap;

/**
 * MM2BookAssembler - Responsible for assembling completed MarketMaker
 * order books and passing the complete book onto the MessageDispatcher object.
 */
public class MM2BookAssembler implements Runnable {

	/**
	 * Maps ticker to its MarketMakerOrderManager; a book is created the first time a ticker is
	 * seen and is never removed here.
	 */
	private HashMap mm2Lists = new HashMap();

	MessageDispatcher dispatcher;
	String id;
	int msgCount = 0;
    long totalMsgCount = 0;
    int uniqueMsgCount = 0;
    
    /**
     * addAll does not raise totalMsgCount; only addMessage counts.
     */
    private MessageQueue inboundQueue = new MessageQueue();

    public void addAll(Collection c){
        inboundQueue.addAll(c);
    }
    
    public void addMessage(MarketMakerActivity msg) {
        totalMsgCount++;
        inboundQueue.add(msg);
    }
	
    public long getTotalMsgCount() {
        return totalMsgCount;
    }
    
    public int getQueueCount() {
        return inboundQueue.getSize();
    }
    
	public MM2BookAssembler(String id) {
		this.id = id;
	}

	public void displayProcessCount() {
        Logger.log("MM2BookAssembler[" + id + "] - process msg count : " + msgCount + " queue size : " + inboundQueue.getSize());
		// msgCount restarts at each display, so it counts items processed since the last call.
		msgCount = 0;
	}

	public void run() {
		// Registering lets QueueMonitor report and flush this queue under this name.
		QueueMonitor.addQueue(inboundQueue, "MM2BookAssembler[" + id + "]");
		MarketMakerActivity mma = null;
		while (true) {
			try {
                Object[] data = inboundQueue.removeAll();
				for(int i=0; i<data.length; i++){
					mma = (MarketMakerActivity) data[i];
					
					MarketMakerOrderManager list = (MarketMakerOrderManager) mm2Lists.get(mma.getTicker());
					if (list == null) { // if we don't have a market maker list for
										// this ticker, then create and insert into
										// our lookup
						list = new MarketMakerOrderManager(50);
						list.setTicker(mma.getTicker());
						mm2Lists.put(mma.getTicker(), list);
					}
					list.updateStock(mma); // should be the last time that we deal
											// with the parsed MarketMakerActivity
											// object
					dispatcher.addMessage(mma.getTicker(), list.convertToByteArray());
					msgCount++;
				}
			} catch (Exception e) {
				Logger.log("MM2BookAssembler - Error encountered.", e);
			}		
		}	
	}

	public MessageDispatcher getDispatcher() {
		return dispatcher;
	}

	public void setDispatcher(MessageDispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}

}
