/*
 * Adapts any object that has get, put, remove, size, clear, getName, getCacheLimit and getMaxAge
 * to the Cache type by calling those methods through reflection. The constructor looks up each
 * method once by name and parameter types, so a target missing any of them makes construction
 * throw NoSuchMethodException. Each override then invokes its stored Method on the wrapped object.
 * Every call swallows failures and returns a fallback of 0, null or "NULL"; only clear prints the
 * stack trace.
 */
package com.syrera.util.cache;

import java.lang.reflect.Method;

public class CacheProxy extends Cache{
    Object cache;
    Method name, cacheLimit,maxAge, get, put,remove, size, clear;

    private static  Class[] noArgs = new Class[0];
    private static Class[] oneArg= {Object.class};
    private static Class[] twoArgs = {Object.class, Object.class};

    public CacheProxy(Object cache) throws NoSuchMethodException, SecurityException{
        // This still builds and registers a real one-element cache named proxy. Its maxAge of 1 ms
        // becomes 0 seconds after integer division. The overrides below delegate instead of using
        // that state.
        super("proxy",1,1);
        this.cache = cache;
        Class c = cache.getClass();
        get =  c.getMethod("get",oneArg);
        put =  c.getMethod("put",twoArgs);
        remove = c.getMethod("remove",oneArg);
        size = c.getMethod("size",noArgs);
        clear = c.getMethod("clear",noArgs);
        name = c.getMethod("getName",noArgs);
        cacheLimit = c.getMethod("getCacheLimit",noArgs);
        maxAge = c.getMethod("getMaxAge",noArgs);
    }
    public int size() {
        Object[] args =  new Object[0];
        try {
            // The reflective invoke boxes the int result, so it comes back as an Integer and is
            // unboxed here.
            return ((Integer) size.invoke(cache, args)).intValue();
        }catch(Throwable ex){}
        return 0;
    }
    synchronized public void clear() {
        Object[] args =  new Object[0];
        try {
            clear.invoke(cache, args);
        }catch(Throwable t){
            t.printStackTrace();
        }
    }

    public String getName(){
        Object[] args =  new Object[0];
        try {
            return (String)name.invoke(cache, args);
        }catch(Throwable ex){}
        return "NULL";
    }

    public int getCacheLimit(){
        Object[] args =  new Object[0];
        try {
            return ((Integer) cacheLimit.invoke(cache, args)).intValue();
        }catch(Throwable ex){}
        return 0;
    }

    public int getMaxAge(){
        Object[] args =  new Object[0];
        try {
            return ((Integer) maxAge.invoke(cache, args)).intValue();
        }catch(Throwable ex){
        }
        return 0;
    }

    public Object get(Object key) {
        Object[] args =  {key};
        try {
            return get.invoke(cache, args);
        }catch(Throwable ex) {
        }
        return null;
    }

    public void put(Object key,Object value) {
        Object[] args =  {key,value};
        try {
            put.invoke(cache, args);
        }catch(Throwable ex){
        }
    }

    public Object remove(Object key){
        Object[] args =  {key};
        try {
            return remove.invoke(cache, args);
        }catch(Throwable ex){
        }
        return null;
    }
}
