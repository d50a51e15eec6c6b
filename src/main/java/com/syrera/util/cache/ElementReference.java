package com.syrera.util.cache;

import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;

/**
 * A soft reference to the data of a cache entry; the key tells the cache which entry to drop
 * once the collector has cleared it.
 */
class ElementReference extends SoftReference {
    /**
     * The key is held strongly so the entry can still be found and dropped after the data is
     * cleared.
     */
    private Object key;

    public ElementReference(Object key, Object data, ReferenceQueue queue) {
        // The reference is put on the queue once the collector clears data.
        super(data, queue);
        this.key = key;
    }

    public Object getKey() {
        return key;
    }
}
