package com.dalbelix.common.tests;

import com.dalbelix.common.AdaptiveMap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;
import org.junit.Test;

/**
 * Test cases for {@link AdaptiveMap}, across its empty, list and map stores.
 */
public class TestAdaptiveMap {
  @Test public void putGetRemove() {
    Map<String, Integer> map = AdaptiveMap.create();
    Assert.assertNull(map.put("a", 1));
    Assert.assertEquals(Integer.valueOf(1), map.put("a", 2));
    Assert.assertEquals(Integer.valueOf(2), map.get("a"));
    Assert.assertNull(map.remove("b"));
    Assert.assertEquals(Integer.valueOf(2), map.remove("a"));
    Assert.assertTrue(map.isEmpty());
    Assert.assertNull(map.remove("a"));
    Assert.assertNull(map.get("a"));
  }

  /** The seventh entry moves the map to its map store; order and values are kept. */
  @Test public void growth() {
    Map<Integer, String> map = AdaptiveMap.create();
    for (int i = 1; i <= 6; i++) {
      map.put(i, "v" + i);
    }
    // A put of an existing key on a full list store still reports the old value.
    Assert.assertEquals("v6", map.put(6, "six"));
    Assert.assertNull(map.put(7, "v7"));
    Assert.assertEquals(7, map.size());
    Assert.assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7), new ArrayList<Integer>(map.keySet()));
    Assert.assertEquals("six", map.get(6));
    Assert.assertEquals("v1", map.remove(1));
    Assert.assertNull(map.remove(1));
    Assert.assertFalse(map.containsKey(1));
    Assert.assertTrue(map.containsValue("v7"));
  }

  /** A list store keeps equal values apart, and a null value is found like any other. */
  @Test public void values() {
    Map<String, Integer> map = AdaptiveMap.create();
    map.put("a", 1);
    map.put("b", 1);
    map.put("c", null);
    Assert.assertEquals(Arrays.asList(1, 1, null), new ArrayList<Integer>(map.values()));
    Assert.assertTrue(map.containsValue(null));
    Assert.assertFalse(map.containsValue(2));
  }

  /** A map equals any map with the same entries, and hashes alike, in each of its stores. */
  @Test public void equality() {
    for (int size : new int[] { 0, 3, 8 }) {
      Map<Integer, String> expected = new HashMap<Integer, String>();
      for (int i = 0; i < size; i++) {
        expected.put(i, "v" + i);
      }
      Map<Integer, String> map = AdaptiveMap.create(expected);
      Assert.assertEquals(map, expected);
      Assert.assertEquals(map, AdaptiveMap.create(expected));
      Assert.assertEquals(expected.hashCode(), map.hashCode());
    }
  }
}
