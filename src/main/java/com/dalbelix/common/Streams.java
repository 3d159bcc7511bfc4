package com.dalbelix.common;

import com.google.common.primitives.Ints;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Utility methods for reading from input streams.
 */
public class Streams {
    private Streams() {
        // private constructor to prevent instantiation.
    }

     /**
     * Reads an entire input stream into a string.
     */
    public static String readAll(final InputStream is) throws IOException {
        assert is != null;
        final StringBuilder sb = new StringBuilder();
        // InputStreamReader without a charset decodes with the platform default.
        final BufferedReader br = new BufferedReader(new InputStreamReader(is));
        final int SIZE = 256;
        int count;
        final char[] buf = new char[SIZE];
        do {
            count = br.read(buf);
            // The loop ends only on -1. A Reader blocks until it returns at least one char for a
            // non-empty buffer.
            if (count >= 0) {
                sb.append(buf, 0, count);
            }
        } while (count != -1);
        // Closing the BufferedReader closes is as well, so the caller's stream is closed after a
        // successful read.
        br.close();
        return sb.toString();
    }

    /**
     * Attempt to read numBytes into data. Return the number of bytes
     * successfully read (which may be fewer than requested if the end of the
     * file was encountered).
     *
     * A non zero return value can be assumed to indicate that that many bytes
     * have been successfully read into the buffer.
     *
     * This assumes that you have committed to reading in numBytes (or are
     * expecting EOF) so if you intermittendly have a stream that you are only supposed to read
     * until another byte is ready you should read bytes one by one.
     *
     * IOExceptions thrown by the stream are propagated.
     *
     * Use this if if your stream does not promise to fill the buffer (even if
     * there are that many bytes available).
     */
    public static int reliableRead(final InputStream stream, final byte[] data, final int offset, final int numBytes)
        throws IOException {
        assert stream != null;
        assert data != null;
        assert numBytes >= 0;
        assert data.length >= numBytes;
        int totalRead = 0;
        while (totalRead < numBytes) {
            // read may deliver fewer bytes than asked, so the loop asks again for the rest. Asking
            // for 4, a stream may give 3, then 1.
            int numRead = stream.read(data, offset + totalRead, numBytes - totalRead); // will block
            if (-1 != numRead) { // success
                totalRead += numRead;
            } else if (0 == totalRead) { // EOF before any bytes were read
                // EOF before any byte gives 0. EOF after a partial read gives the count read so
                // far.
                return 0;
            } else {
                break;
            }
        }
        return totalRead;
    }

    /**
     * Attempts to read 4 bytes from the stream and return them as an int. If
     * the stream EOFs without 4 bytes, returns None.
     */
    public static Option<Integer> readInt(final InputStream stream) throws IOException {
        byte[] bytes = new byte[4];
        final int read = reliableRead(stream, bytes);
        // A partial read also gives none, and its bytes are consumed from the stream.
        if (read < 4) {
            return Option.none();
        } else {
            // Guava reads the bytes big-endian: 0, 0, 1, 2 yields 258.
            return Option.some(Ints.fromByteArray(bytes));
        }
    }


    public static int reliableRead(final InputStream stream, final byte[] data) throws IOException {
        return reliableRead(stream, data, 0, data.length);
    }
}
