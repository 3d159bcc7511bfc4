/*
 * Holds three independently typed non-null values behind positional getters, with element-wise
 * equality and hashing. apply maps each element through its own Function1 and rebuilds the tuple
 * through Tuples.create.
 */
package com.dalbelix.common;

/**
 * A 3-tuple, with each element typed independently
 */
public final class Tuple3<A, B, C> implements Tuple
{
    private final A _1;
    private final B _2;
    private final C _3;

    public Tuple3(A _1, B _2, C _3) {
        assert _1 != null;
        assert _2 != null;
        assert _3 != null;
        this._1 = _1;
        this._2 = _2;
        this._3 = _3;
    }

    @Override
    public int arity() {
        return 3;
    }

    public A get1() {
        return _1;
    }

    public B get2() {
        return _2;
    }

    public C get3() {
        return _3;
    }

    /**
     * Two nulls count as equal, and a null never equals a non-null.
     */
    private boolean equalHelper(Object o1, Object o2) {
        if (o1 == null)
            return o2 == null;

        return o1.equals(o2);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("Tuple2<");
        sb.append(_1);
        sb.append("###");
        sb.append(_2);
        sb.append("###");
        sb.append(_3);
        sb.append(">");
        return sb.toString();
    }

    @Override
    public final boolean equals(Object o) {
        // Matches any Tuple3 whatever its type arguments, since generics are erased at runtime;
        // instanceof also rejects null.
        if (!(o instanceof Tuple3))
            return false;

        Tuple3<?,?,?> that = (Tuple3<?,?,?>)o;

        return
            equalHelper(get1(), that.get1()) &&
            equalHelper(get2(), that.get2()) &&
            equalHelper(get3(), that.get3());
    }

    public static <A1, A2, A3, B1, B2, B3>
        Tuple3<B1, B2, B3> apply(Tuple3<A1, A2, A3> as,
                                 Function1<A1, B1> f1,
                                 Function1<A2, B2> f2,
                                 Function1<A3, B3> f3) {
        return Tuples.create(
            f1.apply(as.get1()),
            f2.apply(as.get2()),
            f3.apply(as.get3()));
    }

    @Override
    public int hashCode() {
        int h1 = (get1() == null ? 0 : get1().hashCode());
        int h2 = (get2() == null ? 0 : get2().hashCode());
        int h3 = (get3() == null ? 0 : get3().hashCode());
        // Combines the hashes as h1 + 57*h2 + 57*57*h3. For hashes 1, 2 and 3 that is 1 + 57*(2 +
        // 171) = 9862, and int overflow simply wraps.
        return h1 + (57 * (h2 + (57 * (h3))));
    }
}
