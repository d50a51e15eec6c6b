package com.syrera.util.strings;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class CompressTest {

    @Test
    void storesOnlyWhatFollowsTheSharedPrefix() throws Exception {
        // Seed and text share "abc"; only the rest is stored.
        String packed = Compress.compress("abcdef", "abcxyz");
        assertEquals("abcxyz", Compress.decompress("abcdef", packed));
        // the prefix is taken from whatever seed is given, so only "xyz" was stored
        assertEquals("abQxyz", Compress.decompress("abQ", packed));
        // text that takes more UTF-8 bytes than characters and does not compress
        StringBuilder wide = new StringBuilder();
        for (int i = 0; i < 40; i++) {
            // Code points from 0x4E00 in steps of 487 stay below 0xA000, so each takes three UTF-8
            // bytes: 40 characters, 120 bytes.
            wide.append((char) (0x4e00 + i * 487));
        }
        assertEquals(wide.toString(), Compress.decompress("", Compress.compress("", wide.toString())));
    }
}
