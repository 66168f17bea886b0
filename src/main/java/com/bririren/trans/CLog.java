/*
 * Appends timestamped lines to one of two log files in the home folder and echoes them to standard
 * output; the synchronized writer keeps lines of different threads from mixing.
 */
package com.bririren.trans;

import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CLog {

    public static void fLog(String sMessage) {
        fWrite("Log.txt", sMessage);
    }

    public static void fLogPatch(String sMessage) {
        fWrite("Log_Patch.txt", sMessage);
    }

    private static synchronized void fWrite(String sFileName, String sMessage) {
        String sLine = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + sMessage;
        System.out.println(sLine);
        try (FileWriter writer = new FileWriter(CGlobal.m_HOME_PATH + sFileName, true)) {
            writer.write(sLine + System.lineSeparator());
        } catch (Exception ex) {
            System.out.println("fWrite() " + ex);
        }
    }
}
