/*
 * Logger that discards everything: each logging method and both setters have empty bodies, so it
 * can fill any place needing a Logger when no output is wanted.
 */
package com.dalbelix.common.logging;

/** A nop logging implementation. */
public enum NopLogger implements Logger {
  /**
   * Sole enum constant, one shared instance with no state.
   */
  INSTANCE;

  @Override
  public void emergency(Object msg) { }

  @Override
  public void emergency(Object msg, Throwable cause) { }

  @Override
  public void alert(Object msg) { }

  @Override
  public void alert(Object msg, Throwable cause) { }

  @Override
  public void critical(Object msg) { }

  @Override
  public void critical(Object msg, Throwable cause) { }

  @Override
  public void error(Object msg) { }

  @Override
  public void error(Object msg, Throwable cause) { }

  @Override
  public void warn(Object msg) { }

  @Override
  public void warn(Object msg, Throwable cause) { }

  @Override
  public void notice(Object msg) { }

  @Override
  public void info(Object msg) { }

  @Override
  public void debug(Object msg) { }

  @Override
  public void setLevel(String level) { }

  @Override
  public void setLayoutPattern(String layoutPattern) { }
}
