/*
 * Models a value that may be absent. some wraps a value in a Tuple1, none hands out one shared
 * None, and wrap chooses between them by testing for null. Callers check isSome or isNone, then
 * read the value with unwrap, with unwrap and a default, or with unwrapOrThrow and an exception
 * they supply; on None, asSet and asList give empty views.
 */
package com.dalbelix.common;

import java.util.Collections;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * An optional value: either the present case, Tuple1, or the absent case, one shared instance
 * returned by none().
 */
public abstract class Option<T> implements Tuple
{
    /**
     * One instance serves every type argument because None holds no value, so the cast in none()
     * can never expose an element of the wrong type.
     */
    private static final Option<?> NONE = new None<Object>();

    public static <T> Option<T> some(T value) {
        return new Tuple1<T>(value);
    }

    @SuppressWarnings("unchecked")
    public static <T> Option<T> none() {
        return (Option<T>)NONE;
    }

    /** Gives none for null and some of the value otherwise. */
    public static <T> Option<T> wrap(T value) {
        // Option.<T>none() fixes the type argument so that both branches of the conditional have
        // type Option<T>.
        return value == null ? Option.<T>none() : some(value);
    }

    public abstract T unwrap();

    public abstract T unwrap(T forNone);

    /**
     * The caller builds the throwable, and None throws it unchanged, so its checked type S is the
     * only one the call declares.
     */
    public abstract <S extends Throwable> T unwrapOrThrow(S s) throws S;

    public abstract boolean isSome();

    public boolean isNone() {
        return !isSome();
    }

    public abstract Set<T> asSet();

    public abstract List<T> asList();

    private static final class None<T> extends Option<T>
    {
        @Override
        public int arity() {
            return 0;
        }

        @Override
        public T unwrap() {
            // Unwrapping none fails, so check isSome first or pass a default to unwrap(forNone).
            throw new NoSuchElementException("unwrap of none");
        }

        @Override
        public T unwrap(T forNone) {
            return forNone;
        }

        @Override
        public <S extends Throwable> T unwrapOrThrow(S s) throws S {
            throw s;
        }

        @Override
        public boolean isSome() {
            return false;
        }

        @Override
        public String toString() {
            // Prints as an empty tuple, in line with arity 0.
            return "()";
        }

        @Override
        public Set<T> asSet() {
            return Collections.emptySet();
        }

        @Override
        public List<T> asList() {
            return Collections.emptyList();
        }
    }
}
