package com.syrera.util.io;

import com.syrera.util.fifo.FIFOConsumer;

/**
 * <p>
 * Consumes IOTimeoutConnectionInfo objects for IOTimeoutExecutor.  See IOTimeoutExecutor for more details.
 * </p>
 */
public class TimeoutConsumer implements FIFOConsumer<IOTimeoutConnectionInfo> {

    /**
     * The number of milliseconds to wait before timeout.
     */
    int timeout;

    /**
     * Number of milliseconds which we timeout all connections for after an error due to thread starvation
     */
    private int timeoutAllForXAfterTimeoutError;

    /**
     * List of times when we last went into timeout mode.  We need more than one to check so we don't time out too
     * much.
     */
    private long[] timeoutTimes;

    /**
     * Current index in timeoutTimes that was checked last
     */
    private int timesIndex;
    
    
    /**
     * If this is non zero, it tells us until what time we should consider everything timed out if a Timeout error occurred.
     */
    private long timeOutUntil;


    /**
     * Construct the consumer
     * @param timeoutInSeconds The number of seconds we will try to read/write data before timing out
     */
    public TimeoutConsumer(int timeoutInSeconds) {
        this(timeoutInSeconds,-1);
    }
    
    /**
     * Construct the consumer
     * @param timeoutInSeconds The number of seconds we will try to read/write data before timing out
     * @param timeoutAllForXSecAfterTimeoutError How many seconds to wait in timeout mode after an error.  Set to -1 or 0 to turn off timeout mode.
     */
    public TimeoutConsumer(int timeoutInSeconds,int timeoutAllForXSecAfterTimeoutError) {
        this(timeoutInSeconds,timeoutAllForXSecAfterTimeoutError,1);
    }    
    
    /**
     * Construct the consumer
     * @param timeoutInSeconds The number of seconds we will try to read/write data before timing out
     * @param timeoutAllForXSecAfterTimeoutError How many seconds to wait in timeout mode after an error.  Set to -1 or 0 to turn off timeout mode.
     * @param timeoutCount The number of timeouts to allow before going in timeout mode.
     */
    public TimeoutConsumer(int timeoutInSeconds,int timeoutAllForXSecAfterTimeoutError,int timeoutCount) {
        // The timeout is clamped to the range 2 to 60 seconds, so 0 becomes 2 and 120 becomes 60.
        if(timeoutInSeconds<2){
            timeoutInSeconds=2;
        }
        if(timeoutInSeconds>60){
            timeoutInSeconds=60;
        }        
        this.timeout=1000*timeoutInSeconds;
        // Zero or negative values turn timeout mode off, as checked in consume.
        this.timeoutAllForXAfterTimeoutError = 1000*timeoutAllForXSecAfterTimeoutError;
        this.timeOutUntil=0;
        // timeoutCount must be at least 1, or the modulus in consume divides by zero.
        timeoutTimes=new long[timeoutCount];
        timesIndex=0;        
    }


    public boolean isInTimeoutMode() {
        return timeOutUntil>System.currentTimeMillis();
    }    
    
    
    public void consume(IOTimeoutConnectionInfo info) {
        // While in timeout mode every unfinished connection is closed at once rather than waited
        // on.
        if(isInTimeoutMode()) {
            // If we are in timeout mode, we timeout the connection right away, except if it is already finished
            if(!info.isFinished())info.timeoutConnection();
        }else{
            boolean isInTimeoutMode=isInTimeoutMode();
            long timeToFinish=info.getStartedTime()+timeout;
            // The wait is measured from when the connection started, not from when it was queued
            // here, so a connection that waited long in the queue gets less time.
            while(!info.isFinished() && timeToFinish>System.currentTimeMillis() && !isInTimeoutMode) {
                synchronized(info) {
                    long timeToWait=timeToFinish-System.currentTimeMillis();
                    if(timeToWait>0 && !info.isFinished() && !isInTimeoutMode) {
                        try {
                            // The extra millisecond makes sure the wait reaches the deadline;
                            // wait(0) would mean waiting forever.
                            info.wait(timeToWait+1);
                        } catch(InterruptedException ex) {
                        }
                    }
                }
                isInTimeoutMode=isInTimeoutMode();
            }
            if(!info.isFinished()) {
                if(!isInTimeoutMode && this.timeoutAllForXAfterTimeoutError>0) {
                    // If our thread pool was bogged down, we just wait a veeeeerrry long time for the next timeout to occur so we don't continually block up the queue
                    timesIndex=(timesIndex+1)%timeoutTimes.length;
                    long t=System.currentTimeMillis()+timeoutAllForXAfterTimeoutError;
                    // The ring keeps the expiry times of the last timeoutCount timeouts; if the
                    // slot about to be reused has not expired yet, that many timeouts happened
                    // within the window and timeout mode starts. With a count of 1, two timeouts
                    // within the window are enough.
                    if(timeoutTimes[timesIndex]>System.currentTimeMillis()) {
                        // In this case we minimum of one of the times isn't in the past, so we consider the whole pool swamped
                        timeOutUntil=t;
                        System.err.println("TIMEOUT\tERROR\t"+info.getUrl());
                    }else{
                        System.err.println("TIMEOUT\tWARNING\t"+info.getUrl());
                        timeoutTimes[timesIndex]=t;
                    }
                }
                info.timeoutConnection();
            }
        }
    }

    public void finish() {
    }

}
