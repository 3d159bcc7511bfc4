/*
 * Holds one non-null value and acts as the present case of Option, so every unwrap variant returns
 * that value and isSome reports true. apply maps the value through a Function1 into a new 1-tuple.
 */
package com.dalbelix.common;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * A 1-tuple, which is also a present optional value.
 */
public class Tuple1<T> extends Option<T>
{
    private final T _value;

    public Tuple1(T value) {
        assert value != null;
        _value = value;
    }

    @Override
    public int arity() {
        return 1;
    }

    public T get1() {
        return _value;
    }

    public static <A, B> Tuple1<B>
    apply(Tuple1<A> as, Function1<A, B> f) {
        return Tuples.create(f.apply(as.get1()));
    }

    @Override
    public T unwrap() {
        return _value;
    }

    @Override
    public T unwrap(T forNone) {
        // The fallback is ignored because a value is always present here.
        return _value;
    }

    @Override
    public <S extends Throwable> T unwrapOrThrow(S s) throws S {
        return _value;
    }

    @Override
    public boolean isSome() {
        return true;
    }

    @Override
    public String toString() {
        return "(" + _value + ")";
    }

    /**
     * Requires the exact same runtime class, so an instance of a subclass never equals a plain
     * Tuple1, even when the values are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        else if (o == null || !getClass().equals(o.getClass())) {
            return false;
        }
        else {
            Tuple1<?> cast = (Tuple1<?>)o;
            return
                _value == null ?
                    cast._value == null :
                    _value.equals(cast._value);
        }
    }

    @Override
    public int hashCode() {
        // Mixing in the class hash keeps hashing in step with equals, which also depends on the
        // runtime class.
        return (_value == null ? 0 : _value.hashCode()) ^ getClass().hashCode();
    }

    @Override
    public Set<T> asSet() {
        return Collections.singleton(_value);
    }

    @Override
    public List<T> asList() {
        return Collections.singletonList(_value);
    }
}
