package com.dalbelix.common.tests;

import com.dalbelix.common.LevenshteinDistance;

import org.junit.Assert;
import org.junit.Test;

/**
 * Test cases for {@link LevenshteinDistance}.
 */
public class TestLevenshtein {

  /**
   * The triangle check uses strict <. That holds here because "a" to "babble" is 5, while the
   * other two distances sum to at least 6.
   */
  @Test public final void distances() {
    // base facts
    Assert.assertTrue(LevenshteinDistance.INSTANCE.distance("", "a") == 1);
    // A single substitution costs 1, the same as one insertion.
    Assert.assertTrue(LevenshteinDistance.INSTANCE.distance("a", "b") == 1);

    // a deletion costs the same as an insertion
    Assert.assertTrue(LevenshteinDistance.INSTANCE.distance("abc", "ab") ==
                      LevenshteinDistance.INSTANCE.distance("ac", "abc"));

    // triangle-inequality
    Assert.assertTrue
      (LevenshteinDistance.INSTANCE.distance("a", "babble") <
       LevenshteinDistance.INSTANCE.distance("a", "frob") +
       LevenshteinDistance.INSTANCE.distance("frob", "babble"));

    // distance is zero for identical strings
    Assert.assertTrue(LevenshteinDistance.INSTANCE.distance("", "") == 0);
  }
}
