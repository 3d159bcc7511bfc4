/*
 * Checks that PartitionedSet starts each added element in its own class and that mergeClasses
 * joins whole classes, ending with all four strings in one.
 */
package com.dalbelix.common.tests;

import com.dalbelix.common.PartitionedSet;

import java.util.Arrays;
import java.util.Collection;

import org.junit.Assert;
import org.junit.Test;

public class TestPartitionedSet {
  @Test
  public void testMerging() {
    Collection<String> elements =
      Arrays.asList(new String[] { "foo", "bar", "baz", "qux" });
    
    PartitionedSet<String> set = new PartitionedSet<String>();
    // Before any merge, each element forms its own class, which the nested loop checks pair by
    // pair.
    set.addAll(elements);
    
    for (String e1 : elements) {
      for (String e2 : elements) {
        if (!e1.equals(e2)) {
          Assert.assertFalse(set.equivClass(e1).contains(e2));
          continue;
        }
        Assert.assertTrue(set.equivClass(e1).contains(e2));
      }
    }

    // Four distinct elements give four singleton classes.
    Assert.assertSame(set.equivClasses().size(), elements.size());

    set.mergeClasses("foo", "bar");
    
    Assert.assertTrue(set.equivClass("foo").contains("bar"));
    Assert.assertTrue(set.equivClass("bar").contains("foo"));

    Assert.assertFalse(set.equivClass("foo").contains("qux"));
    Assert.assertFalse(set.equivClass("foo").contains("baz"));

    Assert.assertFalse(set.equivClass("bar").contains("qux"));
    Assert.assertFalse(set.equivClass("bar").contains("baz"));

    Assert.assertFalse(set.equivClass("baz").contains("foo"));
    Assert.assertFalse(set.equivClass("baz").contains("bar"));
    Assert.assertFalse(set.equivClass("baz").contains("qux"));

    Assert.assertFalse(set.equivClass("qux").contains("foo"));
    Assert.assertFalse(set.equivClass("qux").contains("bar"));
    Assert.assertFalse(set.equivClass("qux").contains("baz"));

    // This merge is independent of the earlier one, so foo and bar stay apart from qux and baz.
    set.mergeClasses("qux", "baz");
    
    Assert.assertTrue(set.equivClass("qux").contains("baz"));
    Assert.assertTrue(set.equivClass("baz").contains("qux"));

    Assert.assertFalse(set.equivClass("qux").contains("foo"));
    Assert.assertFalse(set.equivClass("qux").contains("bar"));

    Assert.assertFalse(set.equivClass("baz").contains("foo"));
    Assert.assertFalse(set.equivClass("baz").contains("bar"));

    // bar's class is {foo, bar} and baz's class is {qux, baz}. Merging the two named elements
    // joins both whole classes, so every pair of the four ends up equivalent.
    set.mergeClasses("bar", "baz");
    
    for (String e1 : elements) {
      for (String e2 : elements) { Assert.assertTrue(set.equivClass(e1).contains(e2)); }
    }
    
    // After the three merges only one class remains.
    Assert.assertSame(set.equivClasses().size(), 1);
  }
}
