/*
 * Exercises PasswordUtil encryption and decryption, RFC2104 signing of strings and URLs with its
 * hex helpers, and the range and independence of RandomNumber. It also runs the demo main methods
 * of PasswordUtil and RandomNumber and captures what they print to standard error.
 */
package com.syrera.util.security;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class SecurityTest {

    @Test
    void passwordRoundTripNeedsTheKey() throws Exception {
        String encrypted = PasswordUtil.encrypt("key one", "a secret text");
        assertEquals("a secret text", PasswordUtil.decrypt("key one", encrypted));
        // A wrong key may either raise an IOException or return other text; both pass, with null
        // standing for a refusal.
        String wrong;
        try {
            wrong = PasswordUtil.decrypt("key two", encrypted);
        } catch (IOException refused) {
            wrong = null;
        }
        assertNotEquals("a secret text", wrong);
    }

    @Test
    void hmacSignsStringsAndUrls() {
        RFC2104 hmac = new RFC2104("key");
        // A fixed expected digest for this key and message, written as 32 lowercase hex digits.
        assertEquals("80070713463e7749b90c2dc24911e275", hmac.mac("The quick brown fox jumps over the lazy dog"));
        assertTrue(hmac.isValidMac("abc", hmac.mac("abc".getBytes())));
        // macURL appends a signature to the URL, and isValidURL recomputes and compares it.
        String url = hmac.macURL("http://www.example.org/a?b=1");
        assertTrue(hmac.isValidURL(url));
        // Changing the query after signing must break validation.
        assertFalse(hmac.isValidURL(url.replace("b=1", "b=2")));
        assertTrue(hmac.isValidURL(hmac.macURL("http://www.example.org/a")));
        // A URL that was never signed is refused.
        assertFalse(hmac.isValidURL("http://www.example.org/abcdefghijkl"));
        byte[] data = { 0, 15, 16, (byte) 0xff };
        assertEquals("000f10ff", RFC2104.toHex(data));
        // fromHex accepts uppercase digits, while toHex writes lowercase.
        assertArrayEquals(data, RFC2104.fromHex("000F10FF"));
    }

    @Test
    void randomNumbersStayInRangeAndDiffer() {
        RandomNumber one = new RandomNumber();
        RandomNumber two = new RandomNumber();
        for (int i = 0; i < 1000; i++) {
            int n = one.nextInt(10);
            assertTrue(n >= 0 && n < 10);
        }
        long[] first = new long[10];
        long[] second = new long[10];
        for (int i = 0; i < 10; i++) {
            first[i] = one.nextLong();
            second[i] = two.nextLong();
        }
        // Two generators created one after the other must not produce the same ten longs.
        assertFalse(java.util.Arrays.equals(first, second));
    }

    @Test
    void demoProgramsRunToTheirEnd() throws Exception {
        PrintStream stderr = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush is on, so everything printed reaches the buffer before it is read.
        System.setErr(new PrintStream(printed, true));
        try {
            PasswordUtil.main(new String[0]);
            RandomNumber.main(new String[0]);
        } finally {
            // Restored in finally so that later tests print to the real stream even if a demo
            // throws.
            System.setErr(stderr);
        }
        // The captured text is passed as the failure message so a mismatch shows what was actually
        // printed.
        assertTrue(printed.toString().contains("s2=30\tthis is an example hello world"), printed.toString());
        assertTrue(printed.toString().contains("time="), printed.toString());
    }
}
