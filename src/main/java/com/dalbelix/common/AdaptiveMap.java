/*
 * Implements Map on top of a replaceable backing store chosen by size: a shared EmptyStore when
 * empty, an ArrayListStore that scans a list for up to six entries, and a MapStore over a
 * LinkedHashMap beyond that. Every call is delegated to the current store, and each mutating call
 * returns the store to use next, which this class writes back into _store. A put that finds six
 * entries in the list moves them to a MapStore, and removing the last list entry falls back to
 * EmptyStore. A MapStore stays a MapStore even when it shrinks, and both list and map keep
 * insertion order.
 */
package com.dalbelix.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class AdaptiveMap<K, V> implements Map<K, V> {

	/**
	 * An ArrayListStore holds at most six entries, and create(map) goes straight to a MapStore for
	 * any map with more than six.
	 */
	private static final int THRESHOLD = 6;

	/**
	 * The only state of the map; it is swapped for another store, not copied, whenever a store
	 * returns a different one.
	 */
	private Store<K, V> _store;

	// Use create() factory methods
	protected AdaptiveMap(Store<K, V> store) {
		assert store != null;
		_store = store;
	}

	public static <K, V> AdaptiveMap<K, V> create() {
		return new AdaptiveMap<K, V>(EmptyStore.INSTANCE);
	}

	/**
	 * Picking the store from the source size spares putAll a migration: four entries start in an
	 * ArrayListStore, ten in a MapStore, and exactly six fill a list whose next put migrates.
	 */
	public static <K, V> AdaptiveMap<K, V> create(
			Map<? extends K, ? extends V> map) {
		AdaptiveMap<K, V> adaptiveMap;
		if (map.isEmpty()) {
			adaptiveMap = new AdaptiveMap<K, V>(EmptyStore.INSTANCE);
		} else if (map.size() > THRESHOLD) {
			adaptiveMap = new AdaptiveMap<K, V>(new MapStore<K, V>());
		} else {
			adaptiveMap = new AdaptiveMap<K, V>(new ArrayListStore<K, V>());
		}

		adaptiveMap.putAll(map);
		return adaptiveMap;
	}

	@Override
	public int size() {
		return _store.size();
	}

	@Override
	public void clear() {
		// The store is replaced rather than emptied, so a live view taken earlier from a MapStore
		// still shows the old entries.
		_store = EmptyStore.INSTANCE;
	}

	@Override
	public boolean isEmpty() {
		return _store.size() == 0;
	}

	@Override
	public Set<K> keySet() {
		// For a list-backed map this is a new AdaptiveSet copy, so changes to it do not reach the
		// map; for a MapStore it is the LinkedHashMap's live key view.
		return _store.keySet();
	}

	@Override
	public boolean containsKey(Object key) {
		return _store.containsKey(key);
	}

	@Override
	public boolean containsValue(Object value) {
		return _store.containsValue(value);
	}

	@Override
	public Collection<V> values() {
		return _store.values();
	}

	@Override
	public V put(K key, V value) {
		// The store must be written back before returning, because the put may have produced a new
		// ArrayListStore or MapStore; an absent previous value is returned as null.
		Tuple2<Store<K, V>, Option<V>> result = _store.put(key, value);
		_store = result.get1();

		Option<V> optValue = result.get2();
		return optValue.isSome() ? optValue.unwrap() : null;
	}

	@Override
	public void putAll(Map<? extends K, ? extends V> map) {
		// putAll may pass through several stores; only the last one is kept.
		_store = _store.putAll(map);
	}

	@Override
	public V remove(Object key) {
		// Removing the last list entry hands back EmptyStore, which must replace the current store
		// here.
		Tuple2<Store<K, V>, Option<V>> result = _store.remove(key);
		_store = result.get1();

		Option<V> optValue = result.get2();
		return optValue.isSome() ? optValue.unwrap() : null;
	}

	@Override
	public V get(Object key) {
		return _store.get(key);
	}

	@Override
	public Set<Map.Entry<K, V>> entrySet() {
		return _store.entrySet();
	}

	// Equal to any map with the same entries, as Map's contract asks.
	@Override
	public boolean equals(Object o) {
		return o instanceof Map && entrySet().equals(((Map<?, ?>) o).entrySet());
	}

	@Override
	public int hashCode() {
		// Hashes the entry set, so maps with equal entries hash equally, in line with equals
		// above.
		return entrySet().hashCode();
	}

	/**
	 * Implemented by the empty, list and map stores; accessors never change the store, while
	 * mutators may return a different one.
	 */
	private static interface Store<K, V> {
		// Basic store accessors
		int size();

		Set<K> keySet();

		boolean containsKey(Object key);

		boolean containsValue(Object value);

		Collection<V> values();

		Set<Map.Entry<K, V>> entrySet();

		V get(Object key);

		// Mutators return the store to use afterwards and, for put and
		// remove, the previous value of the key if it was present.
		Tuple2<Store<K, V>, Option<V>> put(K key, V value);

		Store<K, V> putAll(Map<? extends K, ? extends V> map);

		Tuple2<Store<K, V>, Option<V>> remove(Object key);
	}

	/**
	 * Stateless, so one raw INSTANCE serves every key and value type; any put allocates a fresh
	 * ArrayListStore and leaves this instance untouched.
	 */
	private static class EmptyStore<K, V> implements Store<K, V> {

		private static final EmptyStore INSTANCE = new EmptyStore<>();

		@Override
		public int size() {
			return 0;
		}

		@Override
		public Set<K> keySet() {
			return Collections.emptySet();
		}

		@Override
		public boolean containsKey(Object key) {
			return false;
		}

		@Override
		public boolean containsValue(Object value) {
			return false;
		}

		@Override
		public Collection<V> values() {
			return Collections.emptySet();
		}

		@Override
		public Set<Map.Entry<K, V>> entrySet() {
			return Collections.emptySet();
		}

		@Override
		public V get(Object key) {
			return null;
		}

		@Override
		public Tuple2<Store<K, V>, Option<V>> put(K key, V value) {
			Store<K, V> store = new ArrayListStore<K, V>();
			return store.put(key, value);
		}

		@Override
		public Store<K, V> putAll(Map<? extends K, ? extends V> map) {
			Store<K, V> store = new ArrayListStore<K, V>();
			return store.putAll(map);
		}

		@Override
		public Tuple2<Store<K, V>, Option<V>> remove(Object key) {
			// Nothing to remove, so the store and an empty previous value are returned unchanged.
			return Tuples.<Store<K, V>, Option<V>> create(this, Option.<V> none());
		}

	}

	// Store backed by an ArrayList of entries. Lookups scan the whole
	// list, so once it holds THRESHOLD entries the next put switches
	// to a MapStore.
	private static class ArrayListStore<K, V> implements Store<K, V> {

		/**
		 * Starts with room for one entry and grows as entries are added.
		 */
		private final ArrayList<Map.Entry<K, V>> _array = new ArrayList<>(1);

		@Override
		public int size() {
			return _array.size();
		}

		@Override
		public Set<K> keySet() {
			// Builds a new set on each call, holding the keys in list order.
			final Set<K> result = AdaptiveSet.create();
			for (Map.Entry<K, V> entry: _array) {
				result.add(entry.getKey());
			}
			return result;
		}

		@Override
		public boolean containsKey(Object key) {
			for (Map.Entry<K, V> entry: _array) {
				// Compares with equals on the stored key, so a null query simply matches nothing.
				if (entry.getKey().equals(key)) {
					return true;
				}
			}
			return false;
		}

		@Override
		public boolean containsValue(Object value) {
			for (Map.Entry<K, V> entry: _array) {
				// Objects.equals lets a null value be found.
				if (Objects.equals(entry.getValue(), value)) {
					return true;
				}
			}
			return false;
		}

		@Override
		public Collection<V> values() {
			final Collection<V> result = new ArrayList<V>(_array.size());
			for (Map.Entry<K, V> entry: _array) {
				result.add(entry.getValue());
			}
			return result;
		}

		@Override
		public V get(Object key) {
			for (Map.Entry<K, V> entry : _array) {
				if (entry.getKey().equals(key)) {
					return entry.getValue();
				}
			}
			return null;
		}

		@Override
		public Set<Map.Entry<K, V>> entrySet() {
			// The returned set is new, but it holds the same ArrayEntry objects, so setValue on
			// one of its entries changes this map.
			return AdaptiveSet.<Map.Entry<K, V>> create(_array);
		}

		@Override
		public Tuple2<Store<K, V>, Option<V>> put(K key, V value) {
			// At six entries the move to MapStore happens before the key is looked up, so even
			// replacing an existing key migrates; the seventh distinct key then lands in the
			// MapStore.
			if (_array.size() == THRESHOLD) {
				// Copying ArrayListStore values to new MapStore
				Store<K, V> store = new MapStore<K, V>(this);
				return store.put(key, value);
			}

			for (Map.Entry<K, V> entry : _array) {
				if (entry.getKey().equals(key)) {
					// The store itself doesn't change here
					return Tuples.create(this, Option.some(entry.setValue(value)));
				}
			}

			// New keys are appended, which keeps insertion order for iteration and for a later
			// copy into a MapStore.
			_array.add(new ArrayEntry<K, V>(key, value));
			return Tuples.create(this, Option.<V> none());
		}

		@Override
		public Store<K, V> putAll(Map<? extends K, ? extends V> map) {
			// The store is threaded through each put because one may migrate mid-loop: with five
			// entries and three new keys, the sixth goes to the list, the seventh creates a
			// MapStore, and the eighth goes into that MapStore.
			Store<K, V> store = this;
			for (Map.Entry<? extends K, ? extends V> entry: map.entrySet()) {
				Tuple2<Store<K, V>, Option<V>> result = store.put(entry.getKey(), entry.getValue());
				store = result.get1();
			}
			return store;
		}

		@Override
		public Tuple2<Store<K, V>, Option<V>> remove(Object key) {
			V value = null;
			// Keys are unique in the list, so the loop stops at the first match.
			for (Iterator<Map.Entry<K, V>> i = _array.iterator(); i.hasNext();) {
				Map.Entry<K, V> entry = i.next();
				if (entry.getKey().equals(key)) {
					value = entry.getValue();
					i.remove();
					break;
				}
			}

			// When the list is left empty the shared EmptyStore takes over, so the next put starts
			// a fresh list.
			if (value != null) {
				Store<K, V> newStore;
				if (_array.isEmpty()) {
					newStore = EmptyStore.INSTANCE;
				} else {
					newStore = this;
				}

				return Tuples.create(newStore, Option.some(value));
			}
			return Tuples.create(this, Option.<V> none());
		}

		/**
		 * Key is fixed and value mutable; equals and hashCode follow the Map.Entry rules (key hash
		 * XOR value hash), so these entries compare equal to LinkedHashMap entries with the same
		 * key and value.
		 */
		private static class ArrayEntry<K, V> implements Map.Entry<K, V> {

			private final K _key;
			private V _value;

			private ArrayEntry(K key, V value) {
				_key = key;
				_value = value;
			}

			@Override
			public K getKey() {
				return _key;
			}

			@Override
			public V getValue() {
				return _value;
			}

			@Override
			public V setValue(V value) {
				V oldValue = _value;
				_value = value;
				return oldValue;
			}

			@Override
			public boolean equals(Object o) {
				if (!(o instanceof Map.Entry)) {
					return false;
				}
				Map.Entry<?, ?> entry = (Map.Entry<?, ?>) o;
				return _key.equals(entry.getKey()) && Objects.equals(_value, entry.getValue());
			}

			@Override
			public int hashCode() {
				return _key.hashCode() ^ Objects.hashCode(_value);
			}
		}
	}

	/**
	 * Final form of the store: its views are the LinkedHashMap's live views, and it returns itself
	 * from every mutator, even when emptied.
	 */
	private static class MapStore<K, V> implements Store<K, V> {

		private final Map<K, V> _map = new LinkedHashMap<K, V>();

		private MapStore() {
		}

		/**
		 * Copies the entries in the order the source's entry set gives them.
		 */
		private MapStore(Store<K, V> store) {
			assert store != null;
			for (Map.Entry<K, V> entry: store.entrySet()) {
				_map.put(entry.getKey(), entry.getValue());
			}
		}

		@Override
		public int size() {
			return _map.size();
		}

		@Override
		public Set<K> keySet() {
			return _map.keySet();
		}

		@Override
		public boolean containsKey(Object key) {
			return _map.containsKey(key);
		}

		@Override
		public boolean containsValue(Object value) {
			return _map.containsValue(value);
		}

		@Override
		public Collection<V> values() {
			return _map.values();
		}

		@Override
		public Tuple2<Store<K, V>, Option<V>> put(K key, V value) {
			// LinkedHashMap.put reports the previous value or null, which Option.wrap turns into
			// the result option.
			return Tuples.create(this, Option.wrap(_map.put(key, value)));
		}

		@Override
		public Store<K, V> putAll(Map<? extends K, ? extends V> map) {
			_map.putAll(map);
			return this;
		}

		@Override
		public Tuple2<Store<K, V>, Option<V>> remove(Object key) {
			return Tuples.create(this, Option.wrap(_map.remove(key)));
		}

		@Override
		public V get(Object key) {
			return _map.get(key);
		}

		@Override
		public Set<Map.Entry<K, V>> entrySet() {
			return _map.entrySet();
		}
	}

}
