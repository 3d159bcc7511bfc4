/*
 * Checks the static set helpers on small integer sets. It covers union, add, remove, difference
 * and pairwise intersection, intersection over a list of sets returned as an Option, mapping
 * through a Function1, a modifiable intersection, and printing.
 */
package com.dalbelix.common.tests;

import com.dalbelix.common.Function1;
import com.dalbelix.common.Option;
import com.dalbelix.common.Sets;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;

import org.junit.Assert;
import org.junit.Test;

/**
 * Test cases for {@link Sets}.
 */
public class TestSets {
  /**
   * These sets are shared by every test; operations checks afterwards that the helpers left them
   * unchanged.
   */
  private static final Set<Integer> ONE_TWO = Sets.fromElements(1, 2);
  private static final Set<Integer> TWO_THREE = Sets.fromElements(2, 3);

  /** Each operation gives a new set and leaves its inputs as they were. */
  @Test public void operations() {
    Assert.assertEquals(Sets.fromElements(1, 2, 3), Sets.union(ONE_TWO, TWO_THREE));
    Assert.assertEquals(Sets.fromElements(1, 2, 3), Sets.add(ONE_TWO, 3));
    Assert.assertEquals(Sets.fromElements(1), Sets.remove(ONE_TWO, 2));
    Assert.assertEquals(Sets.fromElements(1), Sets.difference(ONE_TWO, TWO_THREE));
    Assert.assertEquals(Sets.fromElements(2), Sets.intersect(ONE_TWO, TWO_THREE));
    Assert.assertEquals(Sets.fromElements(1, 2), ONE_TWO);
    Assert.assertEquals(Sets.fromElements(2, 3), TWO_THREE);
  }

  @Test public void intersectAll() {
    // 2 is the only element in {1,2}, {2,3} and {2,4}.
    Assert.assertEquals(Option.some(Sets.fromElements(2)),
                        Sets.intersect(Arrays.asList(ONE_TWO, TWO_THREE, Sets.fromElements(2, 4))));
    // With {5} in the list the result is an empty set, which is still some, not none.
    Assert.assertEquals(Option.some(Collections.<Integer>emptySet()),
                        Sets.intersect(Arrays.asList(ONE_TWO, Sets.fromElements(5), ONE_TWO)));
    // An empty list has nothing to intersect and gives the shared none instance, which is why
    // assertSame is used.
    Assert.assertSame(Option.none(), Sets.intersect(Collections.<Set<Integer>>emptyList()));
  }

  /** Equal results collapse, so mapping 1, 2, 3 by x % 2 gives two elements. */
  @Test public void map() {
    Set<Integer> parities = Sets.map(Arrays.asList(1, 2, 3), new Function1<Integer, Integer>() {
      @Override
      public Integer apply(Integer x) { return x % 2; }
    });
    Assert.assertEquals(Sets.fromElements(0, 1), parities);
  }

  /** The result can be added to, also when one of the sets is empty. */
  @Test public void intersectModifiable() {
    // {1,2} with the empty set gives an empty result, yet add(4) returns true.
    Set<Integer> none = Sets.intersectModifiable(ONE_TWO, Collections.<Integer>emptySet());
    Assert.assertTrue(none.add(4));
    Assert.assertEquals(Sets.fromElements(4), none);
  }

  @Test public void prettyPrint() {
    // An empty set prints as braces with nothing between them.
    Assert.assertEquals("{}", Sets.prettyPrint(Collections.emptySet()));
    Assert.assertEquals("{a}", Sets.prettyPrint(Collections.singleton("a")));
  }
}
