/*
 * Process-wide static settings and handles that CPatch_Main fills at start and others read, such
 * as the home folder used by CLog.
 */
package com.bririren.trans;

import java.sql.Connection;

public class CGlobal {

    // 0 on Windows, 1 elsewhere
    public static int m_OS_TYPE = System.getProperty("os.name").startsWith("Windows") ? 0 : 1;

    public static String m_HOME_PATH = "";
    public static String m_TRANS_URL = "";
    public static String m_EPCLOUD_FILE_URL = "";
    public static String m_Password = "";
    public static String m_DB_ID = "";

    public static Connection m_Conn_Patch;
    public static CPort_Patch m_Port_Patch;

    // time of the last heartbeat of each numbered slot
    public static long[] m_Timestamp = new long[10];

    public static void fSetTimestamp(int iSlot) {
        // Slots run 0 to 9; any other index throws ArrayIndexOutOfBoundsException.
        m_Timestamp[iSlot] = System.currentTimeMillis();
    }
}
