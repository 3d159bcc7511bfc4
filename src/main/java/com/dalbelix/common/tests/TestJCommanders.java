/*
 * Builds a JCommander with global options and one command, captures what printUsage writes to
 * standard output, and checks the layout of the usage text. It also checks that a JCommander
 * without a program name makes getDisplayName throw.
 */
package com.dalbelix.common.tests;

import com.beust.jcommander.JCommander;
import com.beust.jcommander.Parameter;
import com.beust.jcommander.Parameters;
import com.dalbelix.common.jcommander.JCommanders;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Assert;
import org.junit.Test;

/**
 * Test cases for {@link JCommanders}.
 */
public class TestJCommanders {
  static class GlobalOptions {
    @Parameter(names = "--port", description = "Port to listen on")
    int port = 5518;

    @Parameter(names = { "-v", "--verbose" }, description = "Print more")
    boolean verbose = false;
  }

  @Parameters(commandDescription = "Start the server")
  static class StartCommand {
    @Parameter(names = "--threads", description = "Worker threads")
    int threads = 4;
  }

  @Test public void printUsage() {
    JCommander jc = new JCommander(new GlobalOptions());
    jc.addCommand("start", new StartCommand());
    jc.setProgramName("blox");

    // System.out is swapped for a buffer and restored in finally, so even a failing print leaves
    // standard output as it was for later tests.
    PrintStream old = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    System.setOut(new PrintStream(out, true));
    try {
      JCommanders.printUsage(jc);
    } finally {
      System.setOut(old);
    }
    String usage = out.toString();
    // The fragments pin the exact spacing: option names are padded to a fixed column, and defaults
    // come from the field initialisers, 5518 for the port and 4 for threads.
    Assert.assertTrue(usage, usage.startsWith(
      "Usage: blox [global options] cmd [cmd options] [cmd argument] \n\n Global options:"));
    Assert.assertTrue(usage, usage.contains("\n   --port           Port to listen on  (default 5518)"));
    Assert.assertTrue(usage, usage.contains("\n   -v, --verbose    Print more\n"));
    Assert.assertTrue(usage, usage.contains("\n  Commands: \n    start                     Start the server\n"));
    Assert.assertTrue(usage, usage.contains("      Options:\n        --threads        Worker threads  (default 4)"));
  }

  /**
   * setProgramName is never called here, which is the case under test.
   */
  @Test(expected = IllegalArgumentException.class) public void noProgramName() {
    JCommanders.getDisplayName(new JCommander(new GlobalOptions()));
  }
}
