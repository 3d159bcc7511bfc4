/*
 * Implements Set on a replaceable backing store: a shared EmptyStore, an ArrayListStore that
 * checks membership by scanning a list, and a SetStore over a LinkedHashSet once the list would
 * exceed six elements. Each mutator asks the current store, which answers with the store to use
 * when the set changed or none when it did not; the wrapper then swaps _store and reports true or
 * false as Set requires. List and set stores return the shared EmptyStore when a removal leaves
 * them empty, but a SetStore never moves back to a list. Iterators are unmodifiable, so every
 * removal goes through the store methods that handle these transitions.
 */
package com.dalbelix.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Set;

public class AdaptiveSet<T> implements Set<T>
{
	/**
	 * A list holds at most six elements; adding a seventh distinct element moves them all to a
	 * SetStore.
	 */
	protected static final int THRESHOLD = 6;

	private Store<T> _store;

	// Use create() factory methods
	protected AdaptiveSet(Store<T> store)
	{
		assert store != null;
		_store = store;
	}

	public static <T> AdaptiveSet<T> create()
	{
		return new AdaptiveSet<T>(EmptyStore.INSTANCE);
	}

	/**
	 * The choice uses the collection's size before duplicates are dropped, so a list of seven
	 * values with only five distinct ones still gets a SetStore.
	 */
	public static <T> AdaptiveSet<T> create(Collection<? extends T> set) {
		AdaptiveSet<T> adaptiveSet;
		if (set.isEmpty()) {
			adaptiveSet = new AdaptiveSet<T>(EmptyStore.INSTANCE);
		} else if (set.size() > THRESHOLD) {
			adaptiveSet = new AdaptiveSet<T>(new SetStore<T>());
		} else {
			adaptiveSet = new AdaptiveSet<T>(new ArrayListStore<T>());
		}

		adaptiveSet.addAll(set);
		return adaptiveSet;
	}

	@Override
	public int size() {
		return _store.size();
	}

	@Override
	public boolean isEmpty() {
		return _store.size() == 0;
	}

	@Override
	public boolean contains(Object o) {
		return _store.contains(o);
	}

	@Override
	public boolean add(Object o) {
		// A present option means the set changed, possibly into a different store, which must
		// replace the current one before returning true.
		final Option<Store<T>> optStore = _store.add(o);
		if (optStore.isSome()) {
			_store = optStore.unwrap();
			return true;
		}
		return false;
	}

	@Override
	public boolean addAll(Collection<? extends T> c) {
		// Returns true if at least one element was new, even though others were already present.
		final Option<Store<T>> optStore = _store.addAll(c);
		if (optStore.isSome()) {
			_store = optStore.unwrap();
			return true;
		}
		return false;
	}

	@Override
	public boolean retainAll(Collection<?> c) {
		final Option<Store<T>> optStore = _store.retainAll(c);
		if (optStore.isSome()) {
			_store = optStore.unwrap();
			return true;
		}

		return false;
	}

	@Override
	public boolean remove(Object o) {
		final Option<Store<T>> optStore = _store.remove(o);
		if (optStore.isSome()) {
			_store = optStore.unwrap();
			return true;
		}

		return false;
	}

	@Override
	public boolean removeAll(Collection<?> c) {
		final Option<Store<T>> optStore = _store.removeAll(c);
		if (optStore.isSome()) {
			_store = optStore.unwrap();
			return true;
		}

		return false;
	}

	@Override
	public boolean containsAll(Collection<?> c) {
		return _store.containsAll(c);
	}

	/**
	 * Replaces the store with the shared empty instance instead of emptying the current one.
	 */
	@Override
	public void clear() {
		_store = EmptyStore.INSTANCE;
	}

	@Override
	public Iterator<T> iterator() {
		// The stores wrap their iterators as unmodifiable, so Iterator.remove is not available
		// here.
		return _store.iterator();
	}

	@Override
	public <T> T[] toArray(T[] array) {
		return _store.toArray(array);
	}

	@Override
	public Object[] toArray() {
		return _store.toArray();
	}

	// Equal to any set with the same elements, as Set's contract asks.
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Set)) {
			return false;
		}
		Set<?> set = (Set<?>) o;
		return size() == set.size() && containsAll(set);
	}

	@Override
	public int hashCode() {
		// Sums element hashes, with null counting as zero, so equal sets hash equally, including
		// across other Set implementations.
		int hashCode = 0;
		for (T element : this) {
			hashCode += Objects.hashCode(element);
		}
		return hashCode;
	}

	@Override
	public String toString() {
		return Sets.prettyPrint(this);
	}

	/**
	 * Implemented by the empty, list and set stores; the wrapper relies on a present option to
	 * mean that the set changed.
	 */
	private static interface Store<T> {
		// Basic store accessors
		int size();

		boolean contains(Object o);

		// Mutators return the store to use afterwards if the set
		// changed, and none otherwise.
		Option<Store<T>> add(Object o);

		Option<Store<T>> addAll(Collection<? extends T> c);

		Option<Store<T>> retainAll(Collection<?> c);

		Option<Store<T>> remove(Object o);

		Option<Store<T>> removeAll(Collection<?> c);

		boolean containsAll(Collection<?> c);

		Iterator<T> iterator();

		<T> T[] toArray(T[] array);

		Object[] toArray();
	}

	/**
	 * Stateless, so one raw INSTANCE serves every element type; additions hand off to a fresh
	 * ArrayListStore, and removals never change anything.
	 */
	private static class EmptyStore<T> implements Store<T> {

		private static final EmptyStore INSTANCE = new EmptyStore<>();

		@Override
		public int size() {
			return 0;
		}

		@Override
		public boolean contains(Object o) {
			return false;
		}

		@Override
		public Option<Store<T>> add(Object o) {
			final ArrayListStore<T> store = new ArrayListStore<T>();
			return store.add(o);
		}

		@Override
		public Option<Store<T>> addAll(Collection<? extends T> c) {
			assert c != null;

			final ArrayListStore<T> store = new ArrayListStore<T>();
			return store.addAll(c);
		}

		@Override
		public Option<Store<T>> retainAll(Collection<?> c) {
			assert c != null;

			return Option.none();
		}

		@Override
		public Option<Store<T>> remove(Object o) {
			return Option.none();
		}

		@Override
		public Option<Store<T>> removeAll(Collection<?> c) {
			assert c != null;

			return Option.none();
		}

		@Override
		public boolean containsAll(Collection<?> c) {
			assert c != null;

			// An empty set contains all elements only of an empty collection.
			return c.isEmpty();
		}

		@Override
		public Iterator<T> iterator() {
			return com.google.common.collect.Iterators.emptyIterator();
		}

		@Override
		public <T> T[] toArray(T[] array) {
			assert array != null;

			java.util.Arrays.fill(array, null);
			return array;
		}

		@Override
		public Object[] toArray() {
			return new Object[0];
		}
	}

	// Store backed by an ArrayList. Lookups scan the whole list, so
	// once it holds more than THRESHOLD elements it switches to a
	// SetStore.
	private static class ArrayListStore<T> implements Store<T> {

		/**
		 * Starts with capacity one, since many sets stay very small.
		 */
		private final ArrayList<T> _array = new ArrayList<>(1);

		@Override
		public int size() {
			return _array.size();
		}

		@Override
		public boolean contains(Object o) {
			// ArrayList.contains compares with equals and handles null, at the cost of a full
			// scan.
			return _array.contains(o);
		}

		@Override
		public Option<Store<T>> add(Object o) {
			// The duplicate check scans the list; after an append, a size above six copies
			// everything in list order into a new SetStore, so six elements plus one new one
			// yields a seven-element SetStore, and this list is dropped.
			if (!_array.contains(o)) {
				_array.add((T) o);
				if (_array.size() > THRESHOLD) {
					Store<T> setStore = new SetStore<T>();
					// The result of addAll can be ignored because a SetStore always keeps itself
					// as the store.
					setStore.addAll(_array);
					return Option.some(setStore);
				}
				return Option.<Store<T>> some(this);
			}
			return Option.none();
		}

		@Override
		public Option<Store<T>> addAll(Collection<? extends T> c) {
			assert c != null;

			// The store is threaded through each add because the list may turn into a SetStore
			// partway through; changed records whether any single add took effect.
			Store<T> newStore = this;
			boolean changed = false;
			for (final T v : c) {
				Option<Store<T>> optStore = newStore.add(v);
				if (optStore.isSome()) {
					changed = true;
					newStore = optStore.unwrap();
				}
			}
			if (changed) {
				return Option.some(newStore);
			}
			return Option.none();
		}

		@Override
		public Option<Store<T>> retainAll(Collection<?> c) {
			assert c != null;

			// If retaining leaves nothing, the shared EmptyStore replaces this list.
			boolean changed = _array.retainAll(c);
			if (changed) {
				if (_array.isEmpty()) {
					return Option.some((Store<T>) EmptyStore.INSTANCE);
				}
				return Option.some((Store<T>) this);
			}
			return Option.none();
		}

		@Override
		public Option<Store<T>> remove(Object o) {
			// ArrayList.remove drops the first equal element; an emptied list gives way to
			// EmptyStore.
			boolean changed = _array.remove(o);
			if (changed) {
				if (_array.isEmpty()) {
					return Option.some((Store<T>) EmptyStore.INSTANCE);
				}
				return Option.some((Store<T>) this);
			}
			return Option.none();
		}

		@Override
		public Option<Store<T>> removeAll(Collection<?> c) {
			assert c != null;

			boolean changed = _array.removeAll(c);
			if (changed) {
				if (_array.isEmpty()) {
					return Option.some((Store<T>) EmptyStore.INSTANCE);
				}
				return Option.some((Store<T>) this);
			}

			return Option.none();
		}

		@Override
		public boolean containsAll(Collection<?> c) {
				assert c != null;

				return _array.containsAll(c);
		}

		@Override
		public Iterator<T> iterator() {
			// The unmodifiable wrapper rejects Iterator.remove, keeping removals on the paths that
			// switch to EmptyStore.
			return com.google.common.collect.Iterators.unmodifiableIterator(
					_array.iterator());
		}

		@Override
		public <T> T[] toArray(T[] array) {
			assert array != null;

			return _array.toArray(array);
		}

		@Override
		public Object[] toArray() {
			return _array.toArray();
		}

	}

	/**
	 * Once a set reaches this store it stays here until it is emptied, however small it becomes.
	 */
	private static class SetStore<T> implements Store<T> {

		private final Set<T> _set = new LinkedHashSet<T>();

		@Override
		public int size() {
			return _set.size();
		}

		@Override
		public boolean contains(Object o) {
			return _set.contains(o);
		}

		@Override
		public Option<Store<T>> add(Object o) {
			// LinkedHashSet.add reports whether the element was new, and that decides between
			// returning this store or none.
			boolean changed = _set.add((T) o);
			if (changed) {
				return Option.some((Store<T>) this);
			}
			return Option.none();
		}

		@Override
		public Option<Store<T>> addAll(Collection<? extends T> c) {
			assert c != null;

			boolean changed = _set.addAll(c);
			if (changed) {
				return Option.some((Store<T>) this);
			}
			return Option.none();
		}

		@Override
		public Option<Store<T>> retainAll(Collection<?> c) {
			assert c != null;

			// An emptied set falls back to the shared EmptyStore, like the list store does.
			boolean changed = _set.retainAll(c);
			if (changed) {
				if (_set.isEmpty()) {
					return Option.some((Store<T>) EmptyStore.INSTANCE);
				}
				return Option.some((Store<T>) this);
			}
			return Option.none();
		}

		@Override
		public Option<Store<T>> remove(Object o) {
			boolean changed = _set.remove(o);
			if (changed) {
				if (_set.isEmpty()) {
					return Option.some((Store<T>) EmptyStore.INSTANCE);
				}
				return Option.some((Store<T>) this);
			}
			return Option.none();
		}

		@Override
		public Option<Store<T>> removeAll(Collection<?> c) {
			assert c != null;

			boolean changed = _set.removeAll(c);
			if (changed) {
				if (_set.isEmpty()) {
					return Option.some((Store<T>) EmptyStore.INSTANCE);
				}
				return Option.some((Store<T>) this);
			}

			return Option.none();
		}

		@Override
		public boolean containsAll(Collection<?> c) {
				assert c != null;

				return _set.containsAll(c);
		}

		@Override
		public Iterator<T> iterator() {
			return com.google.common.collect.Iterators
					.unmodifiableIterator(_set.iterator());
		}

		@Override
		public <T> T[] toArray(T[] array) {
			assert array != null;

			return _set.toArray(array);
		}

		@Override
		public Object[] toArray() {
			return _set.toArray();
		}

	}
}
