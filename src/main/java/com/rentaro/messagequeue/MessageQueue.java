package com.rentaro.messagequeue;

import QuoddFeed.util.RunTimeStats;

import java.util.Collection;
import java.util.LinkedList;

/**
 * Blocking FIFO between threads: remove and removeAll wait while the queue is empty.
 */
public class MessageQueue {
	private LinkedList messageQueue = new LinkedList();

	public MessageQueue() {
	}

	/**
	 * The queue of a feed channel (the TSQ DB feeder's and raw reader's), given the channel's
	 * run-time stats; the channel keeps those itself, the queue adds none.
	 */
	public MessageQueue(RunTimeStats stats) {
	}

	public void add(Object aItem) {
		synchronized (messageQueue) {
			messageQueue.addLast(aItem);
			messageQueue.notifyAll();
		}
	}

	/**
	 * The items are copied in, so the caller may clear its collection afterwards.
	 */
	public void addAll(Collection c) {
		synchronized (messageQueue) {
			messageQueue.addAll(c);
			messageQueue.notifyAll();
		}
	}

	public Object remove() throws InterruptedException {
		synchronized (messageQueue) {
			while (messageQueue.isEmpty()) {
				messageQueue.wait();
			}
			return messageQueue.removeFirst();
		}
	}

	public Object[] removeAll() throws InterruptedException {
		synchronized (messageQueue) {
			while (messageQueue.isEmpty()) {
				messageQueue.wait();
			}
			return drain();
		}
	}

	/**
	 * Waits at most timeout ms for an item; an empty array when none came.
	 */
	public Object[] removeAllWithTimeout(long timeout) throws InterruptedException {
		synchronized (messageQueue) {
			if (messageQueue.isEmpty()) {
				messageQueue.wait(timeout);
			}
			return drain();
		}
	}

	private Object[] drain() {
		Object[] items = messageQueue.toArray();
		messageQueue.clear();
		return items;
	}

	public int getSize() {
		synchronized (messageQueue) {
			return messageQueue.size();
		}
	}

	public boolean isEmpty() {
		return getSize() == 0;
	}
}
