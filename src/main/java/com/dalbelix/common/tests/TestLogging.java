/*
 * Redirects standard error around each test to check the systemd logger's output. Every line
 * carries a <n> priority prefix, and messages below the set level are dropped. SystemDLevel is
 * checked as it maps names and log4j integers to its levels.
 */
package com.dalbelix.common.tests;

import com.dalbelix.common.logging.LoggerUtils;
import com.dalbelix.common.logging.SystemDLevel;
import com.dalbelix.common.logging.SystemDLogger;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.apache.log4j.Level;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * Test cases for the systemd logging in {@link com.dalbelix.common.logging}.
 */
public class TestLogging {
  private PrintStream _oldErr;
  private ByteArrayOutputStream _err;

  /**
   * Before and After run around every test, so each test reads only its own output from _err.
   */
  @Before public void captureStderr() {
    _oldErr = System.err;
    _err = new ByteArrayOutputStream();
    System.setErr(new PrintStream(_err, true));
  }

  @After public void restoreStderr() {
    System.setErr(_oldErr);
  }

  @Test public void noticeLevel() {
    SystemDLogger logger = LoggerUtils.createSystemDLogger("TestLogging.notice", "NOTICE", "%p %m%n");
    logger.notice("started");
    logger.info("dropped");
    logger.debug("dropped");
    logger.error("failed", new RuntimeException("cause"));

    // The logged exception's trace spans several lines, and each trace line gets a prefix of its
    // own, as lines[2] shows.
    String[] lines = _err.toString().split("\n");
    // Priority 5 goes with NOTICE and 3 with ERROR, following the syslog numbering that systemd
    // reads.
    Assert.assertEquals("<5>NOTICE started", lines[0]);
    Assert.assertEquals("<3>ERROR failed", lines[1]);
    Assert.assertEquals("<3>    java.lang.RuntimeException: cause", lines[2]);
    Assert.assertTrue(lines.length > 3);
    for (String line : lines) {
      Assert.assertFalse(line, line.contains("dropped"));
      // Only the two logged levels appear, and every line has a prefix, the stack-trace lines
      // included.
      Assert.assertTrue(line, line.startsWith("<5>") || line.startsWith("<3>"));
    }
  }

  /** An unknown level is reported with the valid ones, and INFO is used instead. */
  @Test public void unknownLevel() {
    SystemDLogger logger = SystemDLogger.getLogger("TestLogging.unknown");
    logger.setLayoutPattern("%p %m%n");
    logger.setLevel("LOUD");
    logger.info("shown");
    logger.debug("dropped");
    // The warning about the bad level is itself logged at ERROR, ahead of the INFO message.
    Assert.assertEquals("<3>ERROR Level LOUD is not a valid level specification.  Defaulting to INFO.  "
                        + "Valid levels are: FATAL, ALERT, CRITICAL, ERROR, WARN, NOTICE, INFO, DEBUG\n"
                        + "<6>INFO shown\n", _err.toString());
  }

  @Test public void toLevel() {
    Assert.assertSame(SystemDLevel.SD_NOTICE, SystemDLevel.toLevel("NOTICE"));
    // FATAL maps to SD_EMERG, but EMERG is not an accepted name and gives null.
    Assert.assertSame(SystemDLevel.SD_EMERG, SystemDLevel.toLevel("FATAL"));
    Assert.assertNull(SystemDLevel.toLevel("EMERG"));
    // Lower-case notice does not match, so the default passed in is returned.
    Assert.assertSame(SystemDLevel.SD_DEBUG, SystemDLevel.toLevel("notice", SystemDLevel.SD_DEBUG));
    // One below WARN's integer maps to NOTICE, while an unknown integer such as 12345 gives null
    // unless a default is passed.
    Assert.assertSame(SystemDLevel.SD_NOTICE, SystemDLevel.toLevel(Level.WARN.toInt() - 1));
    Assert.assertSame(SystemDLevel.SD_WARNING, SystemDLevel.toLevel(Level.WARN.toInt()));
    Assert.assertNull(SystemDLevel.toLevel(12345));
    Assert.assertSame(SystemDLevel.SD_INFO, SystemDLevel.toLevel(12345, SystemDLevel.SD_INFO));
  }

  @Test public void stackTraceMessage() {
    String trace = LoggerUtils.createStackTraceMessage(new IllegalStateException("broken"));
    Assert.assertTrue(trace.startsWith("java.lang.IllegalStateException: broken"));
    // The trace names the method that threw, so it holds the stack frames and not just the
    // message.
    Assert.assertTrue(trace.contains("at " + TestLogging.class.getName() + ".stackTraceMessage"));
  }
}
