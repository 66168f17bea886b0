/*
 * Runs CPatch_Main end to end against a CTrans_Server on a free local port and an H2 file database
 * in Oracle mode, then reads the home folder, the log and the local tables. fSetting writes each
 * test's server rows and settings file; main leaves CGlobal.m_Conn_Patch open on the test
 * database, which fQuery then reuses. The scenarios are a full download with a rerun, a patch no
 * newer than the local copy, and a lock file already held.
 */
package com.bririren.patch;

import static org.junit.jupiter.api.Assertions.*;

import com.bririren.trans.CGlobal;
import com.bririren.trans.CTrans_Server;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CPatch_MainTest {

    @TempDir
    Path tmp;

    private CTrans_Server m_Server;

    private static void fWrite(Path file, String sText) throws Exception {
        Files.createDirectories(file.getParent());
        Files.writeString(file, sText);
    }

    // starts the stand-in with these SYS_HOME_FILE rows, and a local database with SYS_HOTPATCH row 1: the settings file
    private String fSetting(String sRows) throws Exception {
        Files.writeString(tmp.resolve("rows.sql"), sRows);
        m_Server = new CTrans_Server(0, tmp.resolve("www").toString(), tmp.resolve("rows.sql").toString());
        // INIT runs patch.sql from the classpath on each connection, so main's own connection
        // meets the same tables.
        String sDB_URL = "jdbc:h2:" + tmp.resolve("patch") + ";MODE=Oracle;INIT=RUNSCRIPT FROM 'classpath:patch.sql'";
        try (Connection conn = DriverManager.getConnection(sDB_URL, "sa", "")) {
            // STATUS_FLG starts at N; a placed hot patch is expected to turn it to C.
            conn.createStatement().execute("insert into SYS_HOTPATCH(REC_KEY,STATUS_FLG) values(1,'N')");
        }
        Path setting = tmp.resolve("patch.properties");
        Files.writeString(setting, "TRANS_URL=http://127.0.0.1:" + m_Server.fGetPort() + "/EPB_TRANS_EPBROWSER/services/Patch\n"
            + "DB_ID=DB1\nPASSWORD=secret\nHOME_PATH=" + tmp.resolve("home") + "/\n"
            + "DB_URL=" + sDB_URL + "\nDB_USER=sa\nDB_PASSWORD=\n");
        return setting.toString();
    }

    private static String fQuery(String sSQL) throws Exception {
        ResultSet rst = CGlobal.m_Conn_Patch.createStatement().executeQuery(sSQL);
        // Null when no row matches, which the lock test uses to see that no version was stored.
        return rst.next() ? rst.getString(1) : null;
    }

    private String fLastLog() throws Exception {
        List<String> lines = Files.readAllLines(tmp.resolve("home/Log_Patch.txt"));
        // The last line is the newest message of the run.
        return lines.get(lines.size() - 1);
    }

    @AfterEach
    void fStop() {
        m_Server.fStop();
    }

    @Test
    void bringsHomeUpToTheServersVersionThenDownloadsNothing() throws Exception {
        // Folders under HOME_FILE map to places under home: NORMAL, PUBLIC/NORMAL and
        // ASP/DB1/NORMAL to home itself, PATCH/NORMAL to HotPatch, as the checks below expect.
        Path www = tmp.resolve("www/HOME_FILE");
        fWrite(www.resolve("NORMAL/Shell/old.txt"), "old");
        Files.createDirectories(www.resolve("NORMAL"));
        // The archive holds no entry for the zipped folder, so unzipping has to create it.
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(www.resolve("NORMAL/pack.zip")))) {
            zip.putNextEntry(new ZipEntry("zipped/inner.txt"));
            zip.write("inner".getBytes());
        }
        fWrite(www.resolve("PUBLIC/NORMAL/public.txt"), "public");
        fWrite(www.resolve("ASP/DB1/NORMAL/asp/asp.txt"), "asp");
        fWrite(www.resolve("PATCH/NORMAL/lib/patch.jar"), "patch");
        // Versions run 1 to 5; only pack.zip has ZIP_FLG Y.
        String sSetting = fSetting(
            "insert into SYS_HOME_FILE values('HOME_FILE/NORMAL/Shell/old.txt',1,'N','OLD');\n"
            + "insert into SYS_HOME_FILE values('HOME_FILE/NORMAL/pack.zip',2,'Y','OLD');\n"
            + "insert into SYS_HOME_FILE values('HOME_FILE/PUBLIC/NORMAL/public.txt',3,'N','PUBLIC');\n"
            + "insert into SYS_HOME_FILE values('HOME_FILE/ASP/DB1/NORMAL/asp/asp.txt',4,'N','ASP');\n"
            + "insert into SYS_HOME_FILE values('HOME_FILE/PATCH/NORMAL/lib/patch.jar',5,'N','PATCH');\n");

        CPatch_Main.main(new String[] {sSetting});

        Path home = tmp.resolve("home");
        assertEquals("old", Files.readString(home.resolve("Shell/old.txt")));
        // The entry of pack.zip lands in home under its own folder.
        assertEquals("inner", Files.readString(home.resolve("zipped/inner.txt")));
        assertEquals("public", Files.readString(home.resolve("public.txt")));
        assertEquals("asp", Files.readString(home.resolve("asp/asp.txt")));
        assertEquals("patch", Files.readString(home.resolve("HotPatch/lib/patch.jar")));
        // The patch jar is not also placed at its plain path.
        assertFalse(Files.exists(home.resolve("lib/patch.jar")));
        // The highest version among the rows, 5, is stored.
        assertEquals("5", fQuery("select FILE_VER_NUM from SYS_HOME_FILE_STATUS where REC_KEY = 1"));
        assertEquals("C", fQuery("select STATUS_FLG from SYS_HOTPATCH where REC_KEY = 1"));

        // The server counts rows above version 5 and finds none, so the rerun downloads nothing.
        CPatch_Main.main(new String[] {sSetting});
        assertTrue(fLastLog().endsWith("No file need download"));
    }

    @Test
    void patchNoNewerThanTheLocalCopyIsSkipped() throws Exception {
        fWrite(tmp.resolve("www/HOME_FILE/PATCH/NORMAL/patch.jar"), "new");
        // The server copy gets an older fixed time, while the local copy written next has the
        // current time.
        tmp.resolve("www/HOME_FILE/PATCH/NORMAL/patch.jar").toFile().setLastModified(1_600_000_000_000L);
        fWrite(tmp.resolve("home/HotPatch/patch.jar"), "local");
        String sSetting = fSetting("insert into SYS_HOME_FILE values('HOME_FILE/PATCH/NORMAL/patch.jar',7,'N','PATCH');\n");

        CPatch_Main.main(new String[] {sSetting});

        // The skipped patch still advances the version to 7, and STATUS_FLG stays N.
        assertEquals("local", Files.readString(tmp.resolve("home/HotPatch/patch.jar")));
        assertEquals("7", fQuery("select FILE_VER_NUM from SYS_HOME_FILE_STATUS where REC_KEY = 1"));
        assertEquals("N", fQuery("select STATUS_FLG from SYS_HOTPATCH where REC_KEY = 1"));
    }

    @Test
    void patchStopsWhileAnotherProcessHoldsTheLock() throws Exception {
        fWrite(tmp.resolve("www/HOME_FILE/PATCH/NORMAL/patch.jar"), "new");
        String sSetting = fSetting("insert into SYS_HOME_FILE values('HOME_FILE/PATCH/NORMAL/patch.jar',7,'N','PATCH');\n");
        Files.createDirectories(tmp.resolve("home"));
        // Held in this JVM, the lock makes any other CLock on the same file fail through
        // OverlappingFileLockException.
        CLock clock = new CLock();
        clock.m_File = tmp.resolve("home/Patch_Patch.lock").toString();
        assertTrue(clock.fLock());
        try {
            CPatch_Main.main(new String[] {sSetting});
        } finally {
            // Released in finally so the file lock does not outlive a failing run.
            clock.fUnLock();
        }
        assertFalse(Files.exists(tmp.resolve("home/HotPatch/patch.jar")));
        assertNull(fQuery("select FILE_VER_NUM from SYS_HOME_FILE_STATUS where REC_KEY = 1"));
        assertTrue(fLastLog().endsWith("Maybe two process running"));
    }
}
