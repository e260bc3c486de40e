package gameengine.utils;

import java.util.ArrayList;

/**
 * A doubly linked list whose nodes are reused from a pool, so adding and removing while a screen
 * runs allocates nothing once the pool is warm. Iterate with iter() and next(); remove() drops the
 * item last returned by next() and may be called during that iteration.
 */
public class PooledLinkedList<T> {
	static final class Item<T> {
		public T payload;
		public Item<T> next;
		public Item<T> prev;
	}

	private Item<T> head;
	private Item<T> tail;
	private Item<T> iter;
	private Item<T> curr;
	private int size = 0;

	private final ArrayList<Item<T>> pool = new ArrayList<Item<T>>();
	private final int maxPoolSize;

	/** @param maxPoolSize the most free nodes kept for reuse */
	public PooledLinkedList(int maxPoolSize) {
		this.maxPoolSize = maxPoolSize;
	}

	/** Appends the object at the end of the list. */
	public void add(T object) {
		Item<T> item = pool.isEmpty() ? new Item<T>() : pool.remove(pool.size() - 1);
		item.payload = object;
		item.next = null;
		item.prev = null;

		if (head == null) {
			head = item;
			tail = item;
		} else {
			item.prev = tail;
			tail.next = item;
			tail = item;
		}
		size++;
	}

	public int size() {
		return size;
	}

	/** Starts an iteration from the head of the list. */
	public void iter() {
		iter = head;
		curr = null;
	}

	/** Returns the next item of the iteration, or null once the end is reached. */
	public T next() {
		if (iter == null) {
			curr = null;
			return null;
		}
		T payload = iter.payload;
		curr = iter;
		iter = iter.next;
		return payload;
	}

	/** Removes the item last returned by next(). Does nothing when there is none. */
	public void remove() {
		if (curr == null) return;

		size--;
		Item<T> c = curr;
		Item<T> n = curr.next;
		Item<T> p = curr.prev;
		curr = null;

		if (size == 0) {
			head = null;
			tail = null;
		} else if (c == head) {
			n.prev = null;
			head = n;
		} else if (c == tail) {
			p.next = null;
			tail = p;
		} else {
			p.next = n;
			n.prev = p;
		}
		free(c);
	}

	/** Removes every item. */
	public void clear() {
		Item<T> item = head;
		while (item != null) {
			Item<T> next = item.next;
			free(item);
			item = next;
		}
		head = null;
		tail = null;
		iter = null;
		curr = null;
		size = 0;
	}

	private void free(Item<T> item) {
		item.payload = null;
		item.next = null;
		item.prev = null;
		if (pool.size() < maxPoolSize) pool.add(item);
	}
}
