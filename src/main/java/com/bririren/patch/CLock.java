/*
 * Lets one holder at a time proceed on a file through an exclusive lock taken without waiting; a
 * refused fLock has closed its file already, and fUnLock skips whatever is already released.
 */
package com.bririren.patch;

import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;

public class CLock {

    public String m_File;

    private RandomAccessFile m_RandomAccessFile;
    private FileLock m_FileLock;

    // false when another process, or another CLock of this one, holds the lock
    public boolean fLock() throws Exception {
        m_RandomAccessFile = new RandomAccessFile(m_File, "rw");
        try {
            m_FileLock = m_RandomAccessFile.getChannel().tryLock();
        } catch (OverlappingFileLockException ex) {
            m_FileLock = null;
        }
        if (m_FileLock == null) {
            fUnLock();
            return false;
        }
        return true;
    }

    public void fUnLock() throws Exception {
        if (m_FileLock != null) {
            m_FileLock.release();
            m_FileLock = null;
        }
        if (m_RandomAccessFile != null) {
            m_RandomAccessFile.close();
            m_RandomAccessFile = null;
        }
    }
}
