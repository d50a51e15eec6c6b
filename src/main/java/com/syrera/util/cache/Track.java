package com.syrera.util.cache;

/**
 * Tracks information regarding a single key.  Allows getter object to
 * perform other tasks in another thread
 */
class Track {
    Cache cache;
    int hashValue;
    Object key;
    long time; // System.currentTimeMillis()
    
    public Track(Cache cache, Object k) {
        this.cache = cache;
        key = k;
        // hashValue is captured once at construction; hashCode itself asks the key again.
        hashValue = k.hashCode();
        time = System.currentTimeMillis();
    }
    
    @Override
    public int hashCode() {
        return key.hashCode();
    }
    
    @Override
    public boolean equals(Object other) {
        boolean ans = false;
        if (other instanceof Track) {
            Track o = (Track)other;
            // Tracks are equal only for the same Cache instance and equal keys, so equal keys in
            // different caches stay distinct.
            ans = (o.cache == cache && o.key.equals(key));
        }
        return ans;
    }
}
