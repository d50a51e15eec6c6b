/*
 * Covers Cache eviction by entry count and by age, hit and miss counts under two threads, removal
 * by key substring, and the static registry that lists, clears and finds caches by name. The
 * static registry and clock are shared, so each test uses its own CacheTest name prefix.
 */
package com.syrera.util.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class CacheTest {

    @Test
    void dropsTheOldestPastItsSize() {
        // With a limit of 2, the third put evicts "a", the oldest entry.
        Cache c = new Cache("CacheTest.size", 2, 60000);
        c.put("a", "1");
        c.put("b", "2");
        c.put("c", "3");
        assertEquals(2, c.size());
        assertNull(c.get("a"));
        assertEquals("2", c.get("b"));
        assertEquals("3", c.get("c"));
    }

    @Test
    void entryGoneOnceItsMaxAgeHasPassed() {
        Cache c = new Cache("CacheTest.age", 10, 30000);
        c.put("short", "3", 1);
        c.put("a", "1");
        c.put("b", "2");
        assertTrue(c.timeLeft("a") > 0.9);
        // Moving the shared static startTime back by 29 s makes the stored entries 29 s old:
        // "short", put with its own age argument, is gone, while "a" and "b" are still inside the
        // 30 s age.
        Cache.startTime -= 29000;
        try {
            assertNull(c.get("short"));
            // At 40 s, past the 30 s age, timeLeft drops to 0.0 and both remaining entries are
            // gone.
            Cache.startTime -= 11000;
            assertEquals(0.0, c.timeLeft("a"));
            assertNull(c.get("a"));
            assertNull(c.get("b"));
        } finally {
            // startTime is static and seen by every cache, so the 40 s shift is undone even if an
            // assertion fails.
            Cache.startTime += 40000;
        }
    }

    @Test
    void countsHitsAndMissesAndRemovesBySubstring() {
        Cache c = new Cache("CacheTest.counts");
        c.put("user:1", "x");
        c.put("user:2", "y");
        c.put("group:1", "z");
        c.get("user:1");
        c.get("nothing");
        assertEquals(1, c.getHitCount());
        assertEquals(1, c.getMissCount());
        // removeSubStringKey returns the count removed: 2 keys contain "user:", and "group:1"
        // stays.
        assertEquals(2, c.removeSubStringKey("user:"));
        assertEquals(1, c.size());
        assertEquals("z", c.remove("group:1"));
    }

    @Test
    void hitsFromTwoThreadsAreAllCounted() throws Exception {
        Cache c = new Cache("CacheTest.threads");
        c.put("k", "v");
        // The barrier releases both readers together so their gets overlap.
        java.util.concurrent.CyclicBarrier start = new java.util.concurrent.CyclicBarrier(2);
        Runnable reader = () -> {
            try {
                start.await();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            for (int i = 0; i < 500000; i++)
                c.get("k");
        };
        Thread one = new Thread(reader);
        Thread two = new Thread(reader);
        one.start();
        two.start();
        one.join();
        two.join();
        // 2 threads × 500000 hits must give exactly 1000000, so no increment may be lost under
        // contention.
        assertEquals(1000000, c.getHitCount());
    }

    @Test
    void staticListClearAndLookupByName() {
        Cache one = new Cache("CacheTest.prefix one");
        Cache two = new Cache("CacheTest.PREFIX.two");
        one.put("k", "v");
        two.put("k", "v");
        // Name matching in list and clear ignores case, so both caches match either spelling of
        // the prefix.
        assertEquals(2, Cache.list("cachetest.prefix").size());
        Cache.clear("CACHETEST.PREFIX");
        assertEquals(0, one.size());
        assertEquals(0, two.size());
        // The space in the name is stored as an underscore.
        assertEquals("CacheTest.prefix_one", one.getName());
        // getCache hands back the same instance for the same name.
        assertSame(Cache.getCache("CacheTest.named"), Cache.getCache("CacheTest.named"));
        Cache.getCache("CacheTest.named blank").put("k", "v");
        assertEquals("v", Cache.getCache("CacheTest.named blank").get("k"));
    }

    @Test
    void sizeSetAsAProperty() {
        // The "<name>.cacheSize" system property overrides the limit of 50 passed in, giving 1.
        System.setProperty("CacheTest.property.cacheSize", "1");
        Cache c = new Cache("CacheTest.property", 50);
        c.put("a", "1");
        c.put("b", "2");
        assertEquals(1, c.getCacheLimit());
        assertEquals(1, c.size());
    }
}
