/*
 * Checks that VersionNumber parses "major.minor" with an optional patch level, rejects other forms
 * as none, and compares versions through subsumes and equals.
 */
package com.dalbelix.common.tests;

import com.dalbelix.common.Option;
import com.dalbelix.common.VersionNumber;

import org.junit.Assert;
import org.junit.Test;

/**
 * Test cases for {@link VersionNumber}.
 */
public class TestVersionNumber {
  private static VersionNumber v(String s) {
    // unwrap is safe here because every string passed in is a valid version.
    return VersionNumber.newInstance(s).unwrap();
  }

  @Test public void parse() {
    Assert.assertEquals(2, v("2.5").getMajorNumber());
    Assert.assertEquals(5, v("2.5").getMinorNumber());
    Assert.assertTrue(v("2.5").getPatchLevel().isNone());
    Assert.assertEquals(Option.some(1), v("2.5.1").getPatchLevel());
    Assert.assertEquals("2.5.1", v("2.5.1").toString());
    for (String bad : new String[] { "2", "1.2.3.4", "0.1", "a.b", "1.x", "1.-1", "1.2.-1" }) {
      // Each of these strings must give the shared none instance; the string is the assertion
      // message.
      Assert.assertSame(bad, Option.none(), VersionNumber.newInstance(bad));
    }
  }

  /** A version without a patch level subsumes every patch of itself, but not the reverse. */
  @Test public void subsumesAndEquality() {
    Assert.assertTrue(v("1.2").subsumes(v("1.2.3")));
    Assert.assertTrue(v("1.2").subsumes(v("1.2")));
    Assert.assertTrue(v("1.2.3").subsumes(v("1.2.3")));
    Assert.assertFalse(v("1.2.3").subsumes(v("1.2")));
    Assert.assertFalse(v("1.2.3").subsumes(v("1.2.4")));
    Assert.assertFalse(v("1.2").subsumes(v("1.3")));

    Assert.assertEquals(v("2.5"), v("2.5"));
    Assert.assertEquals(v("2.5").hashCode(), v("2.5").hashCode());
    Assert.assertEquals(v("2.5.1"), v("2.5.1"));
    // "2.5" has no patch level while "2.5.0" has patch 0, so the two are not equal.
    Assert.assertNotEquals(v("2.5"), v("2.5.0"));
  }
}
