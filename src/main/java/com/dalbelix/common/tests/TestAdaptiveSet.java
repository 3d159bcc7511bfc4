package com.dalbelix.common.tests;

import com.dalbelix.common.AdaptiveSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Assert;
import org.junit.Test;

/**
 * Test cases for {@link AdaptiveSet}, across its empty, list and set stores.
 */
public class TestAdaptiveSet {
  /** The seventh element moves the set past THRESHOLD (6) to its set store. */
  @Test public void growAndShrink() {
    Set<Integer> set = AdaptiveSet.create();
    for (int i = 1; i <= 7; i++) {
      Assert.assertTrue(set.add(i));
    }
    Assert.assertFalse(set.add(7));
    Assert.assertEquals(7, set.size());
    Assert.assertEquals("{1, 2, 3, 4, 5, 6, 7}", set.toString());
    Assert.assertTrue(set.contains(7));
    Assert.assertFalse(set.contains(8));

    for (int i = 1; i <= 7; i++) {
      Assert.assertTrue(set.remove(i));
    }
    Assert.assertTrue(set.isEmpty());
    Assert.assertFalse(set.remove(1));
    Assert.assertTrue(set.add(1));
    Assert.assertEquals("{1}", set.toString());
  }

  /** retainAll and removeAll say whether the set changed, in the list and the set store. */
  @Test public void bulkResults() {
    for (int size : new int[] { 3, 8 }) {
      List<Integer> all = new ArrayList<Integer>();
      for (int i = 0; i < size; i++) {
        all.add(i);
      }
      Set<Integer> set = AdaptiveSet.create(all);
      Assert.assertFalse(set.retainAll(all));
      Assert.assertFalse(set.removeAll(Arrays.asList(-1)));
      Assert.assertTrue(set.removeAll(Arrays.asList(0)));
      Assert.assertTrue(set.retainAll(Arrays.asList(1)));
      Assert.assertEquals("{1}", set.toString());
      Assert.assertTrue(set.retainAll(Arrays.asList(5)));
      Assert.assertTrue(set.isEmpty());
      Assert.assertFalse(set.retainAll(Arrays.asList(5)));
      Assert.assertFalse(set.removeAll(Arrays.asList(5)));
    }
  }

  /** A set equals any set with the same elements, and hashes alike, in each of its stores. */
  @Test public void equality() {
    for (int size : new int[] { 0, 3, 8 }) {
      Set<Integer> expected = new HashSet<Integer>();
      for (int i = 0; i < size; i++) {
        expected.add(i);
      }
      Set<Integer> set = AdaptiveSet.create(expected);
      Assert.assertEquals(set, expected);
      Assert.assertEquals(set, AdaptiveSet.create(expected));
      Assert.assertEquals(expected.hashCode(), set.hashCode());
    }
  }
}
