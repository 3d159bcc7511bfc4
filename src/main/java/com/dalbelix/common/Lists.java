package com.dalbelix.common;

import java.util.ArrayList;
import java.util.List;

/**
 * List utilities. None of them changes the lists it is given.
 */
public final class Lists
{
    private Lists() { }

    public static <T> List<T> fromElements(Iterable<? extends T> xs) {
        assert xs != null;
        List<T> result = new ArrayList<T>();
        for (T x : xs) {
            result.add(x);
        }
        return result;
    }

    /** A new list holding the elements of xs followed by those of ys. */
    public static <T> List<T> concat(List<? extends T> xs, List<? extends T> ys) {
        assert xs != null;
        assert ys != null;
        List<T> result = new ArrayList<T>(xs.size() + ys.size());
        result.addAll(xs);
        result.addAll(ys);
        return result;
    }

    /** A new list holding x followed by the elements of xs. */
    public static <T> List<T> cons(T x, List<? extends T> xs) {
        assert xs != null;
        List<T> result = new ArrayList<T>(xs.size() + 1);
        result.add(x);
        result.addAll(xs);
        return result;
    }

    public static <T> T head(List<T> xs) {
        assert !xs.isEmpty();
        return xs.get(0);
    }

    /** A view of all but the first element. */
    public static <T> List<T> tail(List<T> xs) {
        assert !xs.isEmpty();
        return xs.subList(1, xs.size());
    }
}
