/*
 * Checks that Arrays hands back zero-length arrays, both for int and for a generic element type.
 */
package com.dalbelix.common.tests;

import com.dalbelix.common.Arrays;

import org.junit.Assert;
import org.junit.Test;

/**
 * Test cases for methods in {@link Arrays}.
 * 
 */
public class TestArrays {
  @Test public final void emptyInt() {
    int[] empty = Arrays.emptyInt();
    Assert.assertEquals(0, empty.length);
  }
  
  @Test public final void emptyGeneric() {
    try {
      // empty takes the element class and the array class. The array class is looked up by the JVM
      // binary name of String[], which needs an unchecked cast.
      String[] empty =
        Arrays.<String>empty(String.class,
                             (Class<String[]>) Class.forName("[Ljava.lang.String;"));
      Assert.assertEquals(0, empty.length);
    } catch (ClassNotFoundException cfne) { Assert.fail(); }
  }
}
