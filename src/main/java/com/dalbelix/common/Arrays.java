/*
 * Caches one zero-length array per element type so repeated requests share a single instance, and
 * also holds one shared empty int array.
 */
package com.dalbelix.common;

import java.lang.reflect.Array;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Arrays
{
  private Arrays()
  {}

  private static final Map<Class<?>, Object> _emptyCache =
    new LinkedHashMap<Class<?>, Object>();

  /**
   * The array is created by reflection on first request; arrayType must be the array class of
   * type, as with String.class and String[].class.
   */
  public static <T> T[] empty(Class<T> type, Class<T[]> arrayType)
  {
    if (!_emptyCache.containsKey(type)) {
      _emptyCache.put(type, Array.newInstance(type, 0));
    }

    return arrayType.cast(_emptyCache.get(type));
  }

  private static final int[] _emptyInt = new int[0];

  public static int[] emptyInt()
  {
    return _emptyInt;
  }
}
