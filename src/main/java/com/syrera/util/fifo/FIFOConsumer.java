package com.syrera.util.fifo;

/**
 * Interface for a thread which consumes data.  Consume should be
 * called as little as possible while in synchronized blocks.
 */
public interface FIFOConsumer<V> {
    /**
     * When data is pulled from queue, consume is called.
     */
    public void consume(V item);

    /**
     * When there's no more data, finish is called.
     */
    public void finish();
}
