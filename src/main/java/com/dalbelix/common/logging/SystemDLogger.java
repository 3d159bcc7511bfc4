/*
 * Adapts the Logger interface to a named log4j logger, logging each call at the matching
 * SystemDLevel so SystemDAppender can prefix lines with systemd priority markers. Instances come
 * from getLogger; setLevel sets the threshold and setLayoutPattern attaches the systemd appender.
 */
package com.dalbelix.common.logging;

import org.apache.log4j.PatternLayout;

/** A Logger whose output is friendly towards SystemD. */
public class SystemDLogger implements Logger {
  /**
   * log4j loggers are shared by name, so two SystemDLogger objects with the same name configure
   * and write through one underlying logger.
   */
  org.apache.log4j.Logger _logger = null;

  /** Creates a new one.  You must manually set the layout! */
  protected SystemDLogger(String name) {
    assert name != null;
    assert name.length() > 0;
    _logger = org.apache.log4j.Logger.getLogger(name);
  }

  @Override
  public void emergency(Object msg) {
    _logger.log(SystemDLevel.SD_EMERG, msg);
  }

  @Override
  public void emergency(Object msg, Throwable cause) {
    _logger.log(SystemDLevel.SD_EMERG, msg, cause);
  }

  @Override
  public void alert(Object msg) {
    _logger.log(SystemDLevel.SD_ALERT, msg);
  }

  @Override
  public void alert(Object msg, Throwable cause) {
    _logger.log(SystemDLevel.SD_ALERT, msg, cause);
  }

  @Override
  public void critical(Object msg) {
    _logger.log(SystemDLevel.SD_CRIT, msg);
  }

  @Override
  public void critical(Object msg, Throwable cause) {
    _logger.log(SystemDLevel.SD_CRIT, msg, cause);
  }

  @Override
  public void error(Object msg) {
    _logger.log(SystemDLevel.SD_ERR, msg);
  }

  @Override
  public void error(Object msg, Throwable cause) {
    _logger.log(SystemDLevel.SD_ERR, msg, cause);
  }

  @Override
  public void warn(Object msg) {
    _logger.log(SystemDLevel.SD_WARNING, msg);
  }

  @Override
  public void warn(Object msg, Throwable cause) {
    _logger.log(SystemDLevel.SD_WARNING, msg, cause);
  }

  @Override
  public void notice(Object msg) {
    _logger.log(SystemDLevel.SD_NOTICE, msg);
  }

  @Override
  public void info(Object msg) {
    _logger.log(SystemDLevel.SD_INFO, msg);
  }

  @Override
  public void debug(Object msg) {
    _logger.log(SystemDLevel.SD_DEBUG, msg);
  }

  @Override
  public void setLevel(String level) {
    assert level != null;
    assert level.length() > 0;
    // Matching is by exact level name: FATAL, ALERT, CRITICAL, ERROR, WARN, NOTICE, INFO or DEBUG;
    // "warn" or "EMERG" returns null and takes the fallback.
    SystemDLevel sdlevel = (SystemDLevel)SystemDLevel.toLevel(level);
    if (sdlevel == null) {
      // The threshold is set to INFO before the complaint is logged, so the error-level message
      // passes it.
      _logger.setLevel(SystemDLevel.INFO);
      _logger.error("Level " + level
            + " is not a valid level specification.  " 
            + "Defaulting to " + SystemDLevel.INFO + ".  Valid levels are: "
            + SystemDLevel.getLevelStrings());
    } else {
      _logger.setLevel(sdlevel);
    }
  }

  @Override
  public void setLayoutPattern(String layoutPattern) {
    assert layoutPattern != null;
    SystemDAppender appender
      = new SystemDAppender(new PatternLayout(layoutPattern));
    // Each call adds another appender rather than replacing one, so calling it twice prints every
    // message twice.
    _logger.addAppender(appender);
  }

  public static SystemDLogger getLogger(String name) {
    assert name != null;
    assert name.length() > 0; 
    return new SystemDLogger(name); 
  }
}
