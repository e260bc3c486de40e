package gameengine.utils;

import java.util.ArrayList;

/**
 * A growable, ordered list of objects, used by the asset loaders to list an asset's
 * dependencies.
 */
public class Array<T> {
	private final ArrayList<T> items = new ArrayList<T>();
	/** Number of items held; read-only for callers. */
	public int size;

	public void add(T value) {
		items.add(value);
		size = items.size();
	}

	public T get(int index) {
		return items.get(index);
	}

	public void clear() {
		items.clear();
		size = 0;
	}
}
