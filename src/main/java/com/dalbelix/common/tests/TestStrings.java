package com.dalbelix.common.tests;

import com.dalbelix.common.Option;
import com.dalbelix.common.Strings;

import java.util.Arrays;

import org.junit.Assert;
import org.junit.Test;

public class TestStrings {
  /**
   * Two items are joined without a comma. Three or more get a comma before the final "or" or
   * "and".
   */
  @Test public final void listAltEnglish() {
    Assert.assertEquals("foo", Strings.listAltEnglish(Arrays.asList(new String[] { "foo" })));
    Assert.assertEquals("foo or bar",
                        Strings.listAltEnglish(Arrays.asList(new String[] { "foo", "bar" })));
    Assert.assertEquals("foo, bar, or baz", Strings.listAltEnglish(Arrays.asList(new String[] { "foo",
        "bar", "baz" })));
    Assert.assertEquals("foo, bar, baz, or qux",
                        Strings.listAltEnglish(Arrays.asList(new String[] { "foo", "bar", "baz", "qux" })));
    
    Assert.assertEquals("foo", Strings.listConjEnglish(Arrays.asList(new String[] { "foo" })));
    Assert.assertEquals("foo and bar",
                        Strings.listConjEnglish(Arrays.asList(new String[] { "foo", "bar" })));
    Assert.assertEquals("foo, bar, and baz", Strings.listConjEnglish(Arrays.asList(new String[] { "foo",
        "bar", "baz" })));
    Assert.assertEquals("foo, bar, baz, and qux",
                        Strings.listConjEnglish(Arrays.asList(new String[] { "foo", "bar", "baz", "qux" })));
  }

  /**
   * The result is none when the string does not end with the suffix: "fooo" ends in "ooo". An
   * empty suffix always matches, and a suffix equal to the whole string leaves "".
   */
  @Test public void trimSuffix() {
    Assert.assertEquals(Option.some("foo"), Strings.trimSuffix("foo.logic", ".logic"));
    Assert.assertEquals(Option.some(""), Strings.trimSuffix("logic", "logic"));
    Assert.assertEquals(Option.some("unix"), Strings.trimSuffix("unix", ""));
    Assert.assertEquals(Option.none(), Strings.trimSuffix("", ".logic"));
    Assert.assertEquals(Option.none(), Strings.trimSuffix("fooo", "foo"));
  }
}
