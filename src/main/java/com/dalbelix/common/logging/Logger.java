package com.dalbelix.common.logging;

/** Defines a generic logging interface with (hopefully) appropriate
 *  semantics for multiple backends (log4j, systemD).
 *  Clients should always implement the zero or one argument versions
 *  of the methods (for log4j these methods will add an exception argument
 *  which means the system will generate an exception and hence a stack
 *  trace for you). */
public interface Logger {
  /**
   * Levels run from emergency, the most severe, down to debug. Only warn and the levels above it
   * also accept a Throwable cause.
   */
  public void emergency(Object msg);
  public void emergency(Object msg, Throwable cause);

  public void alert(Object msg);
  public void alert(Object msg, Throwable cause);

  public void critical(Object msg);
  public void critical(Object msg, Throwable cause);

  public void error(Object msg);
  public void error(Object msg, Throwable cause);

  public void warn(Object msg);
  public void warn(Object msg, Throwable cause);

  public void notice(Object msg);
  public void info(Object msg);
  public void debug(Object msg);

  /** Sets the log level. 
   *  @param level Must be a valid level specification as defined by the
   *    back end.  Attempts to set an invalid level defaults to INFO and
   *    outputs an appropriate message. */
  public void setLevel(String level);

  /** Sets the layout pattern.  Enables the showing of the log level in 
   *  the output.
   *  @param layoutPattern A valid PatternLayout specification (and this
   *    should probably incude %p). */
  public void setLayoutPattern(String layoutPattern);
}
