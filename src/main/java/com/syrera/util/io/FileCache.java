package com.syrera.util.io;

import com.syrera.util.cache.Cache;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;

/**
 * Allows us to cache a file to save on disk IO
 */
public class FileCache {
    /**
     * Cache of the file system
     */
    private static Cache fileCache;
    
    static {
        // One static cache is shared by every caller in the process.
        fileCache=new Cache("FILECACHE_CACHE",100);
    }

    /**
	 * Get the contents of a file
	 * @productionHigh we do a bunch of quick and dirty caching.
	 */
	public static String getFile(File file) throws IOException,FileNotFoundException {
		return getFile(file.getCanonicalPath());
    }
    
    /**
	 * Get the contents of a resource in the same path/jar file as the object
     * @param object The default place to look for the resource.
     * @param resourceName The relative location within the same directory as object where the file is located.
     * @return The contents of the resource.
     * @throws IOException if there was an error reading the resource
	 */
	public static String getResource(Object object, String resourceName) throws IOException {
        // The name is resolved relative to the class of object, not the object itself, so any
        // instance of the same class gives the same result.
        URL url = object.getClass().getResource(resourceName);
        if(url!=null){
            // Only a resource that maps to a plain file can be read this way; its path is decoded,
            // so blanks in a folder name are found. A URL inside a jar will not be found.
            return getFile("file".equals(url.getProtocol()) ?
                    URI.create(url.toExternalForm()).getPath() : url.toExternalForm());
        }else{
            return null;
        }
    }

	/**
	 * Get the contents of a file
     * @param filename The name of the file
     * @return the contents of the file
     * @exception IOException Error reading in the file
     * @exception FileNotFoundException The file was not found
	 * @productionHigh we do a bunch of quick and dirty caching.
	 */
	public static String getFile(String filename) throws IOException,FileNotFoundException {
        String ans= getIfExists(filename);
        if(ans==null)throw new FileNotFoundException("File not found:"+filename);
        return ans;
    }

	/**
	 * Get the contents of a file if it exists
     * @param filename the file to get
     * @return the contents of the file
     * @exception IOException Error reading in the file
	 */
	public static String getIfExists(String filename) throws IOException {
        // The prefix is removed so that "file:/x" and "/x" share one cache entry.
        if(filename.startsWith("file:")) {
            filename= filename.substring("file:".length());
        }
System.err.println("File name:"+filename);
        // Returns null, as for a missing file, so getFile reports such names as not found.
        if(filename.indexOf("?")>-1){
            // Names containing '?' are not looked up
            return null;
        }
        FileInfo info=(FileInfo)fileCache.get(filename);
        boolean needSyn=true;
        // A new or changed entry is built and cached by this thread, so it loads it without
        // locking; other threads that find it afterwards take the lock below.
        if(info==null || info.hasChanged()) {
            info=new FileInfo(filename);
            fileCache.put(filename,info);
            needSyn=false;
        }
        Object ans=info.getData();
        if(ans==null) {
            // Double check: another thread may have filled the data while this one waited for the
            // lock.
            if(needSyn) {
                synchronized(info) {
                    ans=info.getData();
                    if(ans==null){
                        ans=doWork(info);
                    }
                }
            }else{
                ans=doWork(info);
            }
        }
        // A cached FileNotFoundException means "absent" and is turned into null; any other cached
        // IOException is thrown again on every lookup until the entry is rebuilt.
        if(ans instanceof FileNotFoundException) {
            return null;
        }else if(ans instanceof IOException) {
            throw (IOException)ans;
        }else {
            return (String)ans;
        }
    }

	private static Object doWork(FileInfo info) throws IOException {
        Object ans=null;
        // File.lastModified returns 0 for a missing file, so 0 is taken to mean the file does not
        // exist.
        if(info.getLastModified()==0) {
            info.setData(new FileNotFoundException("file not found"));
        }else{
            BufferedReader in=null;
            try {
                InputStream stream = new FileInputStream(info.filename);
                in= new BufferedReader(new InputStreamReader(stream,"UTF-8")); // Is UTF-8 the correct thing for this? Or should we assume a specific character set?
                String l=in.readLine();
                // The file size is a byte count, used only as a starting capacity; the +10 leaves
                // room for the added newlines of short files.
                StringBuilder buff=new StringBuilder( (int)info.getFileSize() + 10);
                while(l!=null) {
                    // Every line, including the last, ends in '\n' whatever the original line
                    // ending was, so the result can differ from the file by line endings.
                    buff.append(l).append('\n');
                    l=in.readLine();
                }
                in.close();
                ans=buff.toString();
                info.setData(ans);
            }catch(IOException ex) {
                // The failure is stored so later readers get the same exception without touching
                // the disk again.
                info.setData(ex);
                if(in!=null) {
                    try { in.close(); } catch(IOException ignore) {}
                }
                throw ex;
            }
        }
        return ans;
    }
    
    /**
     * Get the last time the file changed.  This will be cached (approximately...)
     * @param filename The name of the file to get the last modified time for
     */
    public static long getFileLastModified(String filename) {
        FileInfo info=(FileInfo)fileCache.get(filename);
        if(info==null || info.hasChanged()) {
            info=new FileInfo(filename);
            fileCache.put(filename,info);
        }
        return info.getLastModified();
    }

    /**
     * Get the size of the file.  This will be cached (approximately...)
     * @param filename The name of the file to get the size of
     */
    public static long getFileSize(String filename) {
        FileInfo info=(FileInfo)fileCache.get(filename);
        if(info==null || info.hasChanged()) {
            info=new FileInfo(filename);
            fileCache.put(filename,info);
        }
        return info.getFileSize();
    }
}
