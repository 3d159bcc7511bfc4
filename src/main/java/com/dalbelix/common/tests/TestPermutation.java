/*
 * Checks Permutation's identity, inverse, composition and construction, both from index lists and
 * from two orderings of the same elements. Results that can fail come back as Option, and the
 * checks against Option.none() compare by identity.
 */
package com.dalbelix.common.tests;

import com.dalbelix.common.Option;
import com.dalbelix.common.Permutation;

import java.util.Arrays;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

public class TestPermutation {
  @Test public void testIdentity() {
    Assert.assertTrue(Permutation.identity(10).isIdentity());
    Assert.assertTrue(Permutation.identity(10).inverse().isIdentity());
  }

  @Test public void testInverse() {
    Assert.assertEquals(Permutation.identity(5),
                        Permutation.identity(5).inverse());
    
    // In the index list for a permutation of size n, each of 0..n-1 must appear exactly once. Here
    // that holds, so unwrap gets a value.
    Permutation p1 = Permutation.fromList(1, 2, 0).unwrap();
    Permutation p2 = p1.inverse();
    // Composing p1 with its inverse must give the identity of the same size, 3.
    Permutation p3 = p1.compose(p2).unwrap();

    Assert.assertEquals(p3, Permutation.identity(3));
    Assert.assertEquals(p2.inverse(), p1);
  }

  @Test public void testAssoc() {
    Permutation p1 = Permutation.fromList(1, 2, 0, 3).unwrap();
    Permutation p2 = Permutation.fromList(0, 2, 3, 1).unwrap();
    Permutation p3 = Permutation.fromList(2, 3, 0, 1).unwrap();
    
    Permutation p1p2 = p1.compose(p2).unwrap();
    Permutation p2p3 = p2.compose(p3).unwrap();
    
    // Associativity is checked on the Option results, so it relies on Option equality comparing
    // the wrapped permutations.
    Assert.assertEquals(p1p2.compose(p3), p1.compose(p2p3));
  }

  /**
   * Each rejected list breaks the rule of a permutation of 0..n-1 in a different way: a negative
   * entry (-1), an entry out of range (3 for size 3), and a duplicate (2 twice).
   */
  @Test public void testDirectCreation() {
    Assert.assertNotSame(Permutation.fromList(0, 1, 2), Option.none());
    Assert.assertNotSame(Permutation.fromList(2, 0, 1), Option.none());
    Assert.assertNotSame(Permutation.fromList(1, 2, 0), Option.none());
    Assert.assertSame(Permutation.fromList(2, 0, -1), Option.none());
    Assert.assertSame(Permutation.fromList(2, 0, 3), Option.none());
    Assert.assertSame(Permutation.fromList(2, 0, 2), Option.none());
  }

  /**
   * compute relates two orderings of the same elements. Swapping the arguments must give the
   * inverse permutation.
   */
  @Test public void testCreation() {
    List<String> one =
      Arrays.asList(new String[] { "foo", "bar", "baz" });
    
    List<String> two =
      Arrays.asList(new String[] { "bar", "baz", "foo" });

    Option<Permutation> optP1 = Permutation.compute(one, two);
    Option<Permutation> optP2 = Permutation.compute(two, one);

    Assert.assertNotSame(optP1, Option.none());
    Assert.assertNotSame(optP2, Option.none());

    Assert.assertEquals(optP1.unwrap().inverse(), optP2.unwrap());

    List<String> three =
      Arrays.asList(new String[] { "bar", "baz", "qux" });
    
    // three holds qux, which one and two lack, so no permutation links them in either argument
    // order.
    Option<Permutation> optP3 = Permutation.compute(one, three);
    Option<Permutation> optP4 = Permutation.compute(three, one);
    Option<Permutation> optP5 = Permutation.compute(two, three);
    Option<Permutation> optP6 = Permutation.compute(three, two);

    Assert.assertSame(optP3, Option.none());
    Assert.assertSame(optP4, Option.none());
    Assert.assertSame(optP5, Option.none());
    Assert.assertSame(optP6, Option.none());
  }
}
