/*
 * STAND-IN for the trans server, for tests and tries on this machine; not the real server.
 * On 127.0.0.1 and the given port it serves the given folder at /EPB_TRANS_EPBROWSER/ over HTTP GET
 * (Content-Length, Last-Modified, "Range: bytes=N-"), and publishes CPort_Patch at
 * /EPB_TRANS_EPBROWSER/services/Patch, answering from its own H2 database, whose SYS_HOME_FILE
 * rows come from the given SQL script.
 * Usage: CTrans_Server <port> <folder> <sql script>
 */
package com.bririren.trans;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import javax.jws.WebService;
import javax.xml.ws.Endpoint;

import oracle.jdbc.rowset.OracleCachedRowSet;
import org.h2.tools.RunScript;

@WebService(endpointInterface = "com.bririren.trans.CPort_Patch", serviceName = "CPort_PatchService")
public class CTrans_Server implements CPort_Patch {

    private final Connection m_Conn;
    private final HttpServer m_Server;

    public CTrans_Server(int iPort, String sFolder, String sScript) throws Exception {
        m_Conn = DriverManager.getConnection("jdbc:h2:mem:;MODE=Oracle");
        try (Statement stmt = m_Conn.createStatement(); FileReader script = new FileReader(sScript)) {
            stmt.execute("create table SYS_HOME_FILE(FILE_NAME varchar2(400), FILE_VER_NUM number(20), "
                + "ZIP_FLG varchar2(1), FILE_TYPE varchar2(10))");
            RunScript.execute(m_Conn, script);
        }
        m_Server = HttpServer.create(new InetSocketAddress("127.0.0.1", iPort), 0);
        m_Server.createContext("/EPB_TRANS_EPBROWSER/", exchange -> fServe(exchange, sFolder));
        Endpoint.create(this).publish(m_Server.createContext("/EPB_TRANS_EPBROWSER/services/Patch"));
        m_Server.start();
    }

    public int fGetPort() {
        return m_Server.getAddress().getPort();
    }

    public void fStop() {
        m_Server.stop(0);
    }

    private static void fServe(HttpExchange exchange, String sFolder) throws java.io.IOException {
        File file = new File(sFolder, exchange.getRequestURI().getPath().substring("/EPB_TRANS_EPBROWSER/".length()));
        if (!file.isFile()) {
            // chunked: no Content-Length, so the client reads the size as -1
            exchange.sendResponseHeaders(404, 0);
            exchange.close();
            return;
        }
        long lStart = 0;
        String sRange = exchange.getRequestHeaders().getFirst("Range");
        if (sRange != null && sRange.startsWith("bytes=")) {
            lStart = Long.parseLong(sRange.substring(6, sRange.indexOf('-')));
        }
        exchange.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(
            Instant.ofEpochMilli(file.lastModified()).atOffset(ZoneOffset.UTC)));
        long lLength = file.length() - lStart;
        // -1: an empty body with Content-Length 0 (0 would mean chunked)
        exchange.sendResponseHeaders(lStart > 0 ? 206 : 200, lLength > 0 ? lLength : -1);
        try (RandomAccessFile input = new RandomAccessFile(file, "r"); OutputStream output = exchange.getResponseBody()) {
            input.seek(lStart);
            byte[] b = new byte[8192];
            int nRead;
            while ((nRead = input.read(b)) > 0) {
                output.write(b, 0, nRead);
            }
        }
    }

    @Override
    public boolean fHomeFileCheck2(String sPassword, String sDB_ID, String sFILE_VER_NUM) {
        try (PreparedStatement pstmt = m_Conn.prepareStatement("select count(*) from SYS_HOME_FILE where FILE_VER_NUM > ?")) {
            pstmt.setString(1, sFILE_VER_NUM);
            ResultSet rst = pstmt.executeQuery();
            rst.next();
            return rst.getInt(1) > 0;
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    @Override
    public byte[] fGet_Recordset(String sPassword, String sDB_ID, String sSQL) {
        try (Statement stmt = m_Conn.createStatement()) {
            OracleCachedRowSet orst = new OracleCachedRowSet();
            orst.populate(stmt.executeQuery(sSQL));
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream output = new ObjectOutputStream(bytes)) {
                output.writeObject(orst);
            }
            return bytes.toByteArray();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    public static void main(String[] args) throws Exception {
        CTrans_Server server = new CTrans_Server(Integer.parseInt(args[0]), args[1], args[2]);
        System.out.println("Trans server stand-in on http://127.0.0.1:" + server.fGetPort() + "/EPB_TRANS_EPBROWSER/");
    }
}
