/*
 * Executes SQL text on a caller's connection, with an update-then-insert upsert.
 */
package com.bririren.trans;

import java.sql.Connection;
import java.sql.Statement;

public class CDatabase {

    public int fExcuteSQL(Connection conn, String sSQL) throws Exception {
        try (Statement stmt = conn.createStatement()) {
            return stmt.executeUpdate(sSQL);
        }
    }

    public void fExcuteUpdateInsert(Connection conn, String sInsert, String sUpdate) throws Exception {
        // Zero updated rows means no match, so the insert runs.
        if (fExcuteSQL(conn, sUpdate) == 0) {
            fExcuteSQL(conn, sInsert);
        }
    }
}
