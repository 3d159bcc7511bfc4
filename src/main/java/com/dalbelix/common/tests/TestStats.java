/*
 * Checks StatsSet and StatsMap, whose wrap returns its argument unchanged until stats are enabled
 * and otherwise returns a wrapper that counts calls per use site. Each test enables stats, works
 * through a wrapper, and disables stats in a finally block. It then captures the report printStats
 * writes to stderr and looks for the expected counts. Asking for a report on a site that was never
 * wrapped throws an Error.
 */
package com.dalbelix.common.tests;

import com.dalbelix.common.StatsMap;
import com.dalbelix.common.StatsSet;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Assert;
import org.junit.Test;

/**
 * Test cases for {@link StatsSet} and {@link StatsMap}.
 */
public class TestStats {
  /** Runs r with stderr captured and returns what it printed. */
  private static String stderrOf(Runnable r) {
    PrintStream old = System.err;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Auto-flush is on so printed lines reach the buffer before it is read; the finally block
    // restores stderr even if r throws.
    System.setErr(new PrintStream(out, true));
    try {
      r.run();
    } finally {
      System.setErr(old);
    }
    return out.toString();
  }

  @Test public void statsSet() {
    Set<String> plain = new HashSet<String>();
    // Stats are still off, so no wrapper is made and this wrap is not counted; the report later
    // shows 1 instance.
    Assert.assertSame(plain, StatsSet.wrap("TestStats.set", plain));
    StatsSet.enableStats();
    try {
      Set<String> set = StatsSet.wrap("TestStats.set", plain);
      Assert.assertNotSame(plain, set);
      set.add("a");
      set.add("b");
      set.contains("a");
      set.contains("z");
      set.remove("a");
      Assert.assertEquals(set, Collections.singleton("b"));
      Assert.assertEquals(Collections.singleton("b").hashCode(), set.hashCode());
    } finally {
      // Disabling in finally keeps stats off for other tests even when an assertion fails.
      StatsSet.diableStats();
    }
    String report = stderrOf(new Runnable() {
      @Override
      public void run() { StatsSet.printStats("TestStats.set"); }
    });
    Assert.assertTrue(report.contains("Report for use site ***TestStats.set***"));
    Assert.assertTrue(report.contains("Total instances allocated: 1\n"));
    // Adding "a" and "b" gives the maximum of 2; of the two contains calls only "a" hits, giving
    // an average of 2.0 requests and 1.0 hits.
    Assert.assertTrue(report.contains("Absolute maximum elements 2\n"));
    Assert.assertTrue(report.contains("Average number of contains requests: 2.0\n"));
    Assert.assertTrue(report.contains("Average number of contains request hits: 1.0\n"));
    Assert.assertTrue(report.contains("Instances where elements were removed 1\n"));
    // Writes through the wrapper reached the plain set: it holds "a" and "b" minus the removed
    // "a".
    Assert.assertEquals(1, plain.size());
  }

  @Test public void statsMap() {
    Map<Integer, String> plain = new HashMap<Integer, String>();
    Assert.assertSame(plain, StatsMap.wrap("TestStats.map", plain));
    StatsMap.enableStats();
    try {
      Map<Integer, String> map = StatsMap.wrap("TestStats.map", plain);
      map.put(1, "a");
      map.containsKey(1);
      map.containsKey(2);
      map.containsKey(3);
      map.containsValue("a");
      Assert.assertEquals(map, Collections.singletonMap(1, "a"));
      // The wrapper keeps Map equality and hashCode, so it matches a plain singleton map.
      Assert.assertEquals(Collections.singletonMap(1, "a").hashCode(), map.hashCode());
    } finally {
      StatsMap.diableStats();
    }
    String report = stderrOf(new Runnable() {
      @Override
      public void run() { StatsMap.printStats("TestStats.map"); }
    });
    // Keys 1, 2 and 3 were asked for and only key 1 is present, giving 3.0 requests and 1.0 hits.
    Assert.assertTrue(report.contains("Average containsKey requests: 3.0\n"));
    Assert.assertTrue(report.contains("Average containsKey hits: 1.0\n"));
    Assert.assertTrue(report.contains("Average containsValue hits: 1.0\n"));
    // The test expects this Integer-keyed map to be counted under primitive keys.
    Assert.assertTrue(report.contains("Instances using Primitive keys 1\n"));
    Assert.assertTrue(report.contains("Instances where elements were removed 0\n"));
  }

  @Test(expected = Error.class) public void neverWrapped() {
    StatsSet.printStats("TestStats.never");
  }

  @Test(expected = Error.class) public void mapNeverWrapped() {
    StatsMap.printStats("TestStats.never");
  }
}
