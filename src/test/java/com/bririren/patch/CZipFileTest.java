/*
 * Builds an archive by hand and checks that fUnzip recreates a folder-only entry, a top-level file
 * and a file two folders deep under out.
 */
package com.bririren.patch;

import static org.junit.jupiter.api.Assertions.*;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CZipFileTest {

    @Test
    void unzipsEntriesWithTheirFolders(@TempDir Path tmp) throws Exception {
        Path zip = tmp.resolve("pack.zip");
        try (ZipOutputStream output = new ZipOutputStream(new FileOutputStream(zip.toFile()))) {
            // The trailing slash makes isDirectory true, so this entry goes down the mkdirs
            // branch.
            output.putNextEntry(new ZipEntry("empty/"));
            output.putNextEntry(new ZipEntry("top.txt"));
            output.write("top".getBytes());
            // No entries exist for dir/ or dir/sub/, so fUnzip has to create both parents.
            output.putNextEntry(new ZipEntry("dir/sub/inner.txt"));
            output.write("inner".getBytes());
        }
        CZipFile.fUnzip(zip.toString(), tmp.resolve("out").toString());
        assertEquals("top", Files.readString(tmp.resolve("out/top.txt")));
        assertEquals("inner", Files.readString(tmp.resolve("out/dir/sub/inner.txt")));
        assertTrue(Files.isDirectory(tmp.resolve("out/empty")));
    }
}
