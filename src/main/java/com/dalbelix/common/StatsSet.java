/*
 * Records usage statistics for a wrapped Set when statistics are enabled, and prints per-use-site
 * summaries to standard error. wrap hands back either the set itself or a StatsSet that forwards
 * to it, and each StatsSet registers its own Data under an id in the static _globalData registry.
 * contains, add, addAll, remove and clear update that Data while delegating; printStats turns all
 * Data for an id into totals, averages and standard deviations, and its no-argument form reports
 * every id.
 */
package com.dalbelix.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A set that gathers a variety of statistics about its usage.  Wrap another
 * set with wrap("tag", set) and call printStats("tag") to get stats on usage.
 */
public class StatsSet<T> implements Set<T> {
    /**
     * Every forwarded call goes to this set; iteration and size reflect it alone.
     */
    private final Set<T> _set;

    /**
     * Per-instance counters; only the owning StatsSet writes them, and printStats reads all
     * records for an id.
     */
    private static class Data {
        long maxElements = 0;
        long containsRequests = 0;
        long containsHits = 0;
        boolean elementComparable = false;
        boolean elementPrimitive = false;
        boolean elementsRemoved = false;
    }

    /**
     * Registry shared across all instances, keyed by use-site id and kept in first-seen order.
     */
    private final static Map<String, Collection<Data>> _globalData = new LinkedHashMap<String, Collection<Data>>();

    final private Data _data;

    /**
     * An id gets its list on first use, so each listed id has at least one Data and the averages
     * below never divide by zero.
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
     * Throws an Error for an unknown id. Sums and sums of squares give population standard
     * deviation; contains counts of 1, 1 and 4 give total 6, squares 18, average 2, 18/3 - 4 = 2,
     * std dev about 1.414.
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

        long totalContains = 0;
        long totalContainsSquared = 0;

        long totalContainsHit = 0;
        long totalContainsHitSquared = 0;

        long totalComparable = 0;
        long totalPrimitive = 0;
        long totalRemoved = 0;

        for (final Data data : idData) {
            totalMax += data.maxElements;
            totalMaxSquared += data.maxElements * data.maxElements;
            totalContains += data.containsRequests;
            totalContainsSquared += data.containsRequests * data.containsRequests;
            totalContainsHit += data.containsHits;
            totalContainsHitSquared += data.containsHits * data.containsHits;
            absMax = Math.max(absMax, data.maxElements);

            if (data.elementsRemoved) {
                totalRemoved += 1;
            }
            if (data.elementComparable) {
                totalComparable += 1;
            }
            if (data.elementPrimitive) {
                totalPrimitive += 1;
            }
        }

        final double averageMax = (double)totalMax / number;
        final double stdDevMax = Math.sqrt((double)totalMaxSquared / number - averageMax * averageMax);

        final double averageContains = (double)totalContains / number;
        final double stdDevContains = Math.sqrt((double)totalContainsSquared / number - averageContains * averageContains);

        final double averageContainsHit = (double)totalContainsHit / number;
        final double stdDevContainsHit = Math.sqrt((double)totalContainsHitSquared / number - averageContainsHit * averageContainsHit);

        System.err.println("Report for use site ***" + id + "***");
        System.err.println("  Total instances allocated: " + number);
        System.err.println("  Absolute maximum elements " + absMax);
        System.err.println("  Average of maximum elements: " + averageMax);
        System.err.println("  Standard deviation of maximum elements: " + stdDevMax);
        System.err.println("  Average number of contains requests: " + averageContains);
        System.err.println("  Standard deviation of contains requests: " + stdDevContains);
        System.err.println("  Average number of contains request hits: " + averageContainsHit);
        System.err.println("  Standard deviation of contains request hits: " + stdDevContainsHit);
        System.err.println("  Instances using Comparable elements " + totalComparable);
        System.err.println("  Instances using Primitive elements " + totalPrimitive);
        System.err.println("  Instances where elements were removed " + totalRemoved);
    }

    public static void printStats() {
        System.err.println("----------------------------------------------------------------------------------------------");
        System.err.println("StatsSet report");
        // Largest use sites first by instance count; equal counts keep registry order since
        // Collections.sort is stable.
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
     * Only consulted by wrap, so toggling it does not affect sets already wrapped or left
     * unwrapped.
     */
    private static boolean _enabled = false;

    public static void enableStats() {
        _enabled = true;
    }

    public static void diableStats() {
        _enabled = false;
    }

    private StatsSet(final String id, final Set<T> set) {
        assert id != null;
        assert id.length() > 0;
        assert set != null;
        _set = set;
        _data = allocateData(id);
    }

    /**
     * When disabled the argument itself is returned; when enabled each call adds one more instance
     * under id.
     */
    public static <T> Set<T> wrap(final String id, final Set<T> set) {
        assert id != null;
        assert id.length() > 0;
        assert set != null;
        if (_enabled) {
            return new StatsSet<T>(id, set);
        } else {
            return set;
        }
    }

    // begin override

    public int size() {
        return _set.size();
    }

    public boolean isEmpty() {
        return _set.isEmpty();
    }

    public boolean contains(final Object o) {
        // Each call counts as a request; a hit is added only when the wrapped set holds the
        // element.
        _data.containsRequests++;
        if (_set.contains(o)) {
          _data.containsHits++;
          return true;
        } else {
          return false;
        }
    }

    public Iterator<T> iterator() {
        return _set.iterator();
    }

    public Object[] toArray() {
        return _set.toArray();
    }

    public <U> U[] toArray(final U[] a) {
        return _set.toArray(a);
    }

    public boolean add(final T t) {
        final boolean result = _set.add(t);
        // High-water mark measured after the add; later removals never reduce it.
        _data.maxElements = Math.max(_set.size(), _data.maxElements);
        // A null element fails every instanceof check; once a flag is set it stays set.
        if (t instanceof Comparable<?>) {
            _data.elementComparable = true;
        }

        // Boxed forms of the eight Java primitive types.
        if (t instanceof Boolean ||
            t instanceof Integer ||
            t instanceof Short ||
            t instanceof Long ||
            t instanceof Byte ||
            t instanceof Character ||
            t instanceof Float ||
            t instanceof Double ) {
            _data.elementPrimitive = true;
        }

        return result;
    }

    public boolean remove(final Object o) {
        final boolean result = _set.remove(o);
        // Marked even when the element was absent.
        _data.elementsRemoved = true;
        return result;
    }

    public boolean containsAll(final Collection<?> c) {
        // Queries the wrapped set directly, so these checks do not change the contains counters;
        // returns true for an empty collection.
        for (final Object o : c) {
            if (!_set.contains(o)) {
                return false;
            }
        }
        return true;
    }

    public boolean addAll(final Collection<? extends T> c) {
        // Routes each element through add so stats update per element; the result is true if any
        // single add changed the set.
        boolean changed = false;
        for (final T t : c) {
            changed |= add(t);
        }
        return changed;
    }

    public boolean retainAll(final Collection<?> c) {
        return _set.retainAll(c);
    }

    public boolean removeAll(final Collection<?> c) {
        return _set.removeAll(c);
    }

    public void clear() {
        _set.clear();
        // Clearing counts as a removal even on an empty set.
        _data.elementsRemoved = true;
    }

    // Equality and hashing are the wrapped set's, so a wrapped set equals any set with its
    // elements.
    @Override
    public boolean equals(final Object o) {
        return _set.equals(o);
    }

    @Override
    public int hashCode() {
        return _set.hashCode();
    }
}
