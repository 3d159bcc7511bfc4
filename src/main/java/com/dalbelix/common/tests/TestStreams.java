/*
 * Checks Streams: reliableRead into a buffer slice on empty, short and longer streams, readAll
 * into a string, and readInt of four bytes.
 */
package com.dalbelix.common.tests;

import com.dalbelix.common.Option;
import com.dalbelix.common.Streams;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.junit.Assert;
import org.junit.Test;

/**
 * Test cases for methods in {@link Streams}.
 * 
 */
public class TestStreams {
  /**
   * Reading from an empty stream returns a count of 0.
   */
  @Test public final void testEmpty() throws IOException {
    byte[] buffer = new byte[10];
    int numRead =
      Streams.reliableRead(new ByteArrayInputStream(new byte[0]), buffer,
                           0, 5);
    Assert.assertEquals(0, numRead);
  }
  
  /**
   * Asking for 8 bytes from a 4-byte stream returns the 4 available, with no error.
   */
  @Test public final void testIncomplete() throws IOException {
    byte[] buffer = new byte[10];
    byte[] data = { 0, 1, 2, 3 };
    int numRead =
      Streams.reliableRead(new ByteArrayInputStream(data), buffer,
                           0, 8);
    Assert.assertEquals(data.length, numRead);
  }
  
  @Test public final void testCompleteOne() throws IOException {
    byte[] buffer = new byte[10];
    byte[] data = { 0, 1, 2, 3 };
    int numRead =
      Streams.reliableRead(new ByteArrayInputStream(data), buffer, 0, 4);
    Assert.assertEquals(data.length, numRead);
    for (int i = 0; i < 4; ++i) {
      Assert.assertEquals(data[i], buffer[i]);
    }
  }
  
  /**
   * The offset places the bytes at buffer[2] to buffer[5], leaving the first two slots untouched.
   */
  @Test public final void testCompleteOneOffset() throws IOException {
    byte[] buffer = new byte[10];
    byte[] data = { 0, 1, 2, 3 };
    int numRead =
      Streams.reliableRead(new ByteArrayInputStream(data), buffer, 2, 4);
    Assert.assertEquals(data.length, numRead);
    for (int i = 0; i < 4; ++i) {
      Assert.assertEquals(data[i], buffer[i + 2]);
    }
  }
  
  /**
   * Only the requested 2 bytes are read, even though the stream holds 4.
   */
  @Test public final void testCompleteTwo() throws IOException {
    byte[] buffer = new byte[10];
    byte[] data = { 0, 1, 2, 3 };
    int numRead =
      Streams.reliableRead(new ByteArrayInputStream(data), buffer, 0, 2);
    Assert.assertEquals(2, numRead);
    for (int i = 0; i < 2; ++i) {
      Assert.assertEquals(data[i], buffer[i]);
    }
  }

  /**
   * The newline in the input comes back unchanged in the string.
   */
  @Test public final void testReadAll() throws IOException {
    Assert.assertEquals("line one\nline two",
                        Streams.readAll(new ByteArrayInputStream("line one\nline two".getBytes())));
  }

  /** The int is read big-endian; a stream with fewer than 4 bytes gives none. */
  @Test public final void testReadInt() throws IOException {
    // The bytes 0, 0, 1, 2 read as 1 * 256 + 2 = 258.
    Assert.assertEquals(Option.some(258),
                        Streams.readInt(new ByteArrayInputStream(new byte[] { 0, 0, 1, 2 })));
    Assert.assertEquals(Option.none(),
                        Streams.readInt(new ByteArrayInputStream(new byte[] { 0, 1, 2 })));
  }
}
