package gameengine.utils;

import java.io.Serializable;

/**
 * A growable, ordered list of ints.
 */
public class IntArray implements Serializable {
	private static final long serialVersionUID = 1L;

	public int[] items;
	/** Number of values held; read-only for callers. */
	public int size;

	public IntArray() {
		this(16);
	}

	public IntArray(int capacity) {
		items = new int[capacity];
	}

	public void add(int value) {
		if (size == items.length) {
			int[] newItems = new int[Math.max(8, (int) (size * 1.75f))];
			System.arraycopy(items, 0, newItems, 0, size);
			items = newItems;
		}
		items[size++] = value;
	}

	public int get(int index) {
		if (index >= size) throw new IndexOutOfBoundsException(String.valueOf(index));
		return items[index];
	}

	public void set(int index, int value) {
		if (index >= size) throw new IndexOutOfBoundsException(String.valueOf(index));
		items[index] = value;
	}

	public boolean contains(int value) {
		return indexOf(value) != -1;
	}

	public int indexOf(int value) {
		for (int i = 0; i < size; i++)
			if (items[i] == value) return i;
		return -1;
	}

	/** Removes the first occurrence of value; returns whether one was found. */
	public boolean removeValue(int value) {
		int index = indexOf(value);
		if (index == -1) return false;
		removeIndex(index);
		return true;
	}

	/** Removes and returns the value at index; later values move down one place. */
	public int removeIndex(int index) {
		if (index >= size) throw new IndexOutOfBoundsException(String.valueOf(index));
		int value = items[index];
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
