/*
 * Provides one shared Profiler whose every method does nothing, returning null from enter and an
 * empty string from report.
 */
package com.dalbelix.common.profiling;

import java.io.File;

public enum NopProfiler implements Profiler {
  INSTANCE;

  @Override
  public void initialize(String ctx, String runName) {
  }

  @Override
  public Object enter(String description) {
    // Callers hand this null token back to exit, which ignores it.
    return null;
  }

  @Override
  public void exit(Object o) {
  }

  @Override
  public void stop() {
  }

  @Override
  public void discard() {
  }

  @Override
  public void reset() {
  }

  @Override
  public String report(String ctx) {
    return "";
  }

  @Override
  public void histograms(String ctx, File file) {
  }
}
