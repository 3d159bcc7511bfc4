package com.dalbelix.common;

/**
 * A function of one argument.
 */
public interface Function1<A, B>
{
    public B apply(A a);
}
