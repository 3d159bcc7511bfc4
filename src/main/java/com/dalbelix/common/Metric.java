package com.dalbelix.common;

/**
 * A distance between keys: zero for the same key, symmetric, and obeying the triangle
 * inequality, as BKTreeMap's pruning relies on.
 */
public interface Metric<K>
{
    public int distance(K a, K b);
}
