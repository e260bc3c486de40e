package gameengine.utils;

import java.io.Serializable;

/**
 * A growable, ordered list of longs.
 */
public class LongArray implements Serializable {
	private static final long serialVersionUID = 1L;

	public long[] items;
	/** Number of values held; read-only for callers. */
	public int size;

	public LongArray() {
		this(16);
	}

	public LongArray(int capacity) {
		items = new long[capacity];
	}

	public void add(long value) {
		if (size == items.length) {
			long[] newItems = new long[Math.max(8, (int) (size * 1.75f))];
			System.arraycopy(items, 0, newItems, 0, size);
			items = newItems;
		}
		items[size++] = value;
	}

	public long get(int index) {
		if (index >= size) throw new IndexOutOfBoundsException(String.valueOf(index));
		return items[index];
	}

	public void set(int index, long value) {
		if (index >= size) throw new IndexOutOfBoundsException(String.valueOf(index));
		items[index] = value;
	}

	public boolean contains(long value) {
		return indexOf(value) != -1;
	}

	public int indexOf(long value) {
		for (int i = 0; i < size; i++)
			if (items[i] == value) return i;
		return -1;
	}

	/** Removes the first occurrence of value; returns whether one was found. */
	public boolean removeValue(long value) {
		int index = indexOf(value);
		if (index == -1) return false;
		removeIndex(index);
		return true;
	}

	/** Removes and returns the value at index; later values move down one place. */
	public long removeIndex(int index) {
		if (index >= size) throw new IndexOutOfBoundsException(String.valueOf(index));
		long value = items[index];
		size--;
		System.arraycopy(items, index + 1, items, index, size - index);
		return value;
	}

	public void clear() {
		size = 0;
	}

	public String toString() {
		StringBuilder buffer = new StringBuilder("[");
		for (int i = 0; i < size; i++) {
			if (i > 0) buffer.append(", ");
			buffer.append(items[i]);
		}
		return buffer.append(']').toString();
	}
}
