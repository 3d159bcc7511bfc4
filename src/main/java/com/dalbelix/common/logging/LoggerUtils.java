/*
 * Helpers for building a configured SystemDLogger and for capturing a throwable's stack trace as a
 * string.
 */
package com.dalbelix.common.logging;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** Reusable logging-related routines. */
public class LoggerUtils {
  public static SystemDLogger createSystemDLogger(String label, String logLevel, String layoutPattern) {
    SystemDLogger logger = SystemDLogger.getLogger(label);
    logger.setLevel(logLevel);
    logger.setLayoutPattern(layoutPattern);
    return logger;
  }

  public static String createStackTraceMessage(Throwable t) {
    assert t != null;
    ByteArrayOutputStream bao = new ByteArrayOutputStream();
    PrintStream ps = new PrintStream(bao);
    t.printStackTrace(ps);
    try {
      bao.flush();
      bao.close();
      // The PrintStream is flushed before bao is read so no buffered trace text is lost; close
      // failures are ignored since the text is already in memory.
      ps.flush();
      ps.close();
    } catch (Throwable e) {
      // ignore
    }
    return bao.toString();
  }
}
