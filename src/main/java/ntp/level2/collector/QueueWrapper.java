/*
 * Pairs a message queue with a count of messages added; MM2Receiver picks the lowest-count queue
 * for each new ticker.
 */
package ntp.level2.collector;

import com.rentaro.messagequeue.MessageQueue;

class QueueWrapper {
	long msgCount = 0;
	MessageQueue queue = new MessageQueue();
	
	public QueueWrapper() {
		
	}
		
	public MessageQueue getQueue() {
		return queue;
	}
	
	public long getMsgCount() {
		return msgCount;
	}
	
	public void increment() {
		msgCount++;
	}

	public void resetCount() {
		msgCount = 0;
	}
	
	
}
