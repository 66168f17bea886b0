/*
 * A single static helper that writes out a zip archive through java.util.zip.
 */
package com.bririren.patch;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class CZipFile {

    // extracts every entry of sZipFile, with its folders, under sPath
    public static void fUnzip(String sZipFile, String sPath) throws Exception {
        try (ZipFile zipFile = new ZipFile(sZipFile)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File file = new File(sPath, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    // Folders are made per file because an archive need not hold folder entries;
                    // pack.zip in CPatch_MainTest has only zipped/inner.txt.
                    file.getParentFile().mkdirs();
                    try (InputStream input = zipFile.getInputStream(entry)) {
                        // Without REPLACE_EXISTING, Files.copy throws FileAlreadyExistsException
                        // when a file is unzipped over an earlier copy.
                        Files.copy(input, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                }
            }
        }
    }
}
