/*
 * Keeps a static registry of message queues keyed by owner and prints each queue's current size;
 * adding an owner again replaces its queue.
 */
package ntp.util;

import QuoddFeed.msg.QuoddMsg;

import java.util.Enumeration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;

public class QueueMonitor
{
    private static ConcurrentHashMap<String, BlockingQueue<QuoddMsg>> queues = new ConcurrentHashMap<>();

    public static void addQueue(BlockingQueue<QuoddMsg> queue, String queueOwner)
    {
        System.out.println("queue added: ");
        queues.put(queueOwner, queue);
    }

    public static void printQueueSizes()
    {
        // The keys enumeration of ConcurrentHashMap tolerates queues being added during the loop,
        // and since nothing removes entries, get never returns null here.
        for (Enumeration<String> e = queues.keys(); e.hasMoreElements();)
        {
            String key = e.nextElement();
            BlockingQueue<QuoddMsg> q = queues.get(key);
            System.out.println("Ultra feed QueueMonitor.queue : " + key + " queue size : " + q.size());
        }
    }
}
