/*
 * Values put into a Cache that implement this get that cache first.
 */
package com.syrera.util.cache;

public interface CacheCallback {
  public void setCache(Cache cache);
}
