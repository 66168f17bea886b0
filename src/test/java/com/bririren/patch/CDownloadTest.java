/*
 * Checks CDownload.fDownload against a local CTrans_Server: a shorter local file is resumed, a
 * longer one is fetched whole, the copy takes the served modify time, and a missing remote file
 * raises an exception.
 */
package com.bririren.patch;

import static org.junit.jupiter.api.Assertions.*;

import com.bririren.trans.CTrans_Server;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CDownloadTest {

    @Test
    void resumesRefetchesAndKeepsTheServersModifyTime(@TempDir Path tmp) throws Exception {
        byte[] bData = new byte[5000];
        new Random(1).nextBytes(bData);
        Path remote = tmp.resolve("www/HOME_FILE/data.bin");
        Files.createDirectories(remote.getParent());
        Files.write(remote, bData);
        // A whole number of seconds, so the time survives the HTTP date header, which has
        // one-second precision.
        remote.toFile().setLastModified(1_600_000_000_000L);
        Files.writeString(tmp.resolve("rows.sql"), "");
        // Port 0 lets the system choose a free port; the empty script leaves SYS_HOME_FILE without
        // rows.
        CTrans_Server server = new CTrans_Server(0, tmp.resolve("www").toString(), tmp.resolve("rows.sql").toString());
        try {
            String sURL = "http://127.0.0.1:" + server.fGetPort() + "/EPB_TRANS_EPBROWSER/HOME_FILE/";
            File local = tmp.resolve("data.bin").toFile();

            // a partial file goes on from its size: its own first bytes stay
            Files.write(local.toPath(), new byte[1000]);
            CDownload.fDownload(sURL + "data.bin", local.getPath());
            byte[] bLocal = Files.readAllBytes(local.toPath());
            assertArrayEquals(new byte[1000], Arrays.copyOf(bLocal, 1000));
            // The tail is remote bytes 1000 to 4999, so the transfer began at offset 1000, the
            // local length.
            assertArrayEquals(Arrays.copyOfRange(bData, 1000, 5000), Arrays.copyOfRange(bLocal, 1000, bLocal.length));
            assertEquals(1_600_000_000_000L, local.lastModified());

            // a file of the wrong size is fetched anew
            Files.write(local.toPath(), new byte[6000]);
            // 6000 bytes is more than the remote 5000, so the local file cannot be a prefix to
            // continue.
            CDownload.fDownload(sURL + "data.bin", local.getPath());
            assertArrayEquals(bData, Files.readAllBytes(local.toPath()));

            Exception ex = assertThrows(Exception.class, () -> CDownload.fDownload(sURL + "missing.bin", local.getPath()));
            assertTrue(ex.getMessage().endsWith("missing.bin don't exist"));
        } finally {
            server.fStop();
        }
    }
}
