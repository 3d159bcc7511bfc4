/*
 * Declares the profiling calls: enter returns an Object token and exit takes an Object, and report
 * returns a String for a context.
 */
package com.dalbelix.common.profiling;

import java.io.File;

public interface Profiler {
  public void initialize(String ctx, String runName);

  public Object enter(String description);

  public void exit(Object o);

  public void stop();

  public void discard();

  public void reset();

  public String report(String ctx);

  public void histograms(String ctx, File file);
}
