package com.dalbelix.common;

/**
 * Helpers for the Void type.
 */
public final class Voids
{
    /**
     * Not instantiable. Void has no instances either, so null is its only value.
     */
    private Voids() { }

    /**
     * The value to use for Void. Typically used to return the value for a
     * function whose return type is {@code Void}.
     */
    public static final Void INSTANCE = null;
}
