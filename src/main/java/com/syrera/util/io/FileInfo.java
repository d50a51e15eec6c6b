package com.syrera.util.io;

import com.syrera.util.cache.Cache;
import com.syrera.util.cache.CacheCallback;

import java.io.File;

/**
 * Info about a file.  Loads the contents into memory, but only checks the mod date every 10 mins
 * at random times. 
 */
class FileInfo implements CacheCallback {
    /**
     * The time the file info was created
     */
    private long timeCreated;
    
    /**
     * The cache the file info is in
     */
    private Cache c;
    
    /**
     * The time we next check the mod date of the file
     */
    private long timeNextChecked;

    /**
     * The filename
     */
    String filename;

    /**
     * The data, specifically the contents of the file
     */
    private Object data;

    /**
     * The last modified size of the file
     */
    private long fileSize;

    /**
     * The last modified time of the file
     */
    private long lastModified;

    /**
     * Construct and load the size and modification time of the file.  We don't load the cotents unless it is used.
     */
    public FileInfo(String filename) {
        if(filename.startsWith("file:")) {
            filename=filename.substring("file:".length());
        }
        this.filename=filename;
        // The low 12 bits of the name's hash add up to 4095 ms, so entries for different files
        // fall due at slightly different times rather than all at once.
        timeNextChecked=System.currentTimeMillis()+10*60*1000+(0xFFF & filename.hashCode()); // Check if the file changed every 10 mins or so
        timeCreated=System.currentTimeMillis();
        File f=new File(filename);
        /**
         * @productionHigh file system access
         */
        fileSize=f.length();
        // Size and time are read once here and only compared again in hasChanged.
        lastModified=f.lastModified();
    }

    /**
     * Set the cache this object is in.
     * We use this to tell the cache how long it took the cache to get the info
     */
    public void setCache(Cache c) {
        this.c=c;
    }

    /**
     * Check if the file has been modified
     */
    public boolean hasChanged() {
        // Between checks this returns false without touching the disk, so a change can go unseen
        // for about 10 minutes.
        if(timeNextChecked<System.currentTimeMillis()) {
            File other=new File(filename);
            timeNextChecked=System.currentTimeMillis()+10*60*1000+(0xFFF & filename.hashCode());
            // Any difference in size or time counts as a change; the caller then replaces this
            // entry.
            return this.fileSize!=other.length() || this.lastModified!=other.lastModified();
        }
        return false;
    }

    /**
     * Get the last modified time
     */
    public long getLastModified() {
        return lastModified;
    }

    /**
     * Get the file size
     */
    public long getFileSize() {
        return fileSize;
    }

    /**
     * Get the data for the object, namely the contents of the file
     */
    public Object getData() {
        return data;
    }

    /** 
     * Get the filename
     */
    public String getFileName() {
        return filename;
    }

    /**
     * Set the data of the object, namely the contents of the file
     */
    public void setData(Object data) {
        this.data=data;
        // The cache reference is cleared so the load time is recorded only once, on the first
        // setData.
        Cache tmp=c;
        if(tmp!=null) {
            c=null;
            // Records seconds elapsed since this entry was created, e.g. 1500 ms gives 1.5.
            tmp.recordTime((System.currentTimeMillis() - timeCreated) / 1000.0);
        }
    }
}
