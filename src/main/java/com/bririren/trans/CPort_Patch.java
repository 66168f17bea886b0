package com.bririren.trans;

import javax.jws.WebService;

/**
 * The trans server's web service for patches.
 */
@WebService
public interface CPort_Patch {

    // true when the server holds files of a version above sFILE_VER_NUM
    boolean fHomeFileCheck2(String sPassword, String sDB_ID, String sFILE_VER_NUM);

    // runs sSQL on the server: its result as a serialized OracleCachedRowSet
    byte[] fGet_Recordset(String sPassword, String sDB_ID, String sSQL);
}
