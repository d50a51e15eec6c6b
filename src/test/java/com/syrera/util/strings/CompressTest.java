package com.syrera.util.strings;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class CompressTest {

    @Test
    void storesOnlyWhatFollowsTheSharedPrefix() throws Exception {
        String packed = Compress.compress("abcdef", "abcxyz");
        assertEquals("abcxyz", Compress.decompress("abcdef", packed));
        // the prefix is taken from whatever seed is given, so only "xyz" was stored
        assertEquals("abQxyz", Compress.decompress("abQ", packed));
    }
}
