package com.dalbelix.common.tests;

import com.dalbelix.common.Processes;
import com.dalbelix.common.Tuple3;

import org.junit.Assert;
import org.junit.Test;

/**
 * Test cases for {@link Processes}.
 */
public class TestProcesses {
  @Test public void runToCompletion() throws Exception {
    Tuple3<Integer, String, String> result = Processes.runToCompletion(
      new ProcessBuilder("sh", "-c", "echo out; echo err >&2; exit 3"));
    Assert.assertEquals(Integer.valueOf(3), result.get1());
    Assert.assertEquals("out\n", result.get2());
    Assert.assertEquals("err\n", result.get3());
  }

  /** The child's stdin is closed, so a command that reads it to its end finishes. */
  @Test(timeout = 20000) public void closesStdin() throws Exception {
    Tuple3<Integer, String, String> result = Processes.runToCompletion(new ProcessBuilder("cat"));
    Assert.assertEquals(Integer.valueOf(0), result.get1());
    Assert.assertEquals("", result.get2());
  }

  /** add gives a new builder and leaves the one it was called on unchanged. */
  @Test public void commandBuilder() {
    Processes.CommandBuilder base = Processes.CommandBuilder.newInstance("ls", "-a");
    Processes.CommandBuilder longer = base.add("-l");
    Assert.assertArrayEquals(new String[] { "ls", "-a" }, base.asArray());
    Assert.assertEquals("ls -a -l", longer.asString());
    Assert.assertSame(base, base.maybeAdd(false, "-l"));
    Assert.assertEquals("ls -a -t", base.maybeAdd(true, "-t").asString());
  }
}
