/*
 * Turns a message into a Base64 string using a passphrase, and turns it back. encrypt puts four
 * random bytes in front of the message, gzips it, XORs the result with a mask derived from the
 * passphrase, AES-encrypts that, and masks the ciphertext again. decrypt undoes the same steps in
 * reverse order. genKey derives both the mask bytes and the AES key from the passphrase, so both
 * directions must derive them identically and choose the same AES key size.
 */
package com.syrera.util.security;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Random;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class PasswordUtil {
    /** Create a pseudo random array of bytes.
     * @param seed  seed for the random number
     * @param numberOfBytes Number of bytes in the array.
     * @return pseudo random array of bytes.
     */
    private static byte[] genKey(String seed, int numberOfBytes) {
        // The output is filled from the last index backward, so genKey(k, 20) equals the last 20
        // bytes of genKey(k, 40), not its first 20; callers therefore regenerate the mask whenever
        // the buffer length changes.
        byte[] ans = new byte[numberOfBytes];

        try {
            final MessageDigest sha = MessageDigest.getInstance("SHA");
            final MessageDigest md5 = MessageDigest.getInstance("MD5");

            int offset = 0;
            byte[] digest = new byte[0];
            byte[] data = seed.getBytes();
            while (numberOfBytes > 0) {
                if (offset >= digest.length) {
                    // Each round hashes the changing seed bytes with SHA and XORs that digest back
                    // into the seed, so the next round differs. It then MD5s the digest together
                    // with the seed, giving 16 output bytes per round; for example, 20 bytes take
                    // two rounds, 16 from the first and 4 from the second.
                    digest = sha.digest(data);
                    int end = Math.min(data.length, digest.length);
                    for (int j = 0; j < end; j++)
                        data[j] ^= digest[j];

                    md5.reset();
                    md5.update(digest);
                    md5.update(data);
                    digest = md5.digest();
                    offset = 0;
                }
                ans[--numberOfBytes] = digest[offset++];
            }
        } catch (java.security.NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        }
        return ans;
    }

    public static String decrypt(String k, String data) throws IOException {
        // The MIME decoder accepts Base64 text that contains line breaks.
        byte[] buffer = Base64.getMimeDecoder().decode(data);
        // The outer mask is removed first, sized to the ciphertext, because it was the last step
        // applied by encrypt.
        byte[] mask = genKey(k, buffer.length);
        mask(buffer, mask);
        final Cipher cipher = getCipher(k, Cipher.DECRYPT_MODE);
        try {
            buffer = cipher.doFinal(buffer);
            // The inner mask is rebuilt at the decrypted length, which is the gzip length that
            // encrypt masked.
            if (buffer.length != mask.length) mask = genKey(k, buffer.length);
            mask(buffer, mask);
        } catch (javax.crypto.BadPaddingException ex) {
            throw new IOException("Wrong key or damaged data", ex);
        } catch (javax.crypto.IllegalBlockSizeException ex) {
            throw new IOException("Wrong key or damaged data", ex);
        }
        final ByteArrayInputStream in = new ByteArrayInputStream(buffer);
        final GZIPInputStream gzip = new GZIPInputStream(in);
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        com.syrera.util.io.CopyStream.copy(gzip, out);
        gzip.close();
        out.close();

        buffer = out.toByteArray();
        // The random salt bytes are overwritten with spaces before decoding, so they always become
        // exactly four characters and substring removes exactly the salt.
        for (int i = 0; i < "salt".length(); i++)
            buffer[i] = ' ';
        return new String(buffer).substring("salt".length());
    }

    /**
     * Each byte is XORed with its mask byte and with a running byte taken from bits 52 to 59 of an
     * accumulator, which is 0 for the first byte. The accumulator grows by before*after, the same
     * product whether a byte is being masked or unmasked, so applying mask twice with the same
     * array restores the input.
     */
    private static void mask(byte[] buffer, byte[] mask) {
        long bracelet = 0;
        for (int i = 0; i < buffer.length; i++) {
            byte m = (byte) (bracelet >> 52);
            final int before = buffer[i];
            buffer[i] ^= mask[i] ^ m;
            final int after = buffer[i];
            bracelet = bracelet * 591107 + (before * after);
        }
    }

    /**
     * Tries a 32-byte key first and falls back to 16 bytes when the provider rejects it; text
     * encrypted on one side decrypts on the other only if both sides pick the same size.
     */
    private static Cipher getCipher(String k, int mode) {
        Cipher cipher = null;
        try {
            cipher = Cipher.getInstance("AES");
            try {
                final SecretKeySpec key = new SecretKeySpec(genKey(k, 32), "AES");
                cipher.init(mode, key);
            } catch (java.security.InvalidKeyException keyEx) {
                final SecretKeySpec key = new SecretKeySpec(genKey(k, 16), "AES");
                try {
                    cipher.init(mode, key);
                } catch (java.security.InvalidKeyException ex) {
                    ex.printStackTrace();
                }
            }
        } catch (javax.crypto.NoSuchPaddingException ex) {
        } catch (NoSuchAlgorithmException ex) {
        }
        return cipher;
    }

    public static String encrypt(String k, String message) {
        // The four placeholder bytes reserve space for a random salt, so the same message and
        // passphrase give different output on each call.
        byte[] buffer = ("salt" + message).getBytes();

        //random Seed
        final Random random = new SecureRandom();
        for (int i = 0; i < "salt".length(); i++)
            buffer[i] = (byte) random.nextInt();

        try {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();

            final GZIPOutputStream gzip = new GZIPOutputStream(out);
            gzip.write(buffer);
            gzip.close();

            buffer = out.toByteArray();
        } catch (IOException ex) {
        }

        // The mask is sized to the gzip output. Cipher padding can change the length, so the outer
        // mask is regenerated for the ciphertext length.
        byte[] mask = genKey(k, buffer.length);
        mask(buffer, mask);

        final Cipher cipher = getCipher(k, Cipher.ENCRYPT_MODE);
        try {
            buffer = cipher.doFinal(buffer);
            if (buffer.length != mask.length) mask = genKey(k, buffer.length);
            mask(buffer, mask);
        } catch (javax.crypto.BadPaddingException ex) {
        } catch (javax.crypto.IllegalBlockSizeException ex) {
        }

        return Base64.getEncoder().encodeToString(buffer);
    }

    /**
     * Round-trips a sample message and prints both lengths to stderr.
     */
    public static void main(String[] args) throws Exception {
        final String s1 = PasswordUtil.encrypt("hello world", "this is an example hello world");
        System.err.println("s1=" + s1.length() + "\t" + s1);
        final String s2 = PasswordUtil.decrypt("hello world", s1);
        System.err.println("s2=" + s2.length() + "\t" + s2);
    }
}
