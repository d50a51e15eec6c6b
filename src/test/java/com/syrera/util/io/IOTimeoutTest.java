/*
 * Checks that a TimeoutConsumer fed through a ConsumerFIFOBuffer closes the stream of a connection
 * not marked finished once its timeout passes, and leaves a finished one open.
 */
package com.syrera.util.io;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.jupiter.api.Test;

import com.syrera.util.fifo.ConsumerFIFOBuffer;

class IOTimeoutTest {

    @Test
    void closesAnUnfinishedConnectionAfterTheTimeout() throws Exception {
        // The server never writes, so a client read blocks until its stream is closed.
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
                Socket finished = new Socket(silent.getInetAddress(), silent.getLocalPort());
                Socket waiting = new Socket(silent.getInetAddress(), silent.getLocalPort())) {
            ConsumerFIFOBuffer<IOTimeoutConnectionInfo> timeouts =
                    new ConsumerFIFOBuffer<IOTimeoutConnectionInfo>(new TimeoutConsumer(2), 20);
            IOTimeoutConnectionInfo done = new IOTimeoutConnectionInfo("done", finished.getInputStream());
            // Marked finished before it is queued, so the consumer must leave this socket open.
            done.setFinished();
            timeouts.put(done);
            InputStream in = waiting.getInputStream();
            timeouts.put(new IOTimeoutConnectionInfo("silent", in));

            long start = System.currentTimeMillis();
            // The read blocks until the consumer closes the stream, then throws.
            assertThrows(IOException.class, in::read);
            long waited = System.currentTimeMillis() - start;
            assertTrue(waited > 1500 && waited < 10000, "waited " + waited);
            timeouts.closePutter();
            assertFalse(finished.isClosed());
        }
    }
}
