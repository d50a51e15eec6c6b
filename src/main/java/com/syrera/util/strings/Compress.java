/*
 * Turns a string into a short Base64 token relative to a seed string, and back. compress counts
 * the leading chars that data shares with seed, up to 255, and stores that count in one leading
 * byte. It raw-deflates only the remaining text as UTF-8, then Base64-encodes the whole.
 * decompress decodes the token, reads the count, copies that many chars from the seed and inflates
 * the rest, so both sides must use the same seed.
 */
package com.syrera.util.strings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Base64;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class Compress {
    /**
     * Uses the MIME decoder, which also accepts Base64 split over lines, while compress writes the
     * basic encoding in one line.
     */
    public static String decompress(String seed, String data) throws 
    DataFormatException, IOException {
        byte[] buffer = Base64.getMimeDecoder().decode(data);
        return decompress(seed, buffer);
    }
    
    public static String decompress(String seed, byte[] data) 
    throws DataFormatException {
        // The mask reads the count byte as unsigned: a prefix of 200 is stored as (byte)200, which
        // is -56, and 0xff & -56 gives 200 back.
        int prefix = 0xff & data[0];
        String ans = seed.substring(0, prefix);
        // A token that is only the count byte has no deflated part, so the result is the seed
        // prefix alone.
        if (data.length > 1) {
            byte[] tmp = new byte[ data.length-1 ];
            System.arraycopy(data, 1, tmp, 0, tmp.length);
            ans += decompress(tmp);
        }
        return ans;
    }
    
    public static String compress(String seed, String data) {
        // The cap keeps the count within the single unsigned byte written later; e.g. seed "hello
        // world" and data "hello there" share 6 chars, so the token holds 6 and then the deflated
        // "there".
        int end = Math.min(seed.length(), data.length());
        if (end > 255)
            end = 255;
        int length=0;
        while (length < end) {
            if (seed.charAt(length) != data.charAt(length))
                break;
            length++;
        }
        // A shared high surrogate stays with its pair, so the rest is still valid text.
        if (length > 0 && Character.isHighSurrogate(data.charAt(length-1)))
            length--;
        data = data.substring(length);
        return compress(length, data);
    }
    
    private static String compress(int offset, String data) {
        byte[] deflated = compress(data);
        byte[] ans = new byte[deflated.length+1];
        // Counts from 128 to 255 wrap to negative bytes here, and decompress masks them back.
        ans[0] = (byte) offset;
        System.arraycopy(deflated, 0, ans, 1, deflated.length);
        
        return Base64.getEncoder().encodeToString(ans);
    }
    
    private static byte[] compress(String inputString) {
        byte[] input=null;
        try {
            input = inputString.getBytes("UTF-8");
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        byte[] output = new byte[input.length+30];
        
        // true selects raw deflate without the zlib header and checksum, matching the
        // Inflater(true) in decompress(byte[]).
        Deflater compresser = new Deflater(Deflater.BEST_COMPRESSION, true);
        compresser.setInput(input);
        compresser.finish();
        int compressedDataLength = compresser.deflate(output);
        compresser.end();
                 
        byte[] ans = new byte[compressedDataLength];
        System.arraycopy(output, 0, ans, 0, compressedDataLength);
        return ans;
    }
    
    private static String decompress(byte[] data) throws DataFormatException {
        Inflater decompresser = new Inflater(true);
        decompresser.setInput(data);
        
        // Twice the compressed size is a first guess; if inflation is not finished, the loop below
        // gathers the rest into a growing stream and reuses result as a chunk buffer.
        byte[] result = new byte[data.length*2];
        
        int resultLength = decompresser.inflate(result);
        
        if (!decompresser.finished()) {
            ByteArrayOutputStream out = 
                new ByteArrayOutputStream(4*data.length);
            out.write(result, 0, resultLength);
            while (!decompresser.finished()) {
                resultLength = decompresser.inflate(result);
                // Data cut short leaves the Inflater waiting for input that never comes.
                if (resultLength == 0 && decompresser.needsInput() && !decompresser.finished()) {
                    throw new DataFormatException("compressed data is cut short");
                }
                out.write(result, 0, resultLength);
            }
            try { out.close(); } catch (IOException ex) {};
            result = out.toByteArray();
            resultLength = result.length;
        }
        
        decompresser.end();
        
        try {
            return new String(result, 0, resultLength, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        return null;
    }
}
