/*
 * Feeds strings to each JCommander converter and checks either the converted value or that bad
 * input raises ParameterException.
 */
package com.dalbelix.common.tests;

import com.beust.jcommander.IStringConverter;
import com.beust.jcommander.ParameterException;
import com.dalbelix.common.Option;
import com.dalbelix.common.VersionNumber;
import com.dalbelix.common.jcommander.IntegerOptionConverter;
import com.dalbelix.common.jcommander.PortConverter;
import com.dalbelix.common.jcommander.StringOptionConverter;
import com.dalbelix.common.jcommander.StringStringMapConverter;
import com.dalbelix.common.jcommander.URIConverter;
import com.dalbelix.common.jcommander.URIOptionConverter;
import com.dalbelix.common.jcommander.VersionNumberConverter;
import com.dalbelix.common.jcommander.VersionNumberOptionConverter;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.junit.Assert;
import org.junit.Test;

/**
 * Test cases for the JCommander converters.
 */
public class TestConverters {
  /**
   * Each value must make convert throw ParameterException. A value that converts fails the test
   * with the value as its message, and any other exception propagates and fails the test as well.
   */
  private static void rejects(IStringConverter<?> converter, String... values) {
    for (String value : values) {
      try {
        converter.convert(value);
        Assert.fail(value);
      } catch (ParameterException expected) {
      }
    }
  }

  @Test public void ports() {
    Assert.assertEquals(Integer.valueOf(65535), new PortConverter().convert("65535"));
    // 65535 is accepted, while -1 and 65536, just outside that range, and a non-number are
    // rejected.
    rejects(new PortConverter(), "-1", "65536", "http");
  }

  @Test public void uris() {
    Assert.assertEquals(URI.create("blox://localhost:5518"),
                        new URIConverter().convert("blox://localhost:5518"));
    Assert.assertEquals(Option.some(URI.create("blox://localhost:5518")),
                        new URIOptionConverter().convert("blox://localhost:5518"));
    // Rejected are a URI with no scheme, one with the http scheme, one with no port and one
    // containing a space.
    rejects(new URIConverter(), "//localhost:5518", "http://localhost:5518", "blox://localhost", "blox://a b");
    rejects(new URIOptionConverter(), "http://localhost:5518");
  }

  @Test public void maps() {
    Map<String, String> expected = new HashMap<String, String>();
    expected.put("a", "b");
    expected.put("c", "d");
    // Pairs are written key->value, separated by commas and enclosed in braces.
    Assert.assertEquals(expected, new StringStringMapConverter().convert("{a->b,c->d}"));
    // A missing brace on either side, an entry without an arrow and an empty map are all rejected.
    rejects(new StringStringMapConverter(), "{a->b", "a->b}", "{a->b,c}", "{}");
  }

  @Test public void versions() {
    Assert.assertEquals(VersionNumber.newInstance("1.2").unwrap(),
                        new VersionNumberConverter().convert("1.2"));
    // The option converter's result is compared with the Option that VersionNumber.newInstance
    // returns, not with an unwrapped value.
    Assert.assertEquals(VersionNumber.newInstance("1.2.3"),
                        new VersionNumberOptionConverter().convert("1.2.3"));
    // A version with a single part, 1, is rejected.
    rejects(new VersionNumberConverter(), "1");
    rejects(new VersionNumberOptionConverter(), "x.y");
  }

  @Test public void options() {
    Assert.assertEquals(Option.some(42), new IntegerOptionConverter("--n").convert("42"));
    rejects(new IntegerOptionConverter("--n"), "forty");
    // An empty string becomes some of the empty string, not none.
    Assert.assertEquals(Option.some(""), new StringOptionConverter().convert(""));
  }
}
