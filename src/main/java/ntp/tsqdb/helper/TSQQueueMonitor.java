/*
 * Static registry of MessageQueue instances that reports their current sizes in the order they
 * were added. displayQueueSizes numbers them from 1, one per line, with no space between the
 * number and "has".
 */
package ntp.tsqdb.helper;

import com.rentaro.messagequeue.MessageQueue;

import java.util.ArrayList;

public class TSQQueueMonitor {
	
	private static ArrayList queues = new ArrayList();
	
	public static void addQueue(MessageQueue queue) {
		queues.add(queue);
	}
	
	public static int[] getQueueSizes() {
		int[] qsizes = new int[queues.size()];
		for(int i=0;i < queues.size();i++){
			MessageQueue q = (MessageQueue)queues.get(i);
			qsizes[i]=q.getSize();
		}
		return qsizes;
	}
	
	public static String displayQueueSizes(){
	  StringBuffer buffer = new StringBuffer();
	  for(int i=0;i<queues.size();i++){
		MessageQueue mesageQueue = (MessageQueue)queues.get(i);
		buffer.append("Message queue no "+(i+1)+"has "+mesageQueue.getSize()+" elements");
		buffer.append("\n");
	  }	
	  return buffer.toString();
	}

}
