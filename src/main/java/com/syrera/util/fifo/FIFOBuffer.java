package com.syrera.util.fifo;

import java.io.IOException;

/**
 * First In First Out Buffer with a fixed capacity.  Allows multithreading
 * to be stopped based on errors in different classes/systems.  The
 * name FIFOBuffer was used so as to not conflict with java's Queue interface.
 * 
 * Note - this class allows for many to one pipe in a reasonably performant
 * way.
 */

public class FIFOBuffer<V> {
    // circular buffer.  If start == end, the buffer is empty.  If (end+1)%capacity == start, the buffer is full
    // elements in start..end.  goes round circle if start > end
    private V[] buffer;

    // buffer[start] is removed when get called
    private int start;

    // put stuff at buffer[end]
    private int end;
    
    // capacity is buffer.length
    private int capacity;
    
    // where closed
    private boolean getterClosed;
    private boolean putterClosed;
    
    // if != null, should notify any get caller
    private FIFOException getterSetError;
    private FIFOException putterSetError;
    
    // cause attached to the exceptions thrown once closed
    private IOException closedException;

    /**
     * Creates a FIFO buffer where it will queue items rather than
     * have them blocked, up to 'capacity' items.  Once that
     * capacity is hit, callers block
     */
    public FIFOBuffer(int capacity) {
        this.capacity = capacity;
        getterSetError = null;
        putterSetError = null;
        
        // Generic arrays cannot be created directly, so an Object array is cast; it never leaves
        // this class.
        buffer = (V[]) new Object[capacity];
        getterClosed = false;
        putterClosed = false;
    }

    public FIFOBuffer() {
        this(100);
    }

    
    public void setGetterSetError(FIFOException getterSetError) {
        this.getterSetError = getterSetError;
        try {
            // Closing wakes waiting getters and putters so they observe the error.
            closeGetter();
        } catch(Exception e) {
            // ignore exception
        }
    }

    public void setPutterSetError(FIFOException putterSetError) {
        this.putterSetError = putterSetError;
        try {
            closePutter();
        } catch(Exception e) {
            // ignore exception
        }
    }
    
    public synchronized V get() throws FIFOException {
        // must check for getterClosed before putterClosed
        if (isGetterClosed()) {
            throw new FIFOException("FIFOBuffer Closed", closedException);
        }
        
        V ans = buffer[start];
        // Cleared so the buffer holds no reference to an item already handed out.
        buffer[start] = null; // avoids possible memory issues (GCing doesn't have to follow this ref)
        
        // Fullness is tested before start advances; afterwards the buffer can no longer be full.
        boolean wasFull = isFull();
        start = (start + 1) % capacity;
        if (wasFull) {
            // let waiting threads know we have space for items.
            try {
                synchronized(this) {
                    this.notifyAll();
                }
            } catch(Exception e) {}         // ignore  - shouldn't happen
        }
        return ans;
    }
    
    public boolean isEmpty() {
        return end == start;
    }

    /**
     * Check if it's time to stop running as either thread closed
     */
    public boolean isClosing() throws FIFOException {
        // A getter error outranks plain closing and is thrown to every caller of isClosing,
        // including put.
        if (getterSetError != null) {
            // this needs to be checked first.  If error occured, rethrow exception.
            throw getterSetError;
        }
        return getterClosed || putterClosed;
    }

    /**
     * Waits until there is data or the buffer is closing.  Returns true
     * if the buffer is closing and empty, or false if still active.
     */
    public boolean isGetterClosed() throws FIFOException {
        while(!isClosing() && isEmpty()) {
            try {
                synchronized(this) {
                    if (!isClosing() && isEmpty()) {
                        // The 2 second timeout lets the loop recheck state even if a notify is
                        // missed.
                        this.wait(2000);
                    }
                }
            } catch(InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new FIFOException("FIFOBuffer get interrupted", e);
            } catch(Exception e) {}         // ignore  - shouldn't happen
        }
        
        // The putter error is only raised once all queued items are drained, so data put before
        // the error is still delivered.
        if (isEmpty() && putterSetError != null) {
            throw putterSetError;
        }
        return isClosing() && isEmpty();
    }

    /**
     * Returns the number of items allowed in the buffer.
     */
    public int getCapacity() {
        return capacity;
    }
    
    /**
     * Returns the number of items currently in the buffer.
     */
    public int getSize() {
        // start == end is empty, rather than full, so logic needs to start after start before end
        return (end + capacity - start) % capacity;
    }
    
    public synchronized void put(V item) throws FIFOException {
        // wait for some stuff to get removed
        while(isFull() && !isClosing()) {
            try {
                synchronized(this) {
                    if (isFull() && !isClosing()) {
                        this.wait(10000);
                    }
                }
            } catch(Exception e) {}         // ignore  - shouldn't happen
        }

        // Any put after either side closes is refused, even if space is free.
        if (isClosing()) {
            throw new FIFOException("FIFOBuffer Already Closed", closedException);
        }
        
        // add item to the list 
        boolean wasEmpty = isEmpty();
        
        buffer[end] = item;
        end = (end + 1) % capacity;
        if (wasEmpty) {
            try {
                // let anyone waiting for it know we have stuff for them.
                synchronized(this) {
                    this.notifyAll();
                }
            } catch(Exception e) {}         // ignore  - shouldn't happen
        }
    }    
    
    public void closeGetter() {
        // The close cause is stored before the flag is set, so exceptions thrown after closing
        // carry it.
        closedException = new IOException("FIFOBuffer Closed");
        getterClosed = true;
        try {
            synchronized(this) {
                this.notifyAll();
            }
        } catch(Exception e) {}         // ignore  - shouldn't happen
    }    

    public void closePutter() {
        closedException = new IOException("FIFOBuffer Closed");
        putterClosed = true;
        try {
            synchronized(this) {
                this.notifyAll();
            }
        } catch(Exception e) {}  // ignore  - shouldn't happen
    }    
    
    private boolean isFull() {
        // One slot is kept empty so that a full buffer is distinguishable from an empty one, where
        // start == end.
        return (end + 1) % capacity == start;
    }
}
