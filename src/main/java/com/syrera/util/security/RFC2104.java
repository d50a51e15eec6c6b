/*
 * Computes HMAC-MD5 tags as lowercase hex and verifies them, including tags appended to URLs. The
 * constructor turns the key into 64-byte inner and outer pads and feeds them once into two MD5
 * digests. Each mac call clones those primed digests, so one instance can sign many values. macURL
 * appends a MAC parameter that isValidURL later strips off and checks.
 */
package com.syrera.util.security;

import java.io.UnsupportedEncodingException;

public class RFC2104 {
    // Internal constants and static variables
    private static final int b = 64;
    private final static byte I_MASK = 0x36;
    private final static byte O_MASK = 0x5c;
    private final static String HASH_TYPE = "MD5";

    private java.security.MessageDigest H_O;
    private java.security.MessageDigest H_I;

    private final static String hexDigits = "0123456789abcdef";

    public static String toHex(byte[] data) {
        StringBuilder ans = new StringBuilder(2 * data.length);
        for (int i = 0; i < data.length; i++) {
            // Masking with 0xf removes sign extension; for example, byte 0xA5 shifts to -6, and -6
            // & 0xf is 10, so the output is "a5".
            ans.append(hexDigits.charAt(0xf & (data[i] >> 4)));
            ans.append(hexDigits.charAt(0xf & data[i]));
        }
        return ans.toString();
    }

    public static byte[] fromHex(String value) {
        value = value.toLowerCase();
        // Two characters make one byte, in either letter case; an odd final character is ignored.
        byte[] data = new byte[value.length() / 2];
        for (int i = 0; i < data.length; i++)
            data[i] = (byte) (hexDigits.indexOf(value.charAt(2 * i)) * 16 | hexDigits.indexOf(value.charAt(2 * i + 1)));
        return data;
    }

    private static byte[] p_i;
    private static byte[] p_o;

    public RFC2104(String key) {
        this(key.getBytes());
    }

    public RFC2104(byte[] key) {
        try {
            final byte[] p_i = new byte[b];
            final byte[] p_o = new byte[b];

            H_O = java.security.MessageDigest.getInstance(HASH_TYPE);
            H_I = java.security.MessageDigest.getInstance(HASH_TYPE);

            // 1.  Initialise M_I with K_I  D is psuedo hash
            // 1.1 if Length(K) > b then K = H(K)

            if (key.length > b) {
                // Keys longer than the 64-byte block are replaced by their MD5 digest, and the
                // caller's original array is zeroed.
                byte[] temp = key;
                key = H_O.digest(key);
                for (int i = 0; i < temp.length; i++)
                    temp[i] = 0;

            }

            // 1.2 Pad to b with 0x00
            // Note done implicital in following cp.
            System.arraycopy(key, 0, p_i, 0, key.length);
            // Copying into freshly zeroed arrays supplies the zero padding up to 64 bytes.
            System.arraycopy(key, 0, p_o, 0, key.length);

            // 1.3 XOR with I_Mask build in
            for (int i = 0; i < b; i++) {
                p_i[i] ^= I_MASK;
                p_o[i] ^= O_MASK;
            }

            // 2.2 Initialise M_O with K_O
            H_I.update(p_i);
            H_O.update(p_o);
            // The pads are wiped once the digests have absorbed them.
            for (int i = 0; i < b; i++)
                p_i[i] = p_o[i] = 0;
        } catch (java.security.NoSuchAlgorithmException notPosible) {
            notPosible.printStackTrace();
        }
    }

    public String mac(String value) {
        try {
            // Cloning leaves H_I and H_O at their primed state for later calls.
            final java.security.MessageDigest h_o = (java.security.MessageDigest) H_O.clone();
            final java.security.MessageDigest h_i = (java.security.MessageDigest) H_I.clone();

            final byte[] data = value.getBytes("UTF-8");
            // 3.  Perform inner hash
            h_i.update(data);
            // 4. Write inner hash
            h_o.update(h_i.digest());
            // The outer hash over the inner digest gives 16 bytes, which is 32 hex characters.
            return toHex(h_o.digest());
        } catch (CloneNotSupportedException cns) {
            cns.printStackTrace();
            return null;
        } catch (UnsupportedEncodingException notPosible) {
            notPosible.printStackTrace();
            return null;
        }
    }

    public String mac(byte[] data) {
        try {
            final java.security.MessageDigest h_o = (java.security.MessageDigest) H_O.clone();
            final java.security.MessageDigest h_i = (java.security.MessageDigest) H_I.clone();

            // 3.  Perform inner hash
            h_i.update(data);
            // 4. Write inner hash
            h_o.update(h_i.digest());
            return toHex(h_o.digest());
        } catch (CloneNotSupportedException cns) {
            cns.printStackTrace();
            return null;
        }
    }

    public boolean isValidMac(String value, String mac) {
        // isEqual does not stop at the first differing byte; because tags are lowercase hex, an
        // uppercase tag fails.
        return java.security.MessageDigest.isEqual(mac.getBytes(), mac(value).getBytes());
    }

    /** Given a URL in the form of
     *  base_url&MAC=hash_of_base_url
     */
    public boolean isValidURL(String url) {
        final int length = url.length();
        final int index = url.lastIndexOf("MAC=");
        // "MAC=" plus 32 hex characters is 36 characters, so "MAC=" must start exactly 36 from the
        // end; for example, a 50-character URL needs it at index 14.
        if (index <= 0 || index != length - 36) return false;  //must have no extra & or = before the hash.
        // Using index - 1 drops the ? or & that macURL inserted, recovering exactly the string
        // that was signed.
        final String value = url.substring(0, index - 1);
        final String mac = url.substring(length - 32);
        return isValidMac(value, mac);
    }

    public String macURL(String url) {
        // The tag covers the URL as it was before the parameter was added.
        if (url.indexOf("?") == -1)
            return url + "?MAC=" + mac(url);
        else
            return url + "&MAC=" + mac(url);
    }
}
