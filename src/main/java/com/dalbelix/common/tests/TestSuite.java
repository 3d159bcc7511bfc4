/*
 * Collects the listed test classes into one JUnit suite, and its main hands the arguments to
 * TestRunner, with this package and this suite as the defaults.
 */
package com.dalbelix.common.tests;

import org.junit.runner.RunWith;
import org.junit.runners.Suite;

@RunWith(Suite.class)
@Suite.SuiteClasses({
    TestArrays.class,
    TestBKTreeMap.class,
    TestLevenshtein.class,
    TestPartitionedSet.class,
    TestPermutation.class,
    TestStreams.class,
    TestStrings.class,
    TestTimingProfiler.class,
    TestOptions.class,
    TestSets.class,
    TestAdaptiveSet.class,
    TestAdaptiveMap.class,
    TestStats.class,
    TestRegion.class,
    TestVersionNumber.class,
    TestProcesses.class,
    TestConfigurations.class,
    TestConverters.class,
    TestJCommanders.class,
    TestLogging.class,
    TestProtoBuf.class
  })
public class TestSuite extends TestRunner {
  // With no argument the whole suite runs. A single argument such as "TestStrings" or
  // "TestStrings#wrap" runs only that class or method.
  public static void main(String args[]) {
    assert(args != null);
    runTests("com.dalbelix.common.tests", TestSuite.class, args);
  }
    
}
