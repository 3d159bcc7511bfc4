/*
 * Overloaded create methods, one for each tuple size, that infer the type arguments of Tuple1,
 * Tuple2 and Tuple3 from the values passed in.
 */
package com.dalbelix.common;

/**
 * Factories for the tuple types.
 */
public final class Tuples
{
    private Tuples() { }

    public static <A> Tuple1<A> create(A _1) {
        return new Tuple1<A>(_1);
    }

    public static <A, B> Tuple2<A, B> create(A _1, B _2) {
        return new Tuple2<A, B>(_1, _2);
    }

    public static <A, B, C> Tuple3<A, B, C> create(A _1, B _2, C _3) {
        return new Tuple3<A, B, C>(_1, _2, _3);
    }
}
