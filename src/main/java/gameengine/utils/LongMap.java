package gameengine.utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Maps long keys to values. Iteration follows insertion order and works on a snapshot taken when
 * entries(), keys() or values() is called, so the map may be changed while iterating.
 */
public class LongMap<V> implements Serializable {
	private static final long serialVersionUID = 1L;

	/** Number of entries; read-only for callers. */
	public int size;

	private final LinkedHashMap<Long, V> map;

	public LongMap() {
		map = new LinkedHashMap<Long, V>();
	}

	public LongMap(int initialCapacity) {
		map = new LinkedHashMap<Long, V>(initialCapacity);
	}

	/** Returns the old value for key, or null. */
	public V put(long key, V value) {
		V old = map.put(key, value);
		size = map.size();
		return old;
	}

	public void putAll(LongMap<V> other) {
		map.putAll(other.map);
		size = map.size();
	}

	public V get(long key) {
		return map.get(key);
	}

	public V get(long key, V defaultValue) {
		V value = map.get(key);
		return value == null && !map.containsKey(key) ? defaultValue : value;
	}

	/** Returns the removed value, or null. */
	public V remove(long key) {
		V old = map.remove(key);
		size = map.size();
		return old;
	}

	public boolean containsKey(long key) {
		return map.containsKey(key);
	}

	public boolean containsValue(Object value, boolean identity) {
		for (V v : map.values()) {
			if (identity ? v == value : (value == null ? v == null : value.equals(v))) return true;
		}
		return false;
	}

	public void clear() {
		map.clear();
		size = 0;
	}

	public Entries<V> entries() {
		return new Entries<V>(this);
	}

	public Values<V> values() {
		return new Values<V>(new ArrayList<V>(map.values()));
	}

	public Keys keys() {
		return new Keys(this);
	}

	public String toString() {
		return map.toString();
	}

	public static class Entry<V> {
		public long key;
		public V value;

		public String toString() {
			return key + "=" + value;
		}
	}

	/** Entries of the map as they were when created; remove() removes the last one returned. */
	public static class Entries<V> implements Iterable<Entry<V>>, Iterator<Entry<V>> {
		private final LongMap<V> owner;
		private final ArrayList<Entry<V>> items = new ArrayList<Entry<V>>();
		private int index;

		Entries(LongMap<V> owner) {
			this.owner = owner;
			for (Map.Entry<Long, V> e : owner.map.entrySet()) {
				Entry<V> entry = new Entry<V>();
				entry.key = e.getKey();
				entry.value = e.getValue();
				items.add(entry);
			}
		}

		public boolean hasNext() {
			return index < items.size();
		}

		public Entry<V> next() {
			return items.get(index++);
		}

		public void remove() {
			owner.remove(items.get(index - 1).key);
		}

		public Iterator<Entry<V>> iterator() {
			return this;
		}
	}

	public static class Values<V> implements Iterable<V>, Iterator<V> {
		private final ArrayList<V> items;
		private int index;

		Values(ArrayList<V> items) {
			this.items = items;
		}

		public boolean hasNext() {
			return index < items.size();
		}

		public V next() {
			return items.get(index++);
		}

		public void remove() {
			throw new UnsupportedOperationException();
		}

		public Iterator<V> iterator() {
			return this;
		}
	}

	/** Keys of the map as they were when created. */
	public static class Keys {
		private final LongMap<?> owner;
		private final long[] items;
		private int index;

		Keys(LongMap<?> owner) {
			this.owner = owner;
			items = new long[owner.map.size()];
			int i = 0;
			for (Long key : owner.map.keySet()) items[i++] = key;
		}

		public boolean hasNext() {
			return index < items.length;
		}

		public long next() {
			return items[index++];
		}

		public void remove() {
			owner.remove(items[index - 1]);
		}

		public LongArray toArray() {
			LongArray array = new LongArray(items.length);
			for (int i = index; i < items.length; i++) array.add(items[i]);
			return array;
		}
	}
}
