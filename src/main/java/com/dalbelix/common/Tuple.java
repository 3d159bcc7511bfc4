package com.dalbelix.common;

/**
  * Common interface for tuple types which have no arity-specific methods.
  *
  * @see Tuples
  */
public interface Tuple
{
    /** Return the arity of this tuple */
    public int arity();
}
