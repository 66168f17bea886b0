/*
 * Runs a query on the server through the patch port, passing the shared password and database ID,
 * and rebuilds the returned bytes into a cached row set by Java deserialization.
 */
package com.bririren.patch;

import com.bririren.trans.CGlobal;
import com.bririren.trans.CPort_Patch;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;

import oracle.jdbc.rowset.OracleCachedRowSet;

public class CWebservice {

    public OracleCachedRowSet fGet_Recordset(CPort_Patch port, String sSQL) throws Exception {
        byte[] bRecordset = port.fGet_Recordset(CGlobal.m_Password, CGlobal.m_DB_ID, sSQL);
        try (ObjectInputStream input = new ObjectInputStream(new ByteArrayInputStream(bRecordset))) {
            return (OracleCachedRowSet) input.readObject();
        }
    }
}
