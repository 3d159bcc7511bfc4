/*
 * An immutable pair of two non-null values of independent types, read with get1 and get2.
 */
package com.dalbelix.common;

/**
 * A 2-tuple, with each element typed independently
 */
public final class Tuple2<A, B> implements Tuple
{
    private final A _1;
    private final B _2;

    /**
     * With assertions enabled, a null element is rejected here.
     */
    public Tuple2(A _1, B _2) {
        assert _1 != null;
        assert _2 != null;
        this._1 = _1;
        this._2 = _2;
    }

    @Override
    public int arity() {
        return 2;
    }

    public A get1() {
        return _1;
    }

    public B get2() {
        return _2;
    }
}
