/*
 * Checks exact and within-distance lookups on a BKTreeMap keyed by Levenshtein distance over
 * strings.
 */
package com.dalbelix.common.tests;

import com.dalbelix.common.BKTreeMap;
import com.dalbelix.common.LevenshteinDistance;
import com.dalbelix.common.Option;

import java.util.Map;

import org.junit.Assert;
import org.junit.Test;

public class TestBKTreeMap {

  @Test
  public void testExact() {
    // add returns the map, so the entries are chained onto the empty map built with the distance
    // metric.
    BKTreeMap<String,Boolean> map =
      BKTreeMap.<String,Boolean>empty(LevenshteinDistance.INSTANCE) // NOPMD
      .add("bar", true)
      .add("foo", true);

    Option<Boolean> findFoo = map.get("foo");
    Option<Boolean> findBar = map.get("bar");
    Option<Boolean> findBaz = map.get("baz");

    Assert.assertTrue(findFoo.isSome());
    Assert.assertTrue(findBar.isSome());
    Assert.assertTrue(findBaz.isNone());
  }

  @Test
  public void testNear() {
    BKTreeMap<String,Boolean> map =
      BKTreeMap.<String,Boolean>empty(LevenshteinDistance.INSTANCE) // NOPMD
      .add("bar", true)
      .add("foo", true);

    // "baz" is one substitution from "bar" and three from "foo". So with radius 1, bar appears in
    // the group keyed by distance 1.
    Map<Integer,Map<String,Boolean>> result = map.get("baz", 1);

    Assert.assertTrue(result.get(1).containsKey("bar"));
  }
}
