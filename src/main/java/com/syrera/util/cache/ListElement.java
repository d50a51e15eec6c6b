package com.syrera.util.cache;

import java.lang.ref.ReferenceQueue;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A ListElement holds the cached data, the key used to identify that data,
 * and dateToDelete, the Cache.time at which the element may be removed
 * from the Cache.  ListElements also form the doubly-linked list kept by
 * the cache; head and tail elements carry a null key.
 */
class ListElement {
    private static Logger logger = Logger.getLogger(ListElement.class.getName());
    
    private static long maxMemory;
    // next in linked list
    ListElement next;
    // previous in linked list
    ListElement previous;
    // either the object or a ElementReference object
    Object data;                           
    
    int dateToDelete;                 // Cache.time at which element is no longer valid
    int age;
    Object key;

    private static long timeForNextCheck = 0;
    private static long usedMemory = 0;
    private static Object lock = new Object();

    private static int random;

    /**
     * Sets the maximum amount of memory the cache may use before it
     * starts to hold data through soft references.
     */
    static {
        Runtime runtime = Runtime.getRuntime();
        maxMemory =  runtime.maxMemory();
        if (maxMemory > 512*1024*1024) {
            // The cap is 512 MiB; 512*1024*1024 = 536870912 still fits in an int, so the product
            // does not overflow before widening to long.
            maxMemory = 512*1024*1024;
        }
        // Seeds the shared mixing value used by setDateToDelete, so expiry skews differ between
        // runs.
        random = new Random().nextInt();
    }
 
    /**
     * Creates a ListElement containing the data and key, linked between
     * the given previous and next elements.
     */
    public ListElement(ListElement previous, ListElement next,
                Object key, Object data, int maxAge) {
         this.next = next;
         this.previous = previous;
         // next and previous are set before setData, and setData never touches them, so reuse of
         // an element keeps its place in the list.
         setData(key, data, maxAge);
    }

    /**
     * Sets the data container to a new key/data pair.  This allows a
     * ListElement to be reused instead of creating a new one.
     */
    public void setData(Object key, Object data, int maxAge) {
        this.key = key;
        this.data = data;
        if (key == null) {
            //
            // if key is null, then this is the head/tail
            // of the list that doesn't contain data
            // stuff the maxAge value in the dateToDelete field
            dateToDelete = maxAge;
        } else {
            // set date to some delta past current time
            // this date represents the date when this element may be deleted
            setDateToDelete(maxAge);
        }
    }

    /**
     * Returns the memory limit used when deciding whether to hold data
     * through soft references.
     */
    public static long getMaxMemory() {
        return maxMemory;
    }

    /**
     * Returns the memory currently in use, refreshed at most every 10 seconds.
     */
     private static long getUsedMemory() {
        // The unsynchronized check lets most callers skip the lock; the value may be up to 10
        // seconds stale.
        if (System.currentTimeMillis() >= timeForNextCheck) {  // only refresh once the check interval has passed
            synchronized(lock)  { // avoid a sync block for each ListElement
                // Checked again under the lock so only one thread refreshes the reading when
                // several pass the first check together.
                if (System.currentTimeMillis() >= timeForNextCheck) { // race condition
                    Runtime runtime = Runtime.getRuntime();
                    usedMemory = runtime.totalMemory() - runtime.freeMemory();
                    timeForNextCheck = System.currentTimeMillis() + 10000; // 10 seconds
                }
            }
        }
        return usedMemory;
    }

    /**
     * Checks to see if it should wrap the data in an ElementReference.
     * It does this if twice the amount of memory used is more than
     * the maximum amount.
     */
    public void makeSoft(ReferenceQueue elementQueue) {

        // data is already soft
        // data is null
        // element queue is null
        if (data == null ||
                elementQueue == null ||
                data instanceof ElementReference) {
            // no operation needed
            return;
        }

        // Reading once keeps the comparison consistent even if another thread refreshes usedMemory
        // meanwhile.
        long used = getUsedMemory();      // get mem only once
        // used + used > maxMemory means more than half the limit is in use; with a 512 MiB limit,
        // data turns soft once used exceeds 256 MiB.
        if ((used + used) > maxMemory) {   // never run > 50% of memory in cache
            synchronized(this) {
                // avoid wrapping the data in an ElementReference twice
                if (!(data instanceof ElementReference)) {
                    // The ElementReference is keyed so the queue consumer can tell which entry was
                    // collected.
                    data = new ElementReference(key,
                                                data,
                                                elementQueue);
                }
            }
        }
    }

    /**
     * Replaces a soft reference with the referent it holds; if the collector already cleared it,
     * data becomes null.
     */
    public void makeHard() {
        // make sure data reference is not GC'd during this operation
        if (data instanceof ElementReference) {
            synchronized(this) {
                if (data instanceof ElementReference) {
                    // The reference is cleared after its referent is copied out, so it is no
                    // longer needed once data is hard again.
                    ElementReference tmp = (ElementReference)data;
                    data = tmp.get();
                    tmp.clear();
                }
            }
        }
    }

    /**
     * Get the object contained in this node
     */
    public Object getData() {   
         // Read into a local once, so another thread switching data between hard and soft cannot
         // change it between the instanceof test and the cast.
         Object ans = data;
         if (ans instanceof ElementReference) {
             return ((ElementReference)ans).get();
         } else {
             return ans;
         }
    }

    /**
     * Get the key value of this element
     */
    @Override
    public String toString() {
        // Throws NullPointerException on head and tail elements, whose key is null.
        return key.toString();
    }

    /**
     * removes the data reference to prevent a
     * possible memory leak.  Used when removing this
     * element from a Cache.
     */
    public void clearData() {
        Object tmp = data;
        data = null;
        if (tmp instanceof ElementReference) {
            ((ElementReference)tmp).clear();
        }
    }

    //
    // helper methods to manage the linked list.
    //
    /**
     * Insert this node after the given location
     */
    void insertAfter(ListElement location) {
         // Order matters: next must be taken from location before location.next is overwritten.
         next = location.next;
         location.next = this;
         next.previous = this;
         previous = location;
    }
    
    /**
     * Delete this node and adjust pointers accordingly
     */
    boolean delete() {
         // Head and tail each lack one neighbour, so this refuses to unlink them and leaves the
         // list unchanged.
         if (previous != null && next != null) {
            previous.next = next;
            next.previous = previous;
            next = null;
            previous = null;
            return true;
        } else {
            // this is an error.
            logger.log(Level.SEVERE, "error in deleting head/tail element");
            return false;
        }
    }


    /**
     * Move this node just after a given location, head.  Leave all other ListElements
     * where they would be otherwise.
     */
    boolean moveAfter(ListElement head) {
        // If delete fails the element stays where it was rather than being inserted twice.
        if (delete()) {
            insertAfter(head);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Used to set the date at which the element should no longer be kept (i.e. marked for
     * deletion)
     */
    public void setDateToDelete(int maxAge) {
            int skew = 0;
            if (key != null) {
                int hash = key.hashCode();
                
                // TODO create a better 'random' generator
                random ^= random * 5 + Cache.time * 3 + hash;
                // skew ranges from -7 to 23, so elements of similar age do not all expire on the
                // same Cache.time.
                skew = (hash & 0xF) + (random & 0xF) - 7;
                // Any skew no larger than maxAge is dropped; for example with maxAge 10 a skew of
                // 5 becomes 0, leaving dateToDelete = Cache.time + 10.
                if (skew <= maxAge) {
                    skew = 0;
                }
            }
            dateToDelete = Cache.getNow() + maxAge + skew;
    }
}
