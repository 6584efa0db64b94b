/*
 * Holds only the latest item per key: add replaces an earlier item with the same key and wakes a
 * waiting reader, and removeAll blocks until something is present, then takes every item at once.
 */
package com.vallatro.distributor;

import java.util.Collection;
import java.util.HashMap;

public class MM2MessageQueue {
	HashMap messageQueue = new HashMap();

	public MM2MessageQueue() {
	}

	public void add(String key, Object aItem) {
		synchronized (messageQueue) {
			messageQueue.put(key, aItem);
			messageQueue.notify();
		}
	}

	public Object[] removeAll() throws InterruptedException {
		Object[] items;
		synchronized (messageQueue) {
			while (messageQueue.isEmpty()) {
				messageQueue.wait();
			}
			Collection c = messageQueue.values();
			items = c.toArray();
			messageQueue.clear();
		}
		return items;
	}
	
	public int getSize() {
		synchronized (messageQueue) {
			return messageQueue.size();
		}
	}
}
