package com.syrera.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;

/**
 * Information on a connection so that the IOTimeoutExecutor can time it out if
 * it takes too long to complete.  You <b>must</b> call setFinished() when
 * the connection completes, or the IOTimeoutExecutor will think an error has occurred
 * and write the URL it was retrieving to standard err.
 */
public class IOTimeoutConnectionInfo {
    
    /**
     * The data recorded with the connection, wrapped in a WeakReference
     */
    private WeakReference dataRef;

    /**
     * This is used to make sure each error is only printed once, not repeatedly.
     */
    private boolean errorPrinted;

    /**
     * The URL for this connection
     */
    private String url;
    
    /**
     * The InputStream wrapped in a WeakReference
     */    
    private WeakReference in;
    
    /**
     * The OutputStream wrapped in a WeakReference
     */    
    private WeakReference out;

    /**
     * This is the time the connection started at, as returned by 
     * {@link System#currentTimeMillis() System.currentTimeMillis()}.
     */
    private long startedTime;
    
    /**
     * If finished is true, then we are done with this object and data pointing to it can be released if necessary
     */
    private boolean finished;

    /**
     * Record an in connection and URL
     */
    public IOTimeoutConnectionInfo(String url, InputStream in) {
        this(url,in,null);
    }
    
    /**
     * Record an out connection and URL
     */    
    public IOTimeoutConnectionInfo(String url,OutputStream out) {
        this(url,null,out);
    }
    
    /**
     * Record in and out connections, and the URL in question
     */
    public IOTimeoutConnectionInfo(String url,InputStream in,OutputStream out) {
        this(url,in,out,null);
    }
    
    /**
     * Record the connection info
     * @param url the URL for this connection. 
     * @param in the InputStream this object will read from when this object is 
     * performed.
     * @param out the OutputStream this object will write to when this 
     * object is performed.
     * @param data an object to record.  When the object exists within this object, a
     * weak reference is created from the data and stored in a private member variable.
     * This is provided for convenience, so that people using this class can later use
     * the {@link #getData()} method to retrieve the object if necessary.
     */
    public IOTimeoutConnectionInfo(String url,InputStream in,OutputStream out,Object data) {
        this.url=url;
        // Streams and data are held weakly, so this object does not keep them alive; once they are
        // collected the getters return null.
        if(in==null)
        	this.in=null;
        else
          this.in=new WeakReference(in);
        
        if(out==null)
        	this.out=null;
        else
          this.out=new WeakReference(out);
          
        if(data!=null)
            this.dataRef=new WeakReference(data);
        else
            this.dataRef=null;
        
        startedTime=System.currentTimeMillis();
        errorPrinted=false;
    }

    /**
     * Get the data recorded when the IOTimeoutConnectionInfo object was created.
     */
    public Object getData() {
        WeakReference tmp=dataRef;
        if(tmp==null)
            return null;
        else
            return tmp.get();
    }

    /**
     * Get the recorded URL
     * @return The URL recorded when this object was constructed.
     */
    public String getUrl() {
        return url;
    }

    /**
     * Return the InputStream recorded when the IOTimeoutConnectionInfo object was 
     * created.
     */    
    public InputStream getIn() {
    	WeakReference tmp=in;
    	if(tmp==null)
            return null;
        else
          return (InputStream)tmp.get();
    }
    
    /**
     * Return the OutputStream recorded when the IOTimeoutConnectionInfo object was
     * created.
     */
    public OutputStream getOut() {
    	WeakReference tmp=out;
    	if(tmp==null)
            return null;
        else
          return (OutputStream)tmp.get();
    }
    
    /**
     * Get the time the IOTimeoutConnectionInfo object is/was initialised.
     */
    public long getStartedTime() {
        return startedTime;
    }

    /**
     * This method should be called to let IOTimeoutExecutor know that you are done with
     * the connection.  If you do not call this method, IOTimeoutExecutor will assume
     * there has been an error and complain.
     */
    public void setFinished() {
        finished=true;
        // Dropping the references means a later timeoutConnection finds no stream to close and
        // prints nothing.
        in=out=dataRef=null;
        // Wakes a TimeoutConsumer waiting on this object so it stops waiting for the deadline.
        synchronized(this) {
            notifyAll();
        }
    }

    /**
     * Attempt to timeout an IOTimeout connection.
     */
    public void timeoutConnection() {
    	InputStream in=getIn();
        if(in!=null) {

            // The message is printed at most once even if both streams are present or
            // timeoutConnection is called again.
            if(!errorPrinted){
                System.err.println("CONNECTION TIMEOUT FOR:"+ url);
                errorPrinted=true;                
            }

            // Closing the stream is what breaks a thread blocked on reading or writing it.
            try { 
            	in.close(); 
            } catch(IOException ex) {
            } 
        }
         OutputStream out=getOut();
        if(out!=null) {

            if(!errorPrinted){
                System.err.println("CONNECTION TIMEOUT FOR:"+ url);
                errorPrinted=true;                
            }

            try { 
            	out.close(); 
            } catch(IOException ex) {
            }
        }
        
        // The data is printed only to help trace which connection timed out; any error printing it
        // is ignored.
        try {
            Object data=getData();
            if(data!=null)
                System.err.println(data);
        } catch(Throwable t) {
        }
        // Marks the connection done so it is not timed out twice.
        setFinished();
    }

    public boolean isFinished() {
        return finished;
    }


    /**
     * This is a strange method.  Basically, stuff held within this object should only be included within other objects from weak references.
     * This method, finalize, is only called when the object is no longer reachable through any other path (including through other Strong references).
     * Since we are holding Streams etc in our object, and we can check for them, we make a call to timeoutConnection.  If the object is finalised,
     * it is because it is no longer pointed to, i.e. in the consumer.
     */
    protected void finalize() throws Throwable {
        // When collected without setFinished, any streams still reachable are closed so they are
        // not left open.
        timeoutConnection();
        super.finalize();
    }

}
