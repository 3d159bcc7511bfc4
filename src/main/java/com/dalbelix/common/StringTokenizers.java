/*
 * Adapts a StringTokenizer to the for-each loop: every iterator reads tokens straight from the one
 * tokenizer it was given, so tokens are used up as they are read.
 */
package com.dalbelix.common;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * Helpers for StringTokenizer.
 */
public final class StringTokenizers
{
    private StringTokenizers() { }

    /**
     * The remaining tokens as an Iterable. It reads the tokenizer itself, so it can be iterated
     * only once.
     */
    public static Iterable<String> asIterable(final StringTokenizer st) {
        assert st != null;
        return new Iterable<String>() {
            @Override
            public Iterator<String> iterator() {
                // Each call returns a new iterator over the same tokenizer, so a second iterator
                // picks up where the first stopped, not at the first token.
                return new Iterator<String>() {
                    @Override
                    public boolean hasNext() {
                        return st.hasMoreTokens();
                    }

                    @Override
                    public String next() {
                        if (!st.hasMoreTokens()) {
                            throw new NoSuchElementException();
                        }
                        return st.nextToken();
                    }

                    @Override
                    public void remove() {
                        // A token taken from a tokenizer cannot be put back, so removal is
                        // refused.
                        throw new UnsupportedOperationException();
                    }
                };
            }
        };
    }
}
