package com.syrera.util.fifo;

/**
 * FIFO with consumer.  When there's data in the queue, the
 * consumer will accept as quickly as possible and then die
 * when no more calls are pending.  The put method will create
 * the consumer thread as necessary.  It shuts down when the
 * putter is closed in this implementation.  If you want it left
 * open, you should change the class for use with notify as
 * appropriate.
 */
public class ConsumerFIFOBuffer<V> extends FIFOBuffer<V> {
	private FIFOConsumer consumer;
    private FIFOConsumerThread currentConsumerThread;
    
    public ConsumerFIFOBuffer(FIFOConsumer<V> consumer, int capacity) {
        // Capacity is raised to at least 20; one slot of the ring always stays empty, so 20 holds
        // 19 items.
        super(capacity < 20 ? 20 : capacity);
        this.consumer = consumer;
        currentConsumerThread = null;
    }

    public ConsumerFIFOBuffer(FIFOConsumer consumer) {
        this(consumer, 100);
    }

    public void setPutterSetError(FIFOException putterSetError) {
        super.setPutterSetError(putterSetError);
    }
    
    @SuppressWarnings("synthetic-access")
	@Override
    public synchronized V get() throws FIFOException {
        // Returning null when empty lets the consumer thread end instead of blocking in
        // FIFOBuffer.get until data or close.
        if (isEmpty()) {
            // hides error thrown as closed in FIFOBuffer.get().
            return null;
        } else {
            return super.get();
        }
    }
    
    @Override
    public synchronized void put(V o) throws FIFOException {
        super.put(o);
        // A finished consumer thread is replaced by a new one, so data put after the consumer
        // exits is still consumed.
        if (currentConsumerThread == null || !currentConsumerThread.isAlive()) {
            // assure opening of new consumer thread if needed
            currentConsumerThread = new FIFOConsumerThread(this, consumer);
            currentConsumerThread.start();
        }
    }
    
    @Override
    public void closePutter() {
        super.closePutter();
        // Waits in 1 second steps until the consumer thread ends, so finish runs only after all
        // consumption has stopped. It holds no lock on the buffer meanwhile, so the consumer
        // thread can still take what is queued.
        while (currentConsumerThread != null && currentConsumerThread.isAlive()) {
            //make this atomic
            synchronized(consumer) {
                if (currentConsumerThread.isAlive()) {
                    try {
                        // The timed wait means no notify on consumer is needed for this loop to
                        // make progress.
                        consumer.wait(1000);
                    } catch (InterruptedException e) {
                        // ignore interrupted exception (and back to loop).
                    }
                }
            }
        }
        consumer.finish();
    }
}
