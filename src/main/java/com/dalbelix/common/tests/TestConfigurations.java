/*
 * Checks INI configurations in two ways. loadConfiguration reads a named file from the two test
 * deployments, and overlay merges two configurations parsed from in-memory text. In both cases the
 * upper layer's entries win, both at top level and inside each section.
 */
package com.dalbelix.common.tests;

import com.dalbelix.common.Option;
import com.dalbelix.common.config.Configuration;
import com.dalbelix.common.config.Configurations;
import com.dalbelix.common.config.LayeredConfiguration;

import java.util.Arrays;
import java.util.ArrayList;

import org.apache.commons.configuration.HierarchicalINIConfiguration;
import org.junit.Assert;
import org.junit.Test;

/**
 * Test cases for {@link Configurations} and {@link LayeredConfiguration}. The build points
 * DALBELIX_HOME and LB_DEPLOYMENT_HOME at the two deployments under testdata/.
 */
public class TestConfigurations {
  /** LB_DEPLOYMENT_HOME's file overlays DALBELIX_HOME's. */
  @Test public void loadConfiguration() {
    // unwrap is fine here because test.config exists under testdata; the file called
    // missing.config exists in neither deployment, as the last assert checks.
    Configuration config = Configurations.loadConfiguration("test.config").unwrap();
    Assert.assertEquals(Arrays.asList("name", "port"), new ArrayList<String>(config.getFieldNames()));
    Assert.assertEquals(Option.some("base"), config.getString("name"));
    Assert.assertEquals(Option.some("6000"), config.getString("port"));
    Assert.assertEquals(Arrays.asList("server", "logging", "client"),
                        new ArrayList<String>(config.getSectionNames()));
    Configuration server = config.getSection("server").unwrap();
    Assert.assertEquals(Option.some("localhost"), server.getString("host"));
    Assert.assertEquals(Option.some("8"), server.getString("threads"));
    Assert.assertEquals(Option.some("30"), config.getSection("client").unwrap().getString("timeout"));
    // A section found in neither layer gives none, not an empty section.
    Assert.assertTrue(config.getSection("nope").isNone());

    // assertSame works because none() always returns the same shared instance.
    Assert.assertSame(Option.none(), Configurations.loadConfiguration("missing.config"));
  }

  /**
   * Parses INI text from a string, so each test can build its layers without files.
   */
  private static LayeredConfiguration ini(String text) throws Exception {
    HierarchicalINIConfiguration ini = new HierarchicalINIConfiguration();
    ini.load(new java.io.StringReader(text));
    return LayeredConfiguration.newInstance(ini);
  }

  @Test public void overlay() throws Exception {
    LayeredConfiguration lower = ini("a = 1\nb = 2\n[s]\nx = 1\ny = 2\n[t]\nz = 1\n");
    LayeredConfiguration upper = ini("b = 3\nc = 4\n[s]\ny = 3\n[u]\nw = 1\n");
    LayeredConfiguration both = lower.overlay(upper);
    // Keys are merged one by one even inside a section: s keeps x=1 from lower but takes y=3 from
    // upper, and t and u, each present in only one layer, are carried over.
    Assert.assertEquals("{a=1, b=3, c=4}\n"
                        + "{s={x=1, y=3}\n{}, t={z=1}\n{}, u={w=1}\n{}}", both.toString());
    // overlay leaves both of its inputs unchanged.
    Assert.assertEquals("{a=1, b=2}\n{s={x=1, y=2}\n{}, t={z=1}\n{}}", lower.toString());
    Assert.assertEquals("{b=3, c=4}\n{s={y=3}\n{}, u={w=1}\n{}}", upper.toString());
  }
}
