package com.dalbelix.common.logging;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Layout;
import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;

/** An Appender suitable for loggers the output for systemD.
 * 
 *  <p>We take the approach of always outputting to stderr with an appropriate
 *  systemD log level prefix.  This will mean that any systemD filters to stderr
 *  will see that instead.</p> */
public class SystemDAppender extends AppenderSkeleton {
  /** Default ctor.  Make sure you set the layout up properly! */
  public SystemDAppender() {
  }

  /** @param layout The PatternLayout to use. */
  public SystemDAppender(Layout layout) {
    assert layout != null;
    setLayout(layout);
  }
  
  @Override
  public void append(LoggingEvent event) {
    assert event != null;

    String systemdPrefix = getSystemDPrefix(event.getLevel());
    System.err.print(systemdPrefix);
    System.err.print(layout.format(event));
    // When the layout leaves throwables to the appender, each stack trace line gets its own prefix
    // and a four-space indent, so every line carries the level.
    if (layout.ignoresThrowable()) {
      String[] s = event.getThrowableStrRep();
      if (s != null) {
        int len = s.length;
        for (int i = 0; i < len; i++) {
          System.err.print(systemdPrefix);
          System.err.print("    ");
          System.err.print(s[i]);
          System.err.print(Layout.LINE_SEP);
        }
      }
    }
  }

  @Override
  public void close() { }

  @Override
  public boolean requiresLayout() { return true; }

  /**
   * Plain log4j levels fall back to their syslog number, so Level.WARN gives <4>.
   */
  protected String getSystemDPrefix(Level level) {
    assert level != null;

    if (level instanceof SystemDLevel)
      return ((SystemDLevel)level).getPrefix();
    else
      return "<" + level.getSyslogEquivalent() + ">";
  }
}
