/*
 * Checks that two CLock objects on one file in a single process exclude each other until the
 * holder unlocks.
 */
package com.bririren.patch;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CLockTest {

    @Test
    void secondLockRefusedUntilFirstUnlocked(@TempDir Path tmp) throws Exception {
        CLock first = new CLock();
        CLock second = new CLock();
        first.m_File = second.m_File = tmp.resolve("Patch_Patch.lock").toString();
        assertTrue(first.fLock());
        assertFalse(second.fLock());
        // fLock already closed the refused lock's file, so this call changes nothing.
        second.fUnLock();
        first.fUnLock();
        assertTrue(second.fLock());
        second.fUnLock();
    }
}
