/*
 * Pairs a message queue with a running message count that callers raise with increment and clear
 * with resetCount.
 */
package ntp.finralevel2.util;

import com.rentaro.messagequeue.MessageQueue;

public class WrappedMessageQueue {

	private long msgCount = 0;
	private MessageQueue queue = new MessageQueue();
	
	public MessageQueue getQueue() {
		return queue;
	}

	
	public long getMsgCount() {
		return msgCount;
	}
	
	public void increment(){
		msgCount++;
	}
	
	public void resetCount(){
		msgCount = 0;
	}

}
