package com.syrera.util.cache;

import com.syrera.util.Config;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Use this class to cache objects for a limited period of time. Recently used
 * elements are kept at the head of a linked list; the oldest ones are removed
 * from the tail once the cache is full or their time is up.
 * <p/>
 * All usage information regarding hit miss rates can be read using the available accessor methods
 * <br/>
 * To adjust the properties of a cache such size/maxage use parameters of the form
 * name.cacheSize=50 where name is the name of the cache.<br/>
 * The name has any blanks turned to '_' (underscore).<br/>
 * the parameter format for the max age of a cache is name.cacheMaxAge=180000 and the values are in milliseconds<br/>
 * Cache.defaultDebug is the default debug level of any cache and may be over ridden on the cache by cacheName.cacheDebug=1
 * <p/>
 * Typical use:
 * <pre>
 * Cache c = Cache.getCache("java.lang.String");
 * String ans = (String) c.get("AB0"); // a miss starts timing the retrieval
 * c.put("AB0", "QQ");                 // puts data into cache, the cache records the elapsed time
 * ans = (String) c.get("AB0");        // will now return QQ as the cached value
 * </pre>
 */
public class Cache {
    /**
     * Clear all caches whose name starts with str (ignoring case)
     *
     * @param str
     */
    public static void clear(String str){
        staticInit();
    	logger.log(Level.FINEST,"Call to clear('"+str+"');");
        if ( cacheList == null )
            return ;
        // An empty prefix matches every name, which is how clearAllCaches clears all caches.
        str = str.toLowerCase();
        synchronized(cacheList){
            // Only caches registered through the constructor are in cacheList; getCache also adds
            // each new cache to cacheMap.
            for (ListIterator i = cacheList.listIterator();i.hasNext() ;){
                Cache c = (Cache)i.next();
                if (c != null && c.getName() != null && c.getName().toLowerCase().startsWith(str)){
                	logger.log(Level.FINEST,c.getName());
                    c.clear();
                }
            }
        }
    }


    /**
     * Seconds since startTime; getNow brings it up to date whenever it is read.
     */
    static int time=1;
    static long startTime=System.currentTimeMillis()-2000;
    
    /**
     * return a list of caches whose name starts with name
     */
    public static List<Cache> list(String name){
        List ans;
        if ( cacheList == null )
           ans= new ArrayList(1);
        else {
          ans = new ArrayList();
          name = name.toLowerCase();
          synchronized(cacheList) {
              for ( ListIterator i = cacheList.listIterator();i.hasNext() ;){
                  Cache c = (Cache)i.next();
                  if (c != null && c.getName() != null && c.getName().toLowerCase().startsWith(name)){
                      ans.add(c);
                  }
              }
          }
       }
       return ans;
    }

    public static void clearAllCaches(){
        clear("");
    }

    private static void register(Cache c) {
        staticInit();
        synchronized(cacheList){
            cacheList.add(c);
            cacheMap.put(c.getName(),c);
        }
    }
    private static String APPLICATION_NAME="EG";

public static String getApplicationName(){
		return APPLICATION_NAME;
}
    private String name;
    private static List cacheList= new ArrayList();
    private static void staticInit() {
        if (cacheMap==null)
            synchronized("LOCK") {
                if (cacheMap==null){
                	logger=Logger.getLogger(Cache.class.getName());
                    cacheList= new ArrayList();
                    cacheMap=new HashMap();
                    APPLICATION_NAME="EG";
                }
            }
    }
    public String getName() {
        return name;
    }
    private static Map cacheMap=new HashMap();

    public static Cache getCache(String name){
        staticInit();
        name = name.replace(' ','_');
        Cache ans = (Cache)cacheMap.get(name);
        if ( ans== null )
            // not thread safe
            synchronized(cacheList){
                ans = (Cache)cacheMap.get(name);
                if ( ans== null ){
                    ans=new Cache(name);
                    cacheMap.put(ans.getName(),ans);
                }
            }
        return ans;
    }



    private int debug;
    private static Cache timmingCache=null;
    /**
     * The timing cache is made lazily so that constructing it does not recurse while another
     * cache's constructor is still running.
     */
    private static Cache getTimmingCache(){
        staticInit();
        if ( timmingCache == null )
            synchronized(APPLICATION_NAME){
                if ( timmingCache == null )
                    timmingCache=new Cache("TIMMING_CACHE",1000,60000);
            }
        return timmingCache;
    }
    public Cache(String name){
        this(name, 50);
    }

    public Cache(String name,int size){
        this(name, size,30 * 60 * 1000);
    }

    /**
     *
     * @param name the name
     * @param size the count Size in # elements
     * @param defaultMaxAgeInMilleSec the max age in milliseconds
     */
    public Cache(String name,int size,int defaultMaxAgeInMilleSec){
        this(name,size,defaultMaxAgeInMilleSec,false);
    }

    // refreshTimeStamp==true means that the last get will reset the timeout factor

    public Cache(String name,int size,int defaultMaxAgeInMilleSec,boolean refreshTimeStamp){
        // Blanks become underscores before the name is used in the property keys, so "my cache"
        // reads my_cache.cacheSize.
        name = name.replace(' ','_');
        this.name = name;
        int globalDebug=Config.getInt("Cache.defaultDebug",0);
        debug = Config.getInt( name+".cacheDebug",globalDebug);
        cacheLimit = Config.getInt(name + ".cacheSize", size);
        init();
        // maxAge is kept in seconds: the default of 30*60*1000 ms gives 1800.
        this.maxAge = Config.getInt(name + ".cacheMaxAge",
                                    defaultMaxAgeInMilleSec) / 1000;


        register(this);
        isSoftCache = Config.getBoolean(name + ".softCache", false);
        refeshTimeStamp = Config.getBoolean(name + ".refreshTimeStamp",
                                            refreshTimeStamp);
        if (isSoftCache)
            this.elementQueue = new java.lang.ref.ReferenceQueue();
    }

    private void init() {
        // The map capacity is sized so the limit fits at load factor 0.75; for 50 entries, 4*52/3
        // = 69.
        index = new HashMap(4 * (cacheLimit + 2) / 3); // make load factor 0.75
        // Head and tail are sentinels with no key, so list walks never meet null at either end.
        head = new ListElement(null, null, null, null,Integer.MAX_VALUE);
        tail = new ListElement(head, null, null, null,Integer.MAX_VALUE);
        head.next = tail;
        ageGraph = new int[2][11];
        costs=new double[10];
        histogram=new int[10];
    }

    private ReferenceQueue elementQueue;
    /**
     * Process any entries that have had their soft reference cleared
     * by the garbage collector. Called by cleanOld
     */
    private void processQueue() {
        Reference ref;
        if ( elementQueue !=null){
            ref = elementQueue.poll();
            while (ref instanceof ElementReference) {
                ElementReference cer = (ElementReference) ref;
                ListElement element = (ListElement) index.remove(cer.getKey());
                if (element != null) {
                    delete(element);
                    element.clearData();
                }
                ref = elementQueue.poll();
            }
        }
        // In a soft cache only the oldest live element is made soft, which lets the collector
        // reclaim it first.
        if (this.isSoftCache && this.tail.previous != head) {
            this.tail.previous.makeSoft(this.elementQueue);
        }
    }

    public int[] getAgeGraph() {
        return ageGraph[GET_AGE];
    }

    public int[] getClearGraph() {
        return ageGraph[CLEAR_AGE];
    }
    public double[] getCostsGraph(){
    	return costs;
    }
    public int[] getHistogram(){
    	return histogram;
    }

    private int totalHitCount = 0;
    private int hitCount = 0;
    private int totalMissCount = 0;
    private int missCount = 0;
    private int statusRequestCount = 0;

    private HashMap index; // NOTE: Must be synchronized
    private int maxAge;
    private static Logger logger=Logger.getLogger("com.syrera.util.cache.Cache");

    private ListElement head;
    private ListElement tail;

    private int cacheLimit; // weak limit

    private boolean refeshTimeStamp;
    private boolean isSoftCache;

    private int[] histogram; // count of recorded load times in buckets doubling from 0.1 seconds
    private int[][] ageGraph; // count the # of hits in a list by max age represenated for the first 9 elements
    // the last element is the count of the age greater than maxAge
    private double[] costs; // running weighted sum of the events
    private static final int GET_AGE = 0;
    private static final int CLEAR_AGE = 1;

    public synchronized int removeSubStringKey(String substring) {
        int ans = 0;
        List toBeRemoved = new ArrayList(20);
        for (Iterator i = index.keySet().iterator(); i.hasNext(); ) {
            Object key = i.next();
            if (key instanceof String &&
                ((String) key).indexOf(substring) > -1)
                toBeRemoved.add(key);
        }
        ans = toBeRemoved.size();
        if (ans > 0)
            remove(toBeRemoved.toArray());
        return ans;
    }

    public synchronized Object get(Object key) {
        if (key == null)
            return null;
        // This fast path checks the most recent element first; an expired one falls through to
        // _get, which counts the miss and drops it.
        ListElement tmp=head.next;
        Object k = tmp.key;
        Object d=tmp.getData();
        if ( k!= null && k.equals(key) && tmp.dateToDelete >= getNow()) {
           hitCount++;
           return d;
        }
        if (index.get(key) == null) {
            missed(key);
            return null;
        }
        return _get(key);
    }
    private void missed(Object key) {
        if (this != timmingCache) {
            // start timing the retrieval of the missed value
            Track t = new Track(this, key);
            getTimmingCache().put(t, t);
        }
        missCount++;
    }
    private synchronized Object _get(Object key) {
        try {
            if (debug > 4) {
                if ((totalHitCount + totalMissCount + hitCount +
                     missCount) % 1000 == 999) {
                    logger.log(Level.FINE,this.toString());
                }
            }
            ListElement ans = (ListElement) this.index.get(key);
            if (ans == null) {
                missed(key);
                return null;
            }
            Object data = ans.getData();
            long timeLeft = ans.dateToDelete - getNow();
            if (timeLeft < 0 || data == null) {
                missed(key);
                if (data != null)
                    ageGraph[GET_AGE][10]++;
                // delete bad object
                this.index.remove(key);
                delete(ans);
                ans.clearData();
                return null;
            }
            // Slot 0 counts items with most time left and slot 9 those nearly expired; with maxAge
            // 1800 and 900 left, 9 - 5 = slot 4.
            int index = 9 - (int) (10.0 * timeLeft / maxAge); // slot 10 is used for expired items
            if (index < 0)
                index = 0;
            if (index > 9)
                index = 9;
            ageGraph[GET_AGE][index]++;
            hitCount++;
            //move item to the top of the list
            moveToHead(ans);
            return data;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }
    static int getNow() {
        time = (int) ((System.currentTimeMillis() - startTime) / 1000);
        return time;
    }

    /**
     * explicity move the element specified to the top of the list
     * take all the steps needed to move the item
     * 1) remove old references in ListElements
     * 2) clear out any soft cache references
     * 3) update the time stamp
     *
     * @param element ListElment
     * @return boolean if the operation succeeded
     */
    private boolean moveToHead(ListElement element) {
        boolean ans = element.moveAfter(head);
        element.makeHard();
        if (this.refeshTimeStamp)
            element.setDateToDelete(this.maxAge);
        return ans;
    }

    /**
     * Return the time the element specified is to live before delting
     * the returned item is a value between 0 and 1.0
     * @param key Object key
     * @return double value less than 1.0
     */
    public synchronized double timeLeft(Object key) {
        ListElement ans = (ListElement) index.get(key);
        if (ans == null)
            return 0.0;
        long timeLeft = ans.dateToDelete - getNow();
        if (timeLeft < 0 || ans.getData() == null)
            return 0.0;
        // Over 1 is clipped to just under 1 so callers always get a value below 1.0.
        double time = (double) timeLeft / maxAge;
        if (time > .999999)
            time = .999999;
        return time;
    }
    public String toString() {
        StringBuilder ans = new StringBuilder();
        ans.append(APPLICATION_NAME);
        ans.append(":CACHE:");
        ans.append("name='");
        ans.append(getName());
        ans.append("',");
        ans.append("statReqCt=");
        ans.append(statusRequestCount);
        ans.append(",");
        ans.append("hits=");
        ans.append(hitCount);
        ans.append(",");
        ans.append("misses=");
        ans.append(missCount);
        ans.append(",");
        ans.append("total_hits=");
        ans.append(this.totalHitCount + hitCount);
        ans.append(",");
        ans.append("total_misses=");
        ans.append(this.totalMissCount + missCount);
        ans.append(",");
        ans.append("size=");
        ans.append(cacheLimit);
        ans.append("]");
        return ans.toString();
    }

    public int getCacheLimit() {
        return cacheLimit;
    }

    public int getMaxAge() {
        return maxAge;
    }

    public int getHitCount() {
        return this.hitCount;
    }

    public int getMissCount() {
        return this.missCount;
    }


    public int getTotalHitCount() {
        return this.totalHitCount + hitCount;
    }

    public int getTotalMissCount() {
        return this.totalMissCount + missCount;
    }

    public void put(Object key, Object value) {
        put(key, value, maxAge);
    }
    /**
     * record the amount of time a retrieval took, in exponentially weighted
     * running costs and in a histogram of load times
     */
    public void recordTime(double seconds){
       // Each slot i is a running average that keeps 1 - 1/2^i of its old value: slot 0 holds the
       // latest time, slot 1 the mean of old and new.
       double f=1;
       double hist=0.1;
       int index=0;
       for (int i=0;i<costs.length;i++) {
          // The bucket bound doubles from 0.1 s for each step; 0.5 s passes 0.1, 0.2 and 0.4,
          // landing in bucket 3.
          if ( seconds > hist){
             hist*=2;
             index++;
          }
          costs[i]=costs[i]*(1.0-f)+f*seconds;
          // decay rate
          f/=2.0;
       }
       if (index>=histogram.length)
    	   index=histogram.length-1;
       histogram[index]++;
    }
    public synchronized void put(Object key, Object value, int maxAge) {
        if (key == null)
            return;
        try {
            if (value instanceof CacheCallback) {
                CacheCallback callback = (CacheCallback) value;
                callback.setCache(this);
            } else {
            	if ( this != timmingCache ){ // timmingCache is not timed itself
            		Track t = (Track) getTimmingCache().remove(new Track(this, key));
            		if (t != null) {
            			recordTime((System.currentTimeMillis()-t.time)/1000.0);
            		}
            	}
            }
            ListElement element = (ListElement) this.index.get(key);
            //Move the element to the head of the list
            if (element != null) {
                element.setData(key, value, maxAge);
                if (!moveToHead(element))
                    return;
            } else if (cacheLimit > 0) {
                // At the limit the oldest element's node is reused for the new entry instead of
                // allocating one.
                if (this.index.size() >= cacheLimit &&
                    tail.previous != head) {
                    //Reuse memory from Oldest element ...
                    element = tail.previous;
                    long timeLeft = element.dateToDelete - getNow();
                    if (timeLeft < 0)
                        ageGraph[CLEAR_AGE][10]++;
                    else {
                        int index = 9 - (int) (10.0 * timeLeft / maxAge); // slot 10 is used for expired items
                        if (index < 0)
                            index = 0;
                        if (index > 9)
                            index = 9;
                        ageGraph[CLEAR_AGE][index]++;
                    }
                    this.index.remove(element.key);
                    delete(element);
                    // clear all the references for the object
                    element.next = null;
                    element.previous = null;
                    // the setData and insertAfter will do the delete and refresh of the dateToDelete
                    element.setData(key, value, maxAge);
                } else
                    // create a new ListElement if needed
                    element =
                            new ListElement(null, null, key, value, maxAge);
                element.insertAfter(head);
                this.index.put(key, element);
            }
            cleanOld();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
    public static long getMaxMemory(){
    	return ListElement.getMaxMemory();
    }
    private void cleanOld() {
        ListElement element = tail.previous;
        long time = getNow();
        int numberCleared = 0;
        // remove at most 10 oversized or expired elements from the tail
        while ((index.size() > cacheLimit || element.dateToDelete < time) &&
               numberCleared < 10) {
            ageGraph[GET_AGE][10]++;
            numberCleared++;
            index.remove(element.key);
            // Stopping when delete fails keeps the loop from repeating on an element that cannot
            // be unlinked.
            if (!delete(element)) {
                return;
            }
            element.clearData();
            element = tail.previous;
        }
        processQueue();
    }

    public synchronized Object remove(Object key) {
        if (key == null)
            return null;
        Object ans = null;
        try {
            ListElement element = (ListElement) index.remove(key);
            if (element != null) {
                ans = element.getData();
                delete(element);
                element.clearData();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return ans;
    }

    public void remove(Object[] keys) {
        for (int i = 0; i < keys.length; i++)
            remove(keys[i]);
    }

    public int size() {
        return index.size();

    }

    /**
     * Totals keep the counts cleared here, and the list is dropped by relinking the sentinels, so
     * old nodes are not cleared one by one.
     */
    public synchronized void clear() {
        try {
            index.clear();
            head.next = tail;
            tail.previous = head;
            for (int i = 0; i < ageGraph.length; i++)
                for (int j = 0; j < ageGraph[i].length; j++)
                    ageGraph[i][j] = 0;
            for (int j = 0; j < costs.length; j++) {
                costs[j]=0.0;
                histogram[j]=0;
            }
            totalHitCount += hitCount;
            totalMissCount += missCount;
            hitCount = 0;
            missCount = 0;
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private boolean delete(ListElement element) {
        boolean ans = element.delete();
        if (isSoftCache)
            // generate a reference to oldest item in cache
            this.tail.previous.makeSoft(this.elementQueue);
        return ans;
    }
}
