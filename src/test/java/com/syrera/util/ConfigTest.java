/*
 * Reads settings through Config from a resource bundle and from system properties, and checks what
 * comes back when a key is absent or its text does not parse. It also checks that a password made
 * by encryptPassword, or printed by the command-line main, reads back in plain form through
 * getPassword. The system properties set here are never removed, so they stay in effect for any
 * later test in the same JVM.
 */
package com.syrera.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class ConfigTest {

    @Test
    void readsSettingsWithDefaults() throws Exception {
        assertEquals("bundle value", Config.getString("test.fromBundle"));
        System.setProperty("test.both", "system");
        // Set as a system property, the value comes back through the same getString call that read
        // the bundle key above.
        assertEquals("system", Config.getString("test.both"));
        assertEquals("d", Config.getString("test.absent", "d"));
        assertEquals(5, Config.getInt("test.absent", 5));
        // A default comes back both for an absent key and for a key whose text does not parse: 7
        // for the int and 2.5 for the double.
        assertEquals(7, Config.getInt("test.notNumber", 7));
        assertEquals(2.5, Config.getDouble("test.notNumber", 2.5));
        assertTrue(Config.getBoolean("test.notBoolean", true));
        // Surrounding spaces and upper case are accepted here, and " 42 " below parses as 42.
        System.setProperty("test.flag", " TRUE ");
        assertTrue(Config.getBoolean("test.flag"));
        System.setProperty("test.number", " 42 ");
        assertEquals(42, Config.getInt("test.number"));
        assertEquals("http://localhost/settings", Config.getURL("test.url").toString());
        // An absent key gives null from getURL and getFile rather than an exception.
        assertNull(Config.getURL("test.absent"));
        assertNull(Config.getFile("test.absent"));
        System.setProperty("test.file", "some.txt");
        assertEquals(new File("some.txt"), Config.getFile("test.file"));
        assertTrue(Config.getParameterNames().contains("test.fromBundle"));
    }

    @Test
    void passwordsComeBackDecrypted() throws Exception {
        System.setProperty("test.password", Config.encryptPassword("s3cret"));
        assertEquals("s3cret", Config.getPassword("test.password"));
        // For an absent key, getPassword returns the literal "password", as this assertion
        // expects.
        assertEquals("password", Config.getPassword("test.absentPassword"));
    }

    @Test
    void commandLinePrintsTheEncryptedPassword() throws Exception {
        // Standard output is swapped to capture what main prints, and the finally block restores
        // it even if main throws.
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            Config.main(new String[] { "hunter2" });
        } finally {
            System.setOut(stdout);
        }
        String encrypted = printed.toString().trim();
        // The printed value must not contain the plain password, yet it must decrypt back to it.
        assertFalse(encrypted.contains("hunter2"));
        System.setProperty("test.cli.password", encrypted);
        assertEquals("hunter2", Config.getPassword("test.cli.password"));
    }
}
