package com.syrera.util.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/*
 *
 * Provides a simple mechanism to copy data from one stream to another.  This
 * class copies from <i>in</i> to <i>out</i>.  The copying is 
 * done in a separate thread.
 */
public class CopyStream extends Thread {

    /**
     *  Turn on to print the stream that is being copied to the console
     */
    private static boolean snoopMode=false;
    
    InputStream in;
    OutputStream out;

    /**
     * Multiplier used when computing the checksum in checkSumCopy
     */
    private static final long HASH_CODE=8526495041091617059L;
    
    /**
     * Construct a CopyStream object to copy data from <i>in</i> to <i>out</i>
     */
    public CopyStream(InputStream in, OutputStream out) {
        this.in=in;
        this.out=out;
    }

    /**
     * Turn on/off snoop mode, i.e. printing the stream to stdout
     */
    public static void setSnoopMode(boolean flag) {
        snoopMode=flag;
    }
    
    /**
     * Copy data from in to out, and close the streams 
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        // Closes both streams once the copy ends, so the caller must not reuse either stream
        // afterwards.
        copy(in,out,true);
    }

    /**
     * Copy data from in to out
     */
    public static void copy(InputStream in, OutputStream out, boolean close) throws IOException {
        try {
            byte[] buffer=new byte[4096];
            /**
             * @productionLow Gets potentially large amount of data from stream
             */
            int sizeRead=in.read(buffer);
/**
 * @see #snoopMode
 */
            while(sizeRead>0) {
                if(snoopMode) {
                    System.out.print(new String(buffer,0,sizeRead));
                }
                out.write(buffer,0,sizeRead);
                // Flushing after every chunk lets the reader on the other side see data as it
                // arrives, at the cost of one flush per 4096 bytes.
                out.flush();
                /**
                 * @productionLow Gets potentially large amount of data from stream
                 */
                sizeRead=in.read(buffer);
            }
        } catch(IOException ioe) {
            // On a failed copy both streams are closed, each in its own try, so a failure closing
            // one cannot keep the other open; the original exception is then rethrown.
            if(close) {
                try { out.close(); } catch(IOException ignore) {}
                try { in.close(); } catch(IOException ignore) {}
            }
            throw ioe;
        }
        IOException error=null;
        if(close) {
            // out is closed before in; a failure closing out is held until in has been closed, so
            // both get a close attempt, but an exception from closing in wins.
            try { out.close(); } catch(IOException remember) { error=remember; }
            in.close();
            if(error!=null) throw error;
        }
    }

    /**
     * Copy data from in to out, computing and returning the 8byte checksum in the process.
     */
    public static long checkSumCopy(InputStream in, OutputStream out, boolean close) throws IOException {
        long checkSum=0;
        try {
            byte[] buffer=new byte[4096];
            int sizeRead=in.read(buffer);
            while(sizeRead>0) {
                for(int i=0;i<sizeRead;i++) {
                    // Bytes are signed, so values from 128 to 255 add as negatives; the sum wraps
                    // silently on overflow. For input bytes 1 then 2 the result is 1*HASH_CODE+2.
                    checkSum=checkSum*HASH_CODE+buffer[i];
                }
                out.write(buffer,0,sizeRead);
                out.flush();
/**
 * @productionLow Gets potentially large amount of data from stream
 */
                sizeRead=in.read(buffer);
            }
        } catch(IOException ioe) {
            if(close) {
                try { out.close(); } catch(IOException ig) {}
                try { in.close(); } catch(IOException ig) {}
            }
            throw ioe;
        }
        IOException error=null;
        if(close) {
            try { out.close(); } catch(IOException remember) { error=remember; }
            in.close();
            if(error!=null) throw error;
        }
        return checkSum;
    }

  /**
   * Copy the stream assigned in the constructor from <i>in</i> to <i>out</i>.
   */
    public void run() {
        try {
            // Any failure, including errors, is swallowed, so a thread started this way gives no
            // sign that the copy failed.
            copy(in,out);
        } catch(Throwable t) {
        }
    }
}
