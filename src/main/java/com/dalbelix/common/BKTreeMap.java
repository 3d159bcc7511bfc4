/*
 * Implements a persistent BK-tree that maps keys to values under an integer Metric. add never
 * changes a tree: it returns a new root that shares every untouched subtree with the old one. Each
 * node holds one key and value, plus children in a Clojure PersistentTreeMap keyed by each child's
 * distance from the node's key. Range queries use the triangle inequality to visit only children
 * whose distances could hold matches, and they collect hits grouped by their distance to the
 * query.
 */
package com.dalbelix.common;

import clojure.lang.IMapEntry;
import clojure.lang.IPersistentMap;
import clojure.lang.PersistentTreeMap;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class BKTreeMap<K, T> implements Iterable<Map.Entry<K, T>> {

  static {
    // RT must initialise before PersistentTreeMap: loading clojure.core needs
    // PersistentTreeMap.EMPTY, which is still null while PersistentTreeMap's own static init
    // starts RT.
    clojure.lang.RT.init();
  }

  /**
   * Every node of a tree gets the same metric; add treats a distance of 0 as the same key.
   */
  protected final Metric<K> _metric;

  public Metric<K> getMetric() {
    return _metric;
  }

  protected BKTreeMap(Metric<K> metric) {
    assert(metric != null);

    _metric = metric;
  }

  public boolean containsKey(K key) {
    // A query with distance 0 only reports keys the metric puts at distance 0 from the given key.
    final Map<Integer, Map<K, T>> results = get(key, 0);
    return results.containsKey(0);
  }

  public Option<T> get(K key) {
    final Map<Integer, Map<K, T>> results = get(key, 0);
    if (results.containsKey(0)) {
      final Map<K, T> inner = results.get(0);
      // The equals check on the inner map keeps a key at distance 0 that is not equal from being
      // returned.
      if (inner.containsKey(key)) {
        return Option.some(inner.get(key));
      }
    }
    return Option.none();
  }

  public Map<Integer, Map<K, T>> get(K key, int queryDist) {
    // A LinkedHashMap keeps the distance groups in the order they were first reached during the
    // walk.
    final Map<Integer, Map<K, T>> results = new LinkedHashMap<Integer, Map<K, T>>();
    get(key, queryDist, results);
    return results;
  }

  /**
   * Fills the caller's map, so one map collects results across the whole recursive walk.
   */
  public abstract void get(K key, int queryDist, Map<Integer, Map<K, T>> results);

  /**
   * Returns the new tree, which the caller must keep; the receiver is left unchanged.
   */
  public abstract BKTreeMap<K, T> add(K key, T value);

  public abstract boolean isEmpty();

  @Override
  public abstract Iterator<Map.Entry<K, T>> iterator();

  private static final class EmptyTreeMap<U, V> extends BKTreeMap<U, V> {

    protected EmptyTreeMap(Metric<U> metric) {
      super(metric);
    }

    @Override
    public boolean containsKey(U key) {
      return false;
    }

    @Override
    public Option<V> get(U key) {
      return Option.none();
    }

    @Override
    public void get(U key, int queryDistance, Map<Integer, Map<U, V>> results) {
    }

    @Override
    public BKTreeMap<U, V> add(U key, V value) {
      // The first key becomes a leaf node with no children.
      return new NodeTreeMap<U, V>(_metric, key, value);
    }

    @Override
    public boolean isEmpty() {
      return true;
    }

    @Override
    public Iterator<Map.Entry<U, V>> iterator() {
      return Collections.<Map.Entry<U, V>>emptyList().iterator();
    }
  }

  private static final class NodeTreeMap<U, V> extends BKTreeMap<U, V> {

    private final U _key;
    private final V _value;
    /**
     * Keyed by Integer distances of at least 1, because a distance of 0 replaces the value instead
     * of adding a child.
     */
    private IPersistentMap _children;

    protected NodeTreeMap(Metric<U> metric, U key, V value) {
      this(metric, key, value, PersistentTreeMap.EMPTY);
    }

    protected NodeTreeMap(Metric<U> metric, U key, V value, IPersistentMap children) {
      super(metric);
      assert (key != null);
      assert (value != null);
      assert (children != null);

      _key = key;
      _value = value;
      _children = children;
    }

    private void addToResultMap(Map<Integer, Map<U, V>> results, U key, V value, int distance) {
      // Each distance group's inner map is created on first use.
      if (!results.containsKey(distance)) {
        results.put(distance, new LinkedHashMap<U, V>());
      }
      results.get(distance).put(key, value);
    }

    @Override
    public void get(U query, int queryDistance, Map<Integer, Map<U, V>> results) {
      int distance = _metric.distance(_key, query);

      if (distance <= queryDistance) {
        addToResultMap(results, _key, _value, distance);
      }

      // Only children whose edge distance lies within queryDistance of this node's distance can
      // hold matches; with distance 3 and queryDistance 1, children 2 to 4 are visited, and with
      // distance 0 and queryDistance 2, the lower bound is clamped to 1, giving 1 to 2.
      for (int childDistance = Math.max(distance - queryDistance, 1);
           childDistance <= (distance + queryDistance);
           ++childDistance) {
        if (_children.containsKey(childDistance)) {
          ((BKTreeMap<U, V>)_children.valAt(childDistance)).get(query, queryDistance, results);
        }
      }
    }

    @Override
    public BKTreeMap<U, V> add(U key, V value) {
      final int distance = _metric.distance(_key, key);
      if (distance == 0) {
        // Keeps the original key and children and swaps in only the new value.
        return new NodeTreeMap<U, V>(_metric, _key, value, _children);
      }

      BKTreeMap<U, V> newChild = null;
      // Descends into the child at the same distance, or starts a new leaf there; assoc then
      // yields a new children map, so the old node and its map stay as they were.
      if (_children.containsKey(distance)) {
        final BKTreeMap<U, V> nodeChild = (BKTreeMap<U, V>)_children.valAt(distance);
        newChild = nodeChild.add(key, value);
      }
      else {
        newChild = new NodeTreeMap<U, V>(_metric, key, value);
      }

      return new NodeTreeMap<U, V>(_metric, _key, _value,
                                   _children.assoc(distance, newChild));
    }

    @Override
    public boolean isEmpty() {
      return false;
    }

    @Override
    public Iterator<Map.Entry<U, V>> iterator() {
      List<Iterator<Map.Entry<U, V>>> iterators = new LinkedList<>();
      // Yields this node's entry first, then each subtree in ascending distance order as
      // PersistentTreeMap iterates, and the Guava concat walks them lazily.
      iterators.add(Collections.<Map.Entry<U, V>>singleton(new AbstractMap.SimpleImmutableEntry<U, V>(_key, _value)).iterator());
      for (Object entry: _children) {
        iterators.add(((BKTreeMap<U, V>)((IMapEntry)entry).val()).iterator());
      }

      return com.google.common.collect.Iterators.concat(iterators.iterator());
    }
  }

  public static <U, V> BKTreeMap<U, V> empty(Metric<U> metric) {
    return new EmptyTreeMap<U, V>(metric);
  }

}
