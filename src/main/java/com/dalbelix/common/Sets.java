package com.dalbelix.common;

import com.google.common.base.Joiner;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Set utilities.
 */
public final class Sets {

    /**
     * Creates a new modifiable set containing the elements obtained by
     * merging all the given collections.
     * Elements of the given collections that are duplicate
     * (i.e., .equals(..) yields true)  will loose
     * their distinct identity in the new set
     * (i.e., the one that comes first in the iterator of the set of
     * collections  will be present).
     *
     * @param cs a collection of collections to be merged
     */
    public static <T> Set<T> unionAllModifiable(final Collection<? extends Collection<? extends T>> cs) {
        // A HashSet keeps no input order. When equal elements appear, addAll keeps the one already
        // present, so the first collection in iteration order wins.
        Set<T> out = new HashSet<T>();
        for (Collection<? extends T> s : cs) {
            out.addAll(s);
        }
        return out;
    }

    /**
     * Creates a set containing the union off all the elements provided.
     *
     * @param cs a vararg of collections to be merged
     */
    public static <T> Set<T> union(final Collection<? extends T>... cs) {
        // Called with no arguments, this gives an empty list and so an empty set.
        return unionAll(Arrays.asList(cs));
    }

    /**
     * Variant of unionAllModifiable that returns an unmodifiable set.
     *
     * @param cs a collection of collections to be merged
     */
    public static <T> Set<T> unionAll(final Collection<? extends Collection<? extends T>> cs) {
        // The wrapped set is local to unionAllModifiable and is not handed out anywhere else, so
        // the returned view cannot change afterwards.
        return Collections.unmodifiableSet(unionAllModifiable(cs));
    }

    /**
     * Yields a set with the same elements as xs, except that x is
     * removed from the result if present.
     */
    public static <T> Set<T> remove(final Collection<? extends T> xs, final T x) {
        assert xs != null;
        assert x != null;
        // The removal is applied to the set from AdaptiveSet.create, and only a read-only view of
        // it is returned.
        final Set<T> tmp = AdaptiveSet.create(xs);
        tmp.remove(x);
        return Collections.unmodifiableSet(tmp);
    }

    /**
     * Yields a set with the same elements as xs, but where element x
     * is included. This method yields a new set, xs will be unaffected.
     */
    public static <T> Set<T> add(final Set<? extends T> xs, final T x) {
        assert xs != null;
        assert x != null;
        // The result comes from union, so it is a read-only view over a HashSet.
        return union(xs, Collections.singleton(x));
    }

    /**
     * Yields the elements of xs that are not in ys, as a read-only set.
     */
    public static <T> Set<T> difference(final Set<T> xs, final Set<T> ys) {
        assert xs != null;
        assert ys != null;
        final Set<T> tmp = AdaptiveSet.create(xs);
        tmp.removeAll(ys);
        return Collections.unmodifiableSet(tmp);
    }

    public static <T> Set<T> fromElements(T... xs) {
        return new HashSet<T>(Arrays.asList(xs));
    }

    /**
     * Creates a new set that is the intersection of the two other
     * sets and returns a reference to the internal set. If the two
     * sets have no common elements, an empty set is returned.
     */
    public static <T> Set<T> intersectModifiable(final Set<T> set1, final Set<T> set2) {
        assert set1 != null;
        assert set2 != null;
        if ( (set1.size() == 0) || (set2.size() == 0)) {
            return new LinkedHashSet<T>();
        }

        // Only the smaller set is iterated and the larger one is probed, so the cost follows the
        // smaller size. With sizes 3 and 1000 that is 3 lookups. On equal sizes, set2 is iterated.
        final boolean set1Smaller = set1.size() < set2.size();
        final Set<T> smaller = set1Smaller ? set1 : set2;
        final Set<T> larger = set1Smaller ? set2 : set1;
        // A LinkedHashSet keeps the iteration order of whichever set was the smaller.
        final Set<T> result = new LinkedHashSet<T>();
        for (final T t : smaller) {
            if (larger.contains(t)) {
                result.add(t);
            }
        }
        return result;
    }

    /**
     * Creates a new set that is the intersection of the two other
     * sets. If the two sets have no common elements, an empty set is
     * returned.
     */
    public static <T> Set<T> intersect(final Set<T> s1, final Set<T> s2) {
        return Collections.unmodifiableSet(intersectModifiable(s1, s2));
    }


    public static <T> Option<Set<T>> intersect(final Collection<Set<T>> c) {
        assert c != null;
        // An empty collection gives none rather than some notional universal set.
        if (c.isEmpty()) {
            return Option.none();
        }
        Set<T> result = null;
        for (final Set<T> s : c) {
            if (result == null) {
                // The first set seeds the result and each later set narrows it. Once the result is
                // empty, intersect returns at its size check.
                result = AdaptiveSet.create(s);
            } else {
                result = intersect(result, s);
            }
        }
        // Holds because a non-empty c makes the loop run at least once.
        assert result != null;
        return Option.some(result);
    }

    /**
     * Maps each element of an iterable to some other element
     * controlled by a given Function1.
     * The number of elements mapped to is less than or equal to the
     * number of elements mapped over depending on the uniqueness of
     * the output elements obtained by applying the function.
     * CAREFUL IF FCT IS NON-TOTAL!
     *
     * @param fct - expected to be total (i.e., not fail or return null)
     */
    public static <T, U> Set<U> mapModifiableResult(final Iterable<T> collection,
                                                    final Function1<T, U> fct) {
        // PRE CONDITIONS
        assert collection != null;
        assert fct != null;
        final Set<U> s = AdaptiveSet.create();
        for (final T t : collection) {
            // Equal results collapse into one element, so mapping 1, 2, 3 by x % 2 yields 2
            // elements. A null result is added like any other value.
            s.add(fct.apply(t)); // make sure fct is total
        }
        return s;
    }


    /**
     * Variant of mapModifiableResult that returns an unmodifiable set.
     * CAREFUL IF FCT IS NON-TOTAL!
     *
     * @param fct - expected to be total (i.e., not fail or return null)
     */
    public static <T, U> Set<U> map(final Iterable<T> collection,
                                    final Function1<T, U> fct) {
        return Collections.unmodifiableSet(mapModifiableResult(collection, fct));
    }


    /**
     * Formats the set as "{a, b, c}".
     */
    public static <T> String prettyPrint(final Set<T> s) {
        final StringBuilder sb = new StringBuilder("{");
        // Guava's Joiner throws NullPointerException on a null element. An empty set prints as
        // "{}".
        return Joiner.on(", ")
                .appendTo(sb, s)
                .append("}")
                .toString();
    }
}
