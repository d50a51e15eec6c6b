/*
 * Checks CopyStream copying with and without closing both streams, its checksum copy, and its use
 * as a thread that copies once started. The In and Out streams only record a close call, so the
 * test can see whether a stream was closed.
 */
package com.syrera.util.io;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;

class CopyStreamTest {

    static class In extends ByteArrayInputStream {
        boolean closed;
        In(byte[] data) { super(data); }
        public void close() { closed = true; }
    }

    static class Out extends ByteArrayOutputStream {
        boolean closed;
        public void close() { closed = true; }
    }

    @Test
    void copiesAndClosesWhenAsked() throws Exception {
        byte[] data = new byte[10000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        In in = new In(data);
        Out out = new Out();
        // The two-argument copy closes both streams once done.
        CopyStream.copy(in, out);
        assertArrayEquals(data, out.toByteArray());
        assertTrue(in.closed && out.closed);

        in = new In(data);
        out = new Out();
        // Passing false leaves both streams open.
        CopyStream.copy(in, out, false);
        assertFalse(in.closed || out.closed);

        out = new Out();
        // For the bytes 1 and 2 the expected sum is 1 × the constant + 2, and the true flag closes
        // the output.
        assertEquals(1 * 8526495041091617059L + 2, CopyStream.checkSumCopy(new In(new byte[] { 1, 2 }), out, true));
        assertTrue(out.closed);

        out = new Out();
        CopyStream thread = new CopyStream(new In(data), out);
        thread.start();
        // The copy runs on its own thread; join waits up to 10 s before the output is compared.
        thread.join(10000);
        assertArrayEquals(data, out.toByteArray());
    }
}
