/*
 * Exercises CFileFunction's tree copy, file counts, modify-time comparison and two kinds of delete
 * on a small tree that fTree builds fresh in the JUnit temp folder for each use.
 */
package com.bririren.patch;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CFileFunctionTest {

    @TempDir
    Path tmp;

    // root: a.txt, sub/b.txt, sub/deep/c.txt
    private String fTree(String sName) throws Exception {
        Path root = tmp.resolve(sName);
        Files.createDirectories(root.resolve("sub/deep"));
        Files.writeString(root.resolve("a.txt"), "a");
        Files.writeString(root.resolve("sub/b.txt"), "b");
        Files.writeString(root.resolve("sub/deep/c.txt"), "c");
        // Only b.txt gets a fixed time, so its copy can prove the modify time was carried over.
        root.resolve("sub/b.txt").toFile().setLastModified(1_500_000_000_000L);
        return root.toString();
    }

    @Test
    void copyPathFileKeepsTreeContentsAndModifyTimes() throws Exception {
        String sFrom = fTree("from");
        String sTo = tmp.resolve("to").toString();
        assertTrue(CFileFunction.fCopyPathFile(sFrom, sTo));
        assertEquals("c", Files.readString(Path.of(sTo, "sub/deep/c.txt")));
        assertEquals(1_500_000_000_000L, new File(sTo, "sub/b.txt").lastModified());
        // A missing source gives false rather than an exception.
        assertFalse(CFileFunction.fCopyPathFile(tmp.resolve("missing").toString(), sTo));
    }

    @Test
    void countsDirectlyAndRecursively() throws Exception {
        String sRoot = fTree("root");
        // The numbers match 0 counting folders, 1 files and 2 both: root directly holds sub and
        // a.txt, while the whole tree has sub and deep plus three files.
        assertEquals(1, CFileFunction.fFileCount(sRoot, 0));
        assertEquals(1, CFileFunction.fFileCount(sRoot, 1));
        assertEquals(2, CFileFunction.fFileCount(sRoot, 2));
        assertEquals(2, CFileFunction.fFileAllCount(sRoot, 0));
        assertEquals(3, CFileFunction.fFileAllCount(sRoot, 1));
        assertEquals(5, CFileFunction.fFileAllCount(sRoot, 2));
    }

    @Test
    void compareModifyTime() throws Exception {
        File older = tmp.resolve("older").toFile();
        File newer = tmp.resolve("newer").toFile();
        older.createNewFile();
        newer.createNewFile();
        older.setLastModified(1_000_000_000_000L);
        newer.setLastModified(2_000_000_000_000L);
        assertTrue(CFileFunction.fCompareModifyTime(newer.getPath(), older.getPath()));
        assertFalse(CFileFunction.fCompareModifyTime(older.getPath(), newer.getPath()));
        // A missing second file counts as older, while a missing first file is never the newer
        // one.
        assertTrue(CFileFunction.fCompareModifyTime(newer.getPath(), tmp.resolve("missing").toString()));
        assertFalse(CFileFunction.fCompareModifyTime(tmp.resolve("missing").toString(), newer.getPath()));
    }

    @Test
    void deleteContentsThenTree() throws Exception {
        String sRoot = fTree("root");
        // The contents go but root itself stays, as the next two checks show.
        assertTrue(CFileFunction.fDeleteDirectorySub(sRoot));
        assertTrue(new File(sRoot).exists());
        assertEquals(0, new File(sRoot).list().length);
        // Rebuilt because the step before emptied it.
        fTree("root");
        assertTrue(CFileFunction.fDeleteDirFile(sRoot));
        assertFalse(new File(sRoot).exists());
        // A path that is already gone gives false.
        assertFalse(CFileFunction.fDeleteDirFile(sRoot));
    }
}
