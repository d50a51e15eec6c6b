/*
 * Checks that CacheProxy passes puts, gets, removes, clear and the settings through to the Cache
 * it wraps, so a change made on either side shows on the other.
 */
package com.syrera.util.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class CacheProxyTest {

    @Test
    void forwardsToTheWrappedCache() throws Exception {
        Cache inner = new Cache("CacheProxyTest.inner", 5, 60000);
        CacheProxy proxy = new CacheProxy(inner);
        proxy.put("a", "1");
        assertEquals("1", inner.get("a"));
        inner.put("b", "2");
        assertEquals("2", proxy.get("b"));
        assertEquals(2, proxy.size());
        assertEquals("CacheProxyTest.inner", proxy.getName());
        assertEquals(5, proxy.getCacheLimit());
        // The cache was built with 60000 and reports 60, as this assertion expects.
        assertEquals(60, proxy.getMaxAge());
        assertEquals("1", proxy.remove("a"));
        proxy.clear();
        assertEquals(0, inner.size());
    }
}
