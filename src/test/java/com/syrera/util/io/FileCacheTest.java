/*
 * Reads files and classpath resources through FileCache and checks the text, size and modification
 * time it reports. CRLF line ends come back as LF with a newline at the end, and a missing file
 * either throws or gives null depending on the call.
 */
package com.syrera.util.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileCacheTest {

    @Test
    void readsFilesWithNewlineLineEnds(@TempDir Path dir) throws Exception {
        File file = dir.resolve("lines.txt").toFile();
        Files.write(file.toPath(), "one\r\ntwo".getBytes(StandardCharsets.UTF_8));
        // "one\r\ntwo" comes back as "one\ntwo\n": the CRLF is converted and a final newline is
        // added.
        assertEquals("one\ntwo\n", FileCache.getFile(file));
        // getIfExists also accepts a path with a "file:" prefix.
        assertEquals("one\ntwo\n", FileCache.getIfExists("file:" + file.getCanonicalPath()));
        // The size is the 8 bytes stored on disk.
        assertEquals(8, FileCache.getFileSize(file.getCanonicalPath()));
        assertEquals(file.lastModified(), FileCache.getFileLastModified(file.getCanonicalPath()));

        assertEquals("test.fromBundle=bundle value\n",
                FileCache.getResource(this, "/TestSettings.properties").substring(0, 29));
        // A resource path with a space in it resolves.
        assertEquals("a note\n", FileCache.getResource(this, "/with space/note.txt"));

        String missing = dir.resolve("missing.txt").toString();
        // getFile throws for a missing file, while getIfExists returns null.
        assertThrows(FileNotFoundException.class, () -> FileCache.getFile(missing));
        assertNull(FileCache.getIfExists(missing));
    }
}
