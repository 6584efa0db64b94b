package com.vallatro.datafeedparser;

import com.rentaro.messagequeue.MessageQueue;
import com.rentaro.util.Logger;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * Simple class that allows us to monitor the size of our message queues.
 */
public class QueueMonitor {

	/**
	 * Queues are keyed by owner name, so adding again under the same name replaces the earlier
	 * queue.
	 */
	private static Hashtable	queues	= new Hashtable();
	
	/**
	 * Add the given queue to our list of queues that we are to monitor.
	 * 
	 * @param queue MessageQueue object to be monitored.
	 * @param queueOwner String name identifying the owner of the queue.
	 */
	public static void addQueue(MessageQueue queue, String queueOwner){
		// Hashtable rejects null keys and values, so a null queue or owner throws
		// NullPointerException.
		queues.put(queueOwner, queue);
	}
	
	/**
	 * Simply prints the current size of all monitored queues.
	 */
	public static void printQueueSizes(){
		Enumeration e = queues.keys();
		Logger.log("####### Begin QueueMonitor.printQueueSizes #######");
		while(e.hasMoreElements()){
			String key = (String)e.nextElement();
			MessageQueue q = (MessageQueue)queues.get(key);
			Logger.log("QueueMonitor.queue : " + key + " queue size : " + q.getSize());
		}
		Logger.log("####### End QueueMonitor.printQueueSizes   #######");
	}
	
	public static void printLargeQueueSizes(long queueLimit){
		Enumeration e = queues.keys();
		while(e.hasMoreElements()){
			String key = (String)e.nextElement();
			MessageQueue q = (MessageQueue)queues.get(key);
			// Uses >= like flushQueues, while isQueueLimitSafe uses >, so a queue exactly at the
			// limit is reported and flushed but still counts as safe.
			if(q.getSize() >= queueLimit){
				Logger.log("QueueMonitor.largeQueueSizes queue limit : " + queueLimit + " queue : " + key + " current queue size : " + q.getSize());
			}
		}
	}
	
	/**
	 * Returns true when no queue exceeds the limit, including when no queue is registered.
	 */
	public static boolean isQueueLimitSafe(long safeQueueLimit){
		Iterator it = queues.values().iterator();
		while(it.hasNext()){
			MessageQueue q = (MessageQueue)it.next();
			if(q.getSize() > safeQueueLimit){
				return false;
			}
		}
		return true;
	}
	
	public static void flushQueues(long queueLimit){
		Enumeration e = queues.keys();
		while(e.hasMoreElements()){
			String key = (String)e.nextElement();
			MessageQueue q = (MessageQueue)queues.get(key);
			if(q.getSize() >= queueLimit){
				Logger.log("QueueMonitor.flushQueues flushing queue : " + key + " current queue size : " + q.getSize());
				// An exception from one queue's removeAll does not stop the loop over the
				// remaining queues.
				try{
					q.removeAll();
				}catch(Exception qex){
				}
			}
		}		
	}
	
}
