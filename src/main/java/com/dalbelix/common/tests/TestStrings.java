/*
 * Checks the text helpers in Strings: English lists, suffix trimming, word wrapping, hex and case
 * conversions, joining, and rendering an object's fields.
 */
package com.dalbelix.common.tests;

import com.dalbelix.common.Option;
import com.dalbelix.common.Strings;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Assert;
import org.junit.Test;

public class TestStrings {
  /**
   * Two items are joined by "or" alone. From three items on, commas separate them and the last one
   * also gets a comma before "or".
   */
  @Test public final void listAltEnglish() {
    Assert.assertEquals("foo", Strings.listAltEnglish(Arrays.asList(new String[] { "foo" })));
    Assert.assertEquals("foo or bar",
                        Strings.listAltEnglish(Arrays.asList(new String[] { "foo", "bar" })));
    Assert.assertEquals("foo, bar, or baz", Strings.listAltEnglish(Arrays.asList(new String[] { "foo",
        "bar", "baz" })));
    Assert.assertEquals("foo, bar, baz, or qux",
                        Strings.listAltEnglish(Arrays.asList(new String[] { "foo", "bar", "baz", "qux" })));
    
    // listConjEnglish follows the same comma rules as listAltEnglish but with "and".
    Assert.assertEquals("foo", Strings.listConjEnglish(Arrays.asList(new String[] { "foo" })));
    Assert.assertEquals("foo and bar",
                        Strings.listConjEnglish(Arrays.asList(new String[] { "foo", "bar" })));
    Assert.assertEquals("foo, bar, and baz", Strings.listConjEnglish(Arrays.asList(new String[] { "foo",
        "bar", "baz" })));
    Assert.assertEquals("foo, bar, baz, and qux",
                        Strings.listConjEnglish(Arrays.asList(new String[] { "foo", "bar", "baz", "qux" })));
  }

  @Test public void trimSuffix() {
    // A matching suffix gives Some of the rest, an empty suffix leaves the string whole, and a
    // string that doesn't end with the suffix gives None.
    Assert.assertEquals(Option.some("foo"), Strings.trimSuffix("foo.logic", ".logic"));
    Assert.assertEquals(Option.some(""), Strings.trimSuffix("logic", "logic"));
    Assert.assertEquals(Option.some("unix"), Strings.trimSuffix("unix", ""));
    Assert.assertEquals(Option.none(), Strings.trimSuffix("", ".logic"));
    Assert.assertEquals(Option.none(), Strings.trimSuffix("fooo", "foo"));
  }

  /**
   * The indents count against the width; a word longer than the width is cut into pieces of
   * width - 1 characters.
   */
  @Test public void wrap() {
    // "the quick " is exactly 10 characters, so a line may fill the width with its trailing space
    // kept.
    Assert.assertEquals(Arrays.asList("the quick ", "brown"),
                        Strings.wrap("the quick brown", 10, 0, 0));
    // The first line gets 2 spaces of indent and later lines get 4. "  aaa bbb" would pass width
    // 8, so bbb starts a new line, which is 8 characters with its trailing space.
    Assert.assertEquals(Arrays.asList("  aaa ", "    bbb ", "    ccc"),
                        Strings.wrap("aaa bbb ccc", 8, 2, 4));
    // With width 5 the ten-letter word is cut into pieces of 4, leaving "ij" for the last.
    Assert.assertEquals(Arrays.asList("abcd", "efgh", "ij"),
                        Strings.wrap("abcdefghij", 5, 0, 0));
    // Spaces left over after the last word give no further line.
    Assert.assertEquals(Arrays.asList("abc"), Strings.wrap("abc ", 3, 0, 0));
    // Input of only spaces gives no lines at all.
    Assert.assertEquals(Collections.emptyList(), Strings.wrap("   ", 5, 0, 0));
  }

  @Test public void conversions() {
    // Each byte becomes two lowercase hex digits, unsigned: -1 gives "ff", 10 gives "0a", 0 gives
    // "00".
    Assert.assertEquals("ff0a00", Strings.hexFromBytes(new byte[] { -1, 10, 0 }));
    Assert.assertEquals("ababab", Strings.stutter("ab", 3));
    // A count of 0 repeats nothing.
    Assert.assertEquals("", Strings.stutter("ab", 0));
    Assert.assertEquals("Foo", Strings.firstToUpperCase("foo"));
    Assert.assertEquals("fOO", Strings.firstToLowerCase("FOO"));
    Assert.assertEquals("", Strings.firstToUpperCase(""));
    Assert.assertEquals("1, 2, 3", Strings.join(Arrays.asList(1, 2, 3), ", "));
    // Joining an empty list gives the empty string, with no separator.
    Assert.assertEquals("", Strings.join(Arrays.asList(), ", "));
  }

  /**
   * Base and Point give a subclass with one inherited field, x, and one field of its own, y.
   */
  private static class Base { int x = 1; }
  private static class Point extends Base { String y = "b"; }

  /** Inherited fields are listed too, in no set order. */
  @Test public void stringOf() {
    String s = Strings.stringOf(new Point());
    Assert.assertTrue(s, s.startsWith("{Point | ") && s.endsWith("}"));
    Assert.assertTrue(s, s.contains("x=1") && s.contains("y=b"));
    // null is rendered as "(null)" rather than throwing.
    Assert.assertEquals("(null)", Strings.stringOf(null));
  }
}
