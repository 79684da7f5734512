/*
 * Stand-in for steevcoco.util.FIFO, an outside queue that no registry serves. Only the members the
 * console calls: push, pop and getSize, first in first out and safe across threads.
 */
package steevcoco.util;

import java.util.LinkedList;

public class FIFO {
	private LinkedList<Object> items = new LinkedList<Object>();

	public synchronized void push(Object item) {
		items.addLast(item);
	}

	/**
	 * Returns the oldest item, or null when the queue is empty.
	 */
	public synchronized Object pop() {
		if (items.isEmpty())
			return null;
		return items.removeFirst();
	}

	public synchronized int getSize() {
		return items.size();
	}
}
