/*
 * Keeps a shared static list of message queues and reports their current sizes in the order they
 * were added.
 */
package com.vallatro.tsq;

import com.rentaro.messagequeue.MessageQueue;

import java.util.ArrayList;

public class TSQQueueMonitor {
  private static ArrayList queues = new ArrayList();
  
  public static void addQueue(MessageQueue queue) {
    queues.add(queue);
  }
  
  public static int[] getQueueSizes() {
    // An empty registry yields a zero-length array.
    int[] qsizes = new int[queues.size()];
    for(int i = 0; i < queues.size(); i++) {
      MessageQueue q = (MessageQueue)queues.get(i);
      qsizes[i] = q.getSize();
    }
    return qsizes;
  }
}
