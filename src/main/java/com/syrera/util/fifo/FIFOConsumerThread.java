package com.syrera.util.fifo;

/**
 * Consumer thread for FIFOBuffer.  linked into FIFOBuffer
 * in order to pull data from there.
 */
public class FIFOConsumerThread extends Thread {
    private ConsumerFIFOBuffer queue;
    private FIFOConsumer consumer;

    public FIFOConsumerThread(ConsumerFIFOBuffer queue, FIFOConsumer consumer) {
        this.queue = queue;
        this.consumer = consumer;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        try {
            // let other thread continue on a little
            sleep(10);
        } catch(Exception e) {}
        try {
            Object o = queue.get();
            
            // runs until get() returns null and the queue is empty
            while (o != null || !queue.isEmpty()) {
                if (o != null) {
                    consumer.consume(o);
                }

                // Yields while less than half full, favouring the consumer when the buffer is
                // filling.
                if (queue.getSize() * 2 < queue.getCapacity()) {
                    Thread.yield();
                } 
                o = queue.get();
            }
        } catch(FIFOException ex) {
            // FIFOException is always built with a cause in these files, yet getCause may still be
            // null for one thrown from elsewhere.
            ex.getCause().printStackTrace();
        }
    }
}
