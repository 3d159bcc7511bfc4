/*
 * Records usage statistics for a wrapped Map when statistics are enabled, and prints per-use-site
 * summaries to standard error. wrap returns either the map itself or a StatsMap that forwards
 * every call to it, and the constructor registers a fresh Data record under the given id in the
 * static _globalData registry. containsKey, containsValue, put, remove and clear update that
 * record as they delegate, while the other methods forward without recording anything. printStats
 * aggregates all records for an id into totals, a maximum, averages and standard deviations, and
 * its no-argument form prints every id.
 */
package com.dalbelix.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class StatsMap<K, V> implements Map<K, V> {
    /**
     * Target of every forwarded call; size, lookups and views all come from this map alone.
     */
    private final Map<K, V> _map;

    /**
     * Counters for one wrapped instance; each StatsMap writes only its own Data, and printStats
     * reads all Data registered under an id.
     */
    private static class Data {
        long maxElements = 0;
        long containsKeyRequests = 0;
        long containsKeyHits = 0;
        long containsValueRequests = 0;
        long containsValueHits = 0;
        boolean keyComparable = false;
        boolean keyPrimitive = false;
        boolean elementsRemoved = false;
    }

    /**
     * Shared by all instances: maps a use-site id to the Data of every instance wrapped under it,
     * kept in the order ids were first seen.
     */
    private final static Map<String, Collection<Data>> _globalData = new LinkedHashMap<String, Collection<Data>>();

    final private Data _data;

    /**
     * Creates the list for an id on first use, so every id in the registry holds at least one Data
     * and printStats never divides by a zero count.
     */
    private static Data allocateData(final String id) {
        if (!_globalData.containsKey(id)) {
            _globalData.put(id, new ArrayList<Data>());
        }
        final Collection<Data> idData = _globalData.get(id);
        final Data data = new Data();
        idData.add(data);
        return data;
    }

    /**
     * Throws an Error for an id that was never wrapped; otherwise sums each counter and its square
     * so averages and population standard deviations come out in one pass.
     */
    public static void printStats(final String id) {
        if (!_globalData.containsKey(id)) {
            throw new Error("No data for use site " + id);
        }
        final Collection<Data> idData = _globalData.get(id);
        final int number = idData.size();
        long totalMax = 0;
        long totalMaxSquared = 0;
        long absMax = 0;
      long totalKey = 0;
      long totalKeyHit = 0;
      long totalKeyHitSquared = 0;
        long totalKeySquared = 0;
        long totalValue = 0;
        long totalValueSquared = 0;
        long totalValueHit = 0;
        long totalValueHitSquared = 0;
        long totalComparable = 0;
        long totalPrimitive = 0;
        long totalRemoved = 0;

        for (final Data data : idData) {
          totalMax += data.maxElements;
          totalMaxSquared += data.maxElements * data.maxElements;
          absMax = Math.max(absMax, data.maxElements);

          totalKey += data.containsKeyRequests;
          totalKeySquared += data.containsKeyRequests * data.containsKeyRequests;

          totalKeyHit += data.containsKeyHits;
          totalKeyHitSquared += data.containsKeyHits * data.containsKeyHits;

          totalValue += data.containsValueRequests;
          totalValueSquared += data.containsValueRequests * data.containsValueRequests;

          totalValueHit += data.containsValueHits;
          totalValueHitSquared += data.containsValueHits * data.containsValueHits;

          // Boolean flags are counted as instances where they were set, not summed as values.
          if (data.elementsRemoved) {
            totalRemoved += 1;
          }
          if (data.keyComparable) {
            totalComparable += 1;
          }
          if (data.keyPrimitive) {
            totalPrimitive += 1;
          }
        }

        final double averageMax = (double)totalMax / number;
        // Standard deviation is sqrt(mean of squares minus square of mean); for two instances with
        // maxElements 2 and 4, totalMax 6, totalMaxSquared 20, average 3, 20/2 - 9 = 1, so 1.0.
        final double stdDevMax = Math.sqrt((double)totalMaxSquared / number - averageMax * averageMax);

        final double averageKey = (double)totalKey / number;
        final double stdDevKey = Math.sqrt((double)totalKeySquared / number - averageKey * averageKey);

        final double averageKeyHit = (double)totalKeyHit / number;
        final double stdDevKeyHit = Math.sqrt((double)totalKeyHitSquared / number - averageKeyHit * averageKeyHit);

        final double averageValue = (double)totalValue / number;
        final double stdDevValue = Math.sqrt((double)totalValueSquared / number - averageValue * averageValue);

        final double averageValueHit = (double)totalValueHit / number;
        final double stdDevValueHit = Math.sqrt((double)totalValueHitSquared / number - averageValueHit * averageValueHit);

        System.err.println("Report for use site ***" + id + "***");
        System.err.println("  Total instances allocated: " + number);
        System.err.println("  Absolute maximum elements " + absMax);
        System.err.println("  Average of maximum elements: " + averageMax);
        System.err.println("  Standard deviation of maximum elements: " + stdDevMax);
        System.err.println("  Average containsKey requests: " + averageKey);
        System.err.println("  Standard deviation of containsKey requests: " + stdDevKey);
        System.err.println("  Average containsKey hits: " + averageKeyHit);
        System.err.println("  Standard deviation of containsKey hits: " + stdDevKeyHit);
        System.err.println("  Average containsValue requests: " + averageValue);
        System.err.println("  Standard deviation of containsValue requests: " + stdDevValue);
        System.err.println("  Average containsValue hits: " + averageValueHit);
        System.err.println("  Standard deviation of containsValue hits: " + stdDevValueHit);
        System.err.println("  Instances using Comparable keys " + totalComparable);
        System.err.println("  Instances using Primitive keys " + totalPrimitive);
        System.err.println("  Instances where elements were removed " + totalRemoved);
    }

    public static void printStats() {
        System.err.println("----------------------------------------------------------------------------------------------");
        System.err.println("StatsMap report");
        // Orders use sites by number of instances allocated, largest first; Collections.sort is
        // stable, so ids with equal counts keep registry order.
        Comparator<Map.Entry<String, Collection<Data>>> c = new Comparator<Map.Entry<String, Collection<Data>>>() {
            public int compare(Map.Entry<String, Collection<Data>> o1, Map.Entry<String, Collection<Data>> o2) {
                return o2.getValue().size() - o1.getValue().size(); // sort in descending order
            }
        };
        List<Map.Entry<String, Collection<Data>>> list = new ArrayList<Map.Entry<String, Collection<Data>>>(_globalData.entrySet());
        Collections.sort(list, c);

        for(Map.Entry<String, Collection<Data>> entry: list) {
            printStats(entry.getKey());
        }
        System.err.println("----------------------------------------------------------------------------------------------");
    }

    /**
     * Read only inside wrap: maps wrapped before enableStats stay unwrapped, and wrappers already
     * made keep recording after diableStats.
     */
    private static boolean _enabled = false;

    public static void enableStats() {
      _enabled = true;
    }

    public static void diableStats() {
      _enabled = false;
    }

    private StatsMap(final String id, final Map<K, V> map) {
        assert id != null;
        assert id.length() > 0;
        assert map != null;
        _map = map;
        _data = allocateData(id);
    }

    /**
     * Returns the given map itself when disabled, so no wrapper is made; when enabled, each call
     * adds another Data under id, raising that id's instance count by one.
     */
    public static <K, V> Map<K, V> wrap(final String id, final Map<K, V> map) {
        assert id != null;
        assert id.length() > 0;
        assert map != null;
        if (_enabled) {
            return new StatsMap<K, V>(id, map);
        } else {
            return map;
        }
    }

    // begin override

    @Override
    public int size() {
        return _map.size();
    }

    @Override
    public boolean isEmpty() {
        return _map.isEmpty();
    }

    @Override
    public boolean containsKey(final Object key) {
        // Every call counts as a request; a hit is counted only when the wrapped map reports the
        // key.
        _data.containsKeyRequests++;
        if (_map.containsKey(key)) {
          _data.containsKeyHits++;
          return true;
        } else {
          return false;
        }
    }

    @Override
    public boolean containsValue(final Object value) {
        _data.containsValueRequests++;
        if (_map.containsValue(value)) {
          _data.containsValueHits++;
          return true;
        } else {
          return false;
        }
    }

    @Override
    public V get(final Object key) {
        return _map.get(key);
    }

    @Override
    public V put(final K key, final V value) {
        final V result = _map.put(key, value);
        // maxElements is a high-water mark taken after the insert, so removals never lower it: put
        // three keys, remove two, put one, and it stays 3.
        _data.maxElements = Math.max(_map.size(), _data.maxElements);
        // A null key fails every instanceof test and leaves the flags unchanged; once set, a flag
        // stays true for the instance's lifetime.
        if (key instanceof Comparable<?>) {
            _data.keyComparable = true;
        }

        // Matches the boxed forms of the eight Java primitive types.
        if (key instanceof Boolean ||
            key instanceof Integer ||
            key instanceof Short ||
            key instanceof Long ||
            key instanceof Byte ||
            key instanceof Character ||
            key instanceof Float ||
            key instanceof Double ) {
            _data.keyPrimitive = true;
        }
        return result;
    }

    @Override
    public V remove(final Object key) {
        final V result = _map.remove(key);
        // Set whether or not the key was present, so any remove call marks the instance.
        _data.elementsRemoved = true;
        return result;
    }

    @Override
    public void putAll(final Map<? extends K, ? extends V> m) {
        // Goes through put rather than _map.putAll so each entry updates the high-water mark and
        // key flags exactly as single puts do.
        for (final Entry<? extends K, ? extends V> entry : m.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public void clear() {
        _map.clear();
        _data.elementsRemoved = true;
    }

    @Override
    public Set<K> keySet() {
        // The view is returned as is; changes made through it are not recorded.
        return _map.keySet();
    }

    @Override
    public Collection<V> values() {
        return _map.values();
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        return _map.entrySet();
    }

    // Equality and hashing are the wrapped map's, so a wrapped map equals any map with its
    // entries.
    @Override
    public boolean equals(final Object o) {
        return _map.equals(o);
    }

    @Override
    public int hashCode() {
        return _map.hashCode();
    }
}
