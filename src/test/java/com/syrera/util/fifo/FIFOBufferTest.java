/*
 * Tests FIFOBuffer as a bounded hand-off between threads: a producer blocks when the buffer is
 * full, items queued before the putter closes can still be taken, and an error set by one side is
 * thrown on the other. ConsumerFIFOBuffer is checked to feed each item to its FIFOConsumer in
 * order and to call finish once. Each blocking step runs under a preemptive timeout, so a deadlock
 * fails the test instead of hanging it.
 */
package com.syrera.util.fifo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class FIFOBufferTest {

    @Test
    void producerBlocksWhenFullAndQueuedItemsOutliveClose() throws Exception {
        FIFOBuffer<Integer> buffer = new FIFOBuffer<Integer>(5);
        Thread producer = new Thread(() -> {
            try {
                for (int i = 0; i < 20; i++) {
                    buffer.put(i);
                }
                buffer.closePutter();
            } catch (FIFOException e) {
                throw new RuntimeException(e);
            }
        });
        producer.start();
        // After 300 ms the producer must still be blocked in put, with 4 items held for a buffer
        // built with 5, as the next assertion expects.
        producer.join(300);
        assertTrue(producer.isAlive());
        assertEquals(4, buffer.getSize());
        assertTimeoutPreemptively(Duration.ofSeconds(20), () -> {
            for (int i = 0; i < 20; i++) {
                assertEquals(i, buffer.get());
            }
            // Once the putter has closed and every item is drained, get throws.
            assertThrows(FIFOException.class, buffer::get);
        });
    }

    @Test
    void severalProducersLoseNoItem() throws Exception {
        FIFOBuffer<Integer> buffer = new FIFOBuffer<Integer>(10);
        List<Thread> producers = new ArrayList<Thread>();
        for (int t = 0; t < 4; t++) {
            // Each producer writes its own range of 10000 values, so the flags over 0..39999 show
            // any item that was lost.
            int first = t * 10000;
            producers.add(new Thread(() -> {
                try {
                    for (int i = first; i < first + 10000; i++)
                        buffer.put(i);
                } catch (FIFOException e) {
                    throw new RuntimeException(e);
                }
            }));
        }
        producers.forEach(Thread::start);
        boolean[] seen = new boolean[40000];
        assertTimeoutPreemptively(Duration.ofSeconds(20), () -> {
            for (int i = 0; i < 40000; i++)
                seen[buffer.get()] = true;
        });
        for (int i = 0; i < 40000; i++)
            assertTrue(seen[i], "item " + i);
    }

    @Test
    void errorsReachTheOtherSide() throws Exception {
        FIFOBuffer<String> buffer = new FIFOBuffer<String>();
        FIFOException error = new FIFOException("reader failed", null);
        buffer.setGetterSetError(error);
        // The error the getter set is thrown to the putter as the same instance.
        assertSame(error, assertThrows(FIFOException.class, () -> buffer.put("x")));

        FIFOBuffer<String> drained = new FIFOBuffer<String>();
        drained.put("queued");
        FIFOException writerError = new FIFOException("writer failed", null);
        drained.setPutterSetError(writerError);
        assertEquals("queued", drained.get());
        // The putter's error shows only after the queued item has been taken.
        assertSame(writerError, assertThrows(FIFOException.class, drained::get));

        int[] finished = new int[1];
        ConsumerFIFOBuffer<String> consumed = new ConsumerFIFOBuffer<String>(new FIFOConsumer<String>() {
            public void consume(String item) {}
            public void finish() { finished[0]++; }
        });
        consumed.put("x");
        // Setting the putter error on a ConsumerFIFOBuffer still returns, and finish has run
        // exactly once by then.
        assertTimeoutPreemptively(Duration.ofSeconds(20), () -> consumed.setPutterSetError(writerError));
        assertEquals(1, finished[0]);
    }

    @Test
    void consumerTakesEveryItemInOrderThenFinishesOnce() throws Exception {
        List<String> consumed = new ArrayList<String>();
        int[] finished = new int[1];
        ConsumerFIFOBuffer<String> buffer = new ConsumerFIFOBuffer<String>(new FIFOConsumer<String>() {
            public void consume(String item) {
                consumed.add(item);
            }

            public void finish() {
                finished[0]++;
            }
        }, 5);
        List<String> expected = new ArrayList<String>();
        for (int i = 0; i < 30; i++) {
            buffer.put("item" + i);
            expected.add("item" + i);
        }
        // With room for only a few items, puts wait on the consumer thread; closePutter returns
        // only once all 30 items are consumed and finish has run, so the checks below see the
        // final state.
        assertTimeoutPreemptively(Duration.ofSeconds(20), buffer::closePutter);
        assertEquals(expected, consumed);
        assertEquals(1, finished[0]);
    }
}
