package com.dalbelix.common.tests;

import com.dalbelix.common.Position;
import com.dalbelix.common.Region;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Assert;
import org.junit.Test;

/**
 * Test cases for {@link Region} and {@link Position}.
 */
public class TestRegion {
  /** The union runs from the earliest start to the latest end and carries no file name. */
  @Test public void union() {
    Region r = Region.union(Arrays.asList(
      Region.newInstance(2, 1, 2, 3, "a.logic"),
      Region.newInstance(1, 5, 1, 9),
      Region.newInstance(3, 2, 3, 4)));
    Assert.assertEquals("1:5 - 3:4", r.toString());

    Region single = Region.newInstance(Position.newInstance(1, 1), Position.newInstance(1, 2));
    Assert.assertSame(single, Region.union(Collections.singletonList(single)));
  }

  @Test public void fileName() {
    Assert.assertEquals("(originating in a.logic) 1:5 - 1:5",
                        new Region(1, 5, "a.logic").toString());
    Assert.assertEquals("(originating in a.logic) 1:5 - 2:1",
                        Region.newInstance(Position.newInstance(1, 5), Position.newInstance(2, 1),
                                           "a.logic").toString());
  }
}
