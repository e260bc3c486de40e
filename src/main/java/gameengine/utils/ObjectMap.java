/*
 * Wraps a LinkedHashMap so that callers get a public size field and iterators built from a copy
 * taken at creation. Every put, remove and clear reassigns size from the map. Entries and Keys
 * keep a reference to the owning map, so their remove() changes the live map while their own copy
 * stays as it was. Values holds only a copied list. Each iterator object is also its own Iterable,
 * so it can be walked only once.
 */
package gameengine.utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Maps object keys to values (keys compared with equals). Iteration follows insertion order and
 * works on a snapshot taken when entries(), keys() or values() is called, so the map may be
 * changed while iterating.
 */
public class ObjectMap<K, V> implements Serializable {
	private static final long serialVersionUID = 1L;

	/** Number of entries; read-only for callers. */
	public int size;

	/**
	 * Holds every entry; size mirrors map.size() only because each method that changes this map
	 * reassigns it afterwards.
	 */
	private final LinkedHashMap<K, V> map;

	public ObjectMap() {
		map = new LinkedHashMap<K, V>();
	}

	public ObjectMap(int initialCapacity) {
		map = new LinkedHashMap<K, V>(initialCapacity);
	}

	/** Returns the old value for key, or null. */
	public V put(K key, V value) {
		V old = map.put(key, value);
		size = map.size();
		return old;
	}

	public V get(K key) {
		return map.get(key);
	}

	public V get(K key, V defaultValue) {
		V value = map.get(key);
		// A null from map.get can mean a missing key or a key stored with null, and containsKey
		// tells them apart: after put("a", null), get("a", x) gives null, while get("b", x) gives
		// x.
		return value == null && !map.containsKey(key) ? defaultValue : value;
	}

	/** Returns the removed value, or null. */
	public V remove(K key) {
		V old = map.remove(key);
		size = map.size();
		return old;
	}

	public boolean containsKey(K key) {
		return map.containsKey(key);
	}

	public void clear() {
		map.clear();
		size = 0;
	}

	public Entries<K, V> entries() {
		return new Entries<K, V>(this);
	}

	public Values<V> values() {
		return new Values<V>(new ArrayList<V>(map.values()));
	}

	public Keys<K> keys() {
		return new Keys<K>(this);
	}

	public String toString() {
		return map.toString();
	}

	public static class Entry<K, V> {
		public K key;
		public V value;

		public String toString() {
			return key + "=" + value;
		}
	}

	public static class Entries<K, V> implements Iterable<Entry<K, V>>, Iterator<Entry<K, V>> {
		private final ObjectMap<K, V> owner;
		private final ArrayList<Entry<K, V>> items = new ArrayList<Entry<K, V>>();
		private int index;

		Entries(ObjectMap<K, V> owner) {
			this.owner = owner;
			// Each key and value goes into a new Entry, so later puts on the map leave the entries
			// already copied unchanged.
			for (Map.Entry<K, V> e : owner.map.entrySet()) {
				Entry<K, V> entry = new Entry<K, V>();
				entry.key = e.getKey();
				entry.value = e.getValue();
				items.add(entry);
			}
		}

		public boolean hasNext() {
			return index < items.size();
		}

		public Entry<K, V> next() {
			return items.get(index++);
		}

		public void remove() {
			// Uses index - 1, the entry last returned by next(), so it must follow a next() call;
			// the copy keeps the entry, so hasNext and next are unaffected.
			owner.remove(items.get(index - 1).key);
		}

		/**
		 * Returns itself, so a second for-each over the same object resumes where the first
		 * stopped and yields nothing once it is exhausted.
		 */
		public Iterator<Entry<K, V>> iterator() {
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
			// Values has only a copy of the values and no link to the map, so it has nothing to
			// remove from.
			throw new UnsupportedOperationException();
		}

		public Iterator<V> iterator() {
			return this;
		}
	}

	public static class Keys<K> implements Iterable<K>, Iterator<K> {
		private final ObjectMap<K, ?> owner;
		private final ArrayList<K> items;
		private int index;

		Keys(ObjectMap<K, ?> owner) {
			this.owner = owner;
			// Copies the keys in insertion order, which is the order next() returns them.
			items = new ArrayList<K>(owner.map.keySet());
		}

		public boolean hasNext() {
			return index < items.size();
		}

		public K next() {
			return items.get(index++);
		}

		public void remove() {
			owner.remove(items.get(index - 1));
		}

		public Iterator<K> iterator() {
			return this;
		}
	}
}
