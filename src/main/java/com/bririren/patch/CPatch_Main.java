/*
 * Fills the shared CGlobal fields from the settings file, opens the local database with autocommit
 * off, binds the patch web service from the server's WSDL and only then runs EPB_File_Home's
 * download, printing its result.
 */
package com.bririren.patch;

import com.bririren.trans.CGlobal;
import com.bririren.trans.CPort_Patch;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.sql.DriverManager;
import java.util.Properties;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;

/**
 * Brings the home folder up to the trans server's file version, with the settings of args[0] (default patch.properties).
 */
public class CPatch_Main {

    public static void main(String[] args) throws Exception {
        Properties setting = new Properties();
        try (FileInputStream input = new FileInputStream(args.length > 0 ? args[0] : "patch.properties")) {
            setting.load(input);
        }
        CGlobal.m_TRANS_URL = setting.getProperty("TRANS_URL");
        // Only this key has a default; any other missing key gives null.
        CGlobal.m_EPCLOUD_FILE_URL = setting.getProperty("EPCLOUD_FILE_URL", "");
        CGlobal.m_Password = setting.getProperty("PASSWORD");
        CGlobal.m_DB_ID = setting.getProperty("DB_ID");
        CGlobal.m_HOME_PATH = setting.getProperty("HOME_PATH");
        // CLog appends file names straight to HOME_PATH, so it needs a trailing separator.
        new File(CGlobal.m_HOME_PATH).mkdirs();

        CGlobal.m_Conn_Patch = DriverManager.getConnection(setting.getProperty("DB_URL"),
            setting.getProperty("DB_USER"), setting.getProperty("DB_PASSWORD"));
        CGlobal.m_Conn_Patch.setAutoCommit(false);

        // The QName must match the namespace and service name that the server publishes in its
        // WSDL.
        Service service = Service.create(new URL(CGlobal.m_TRANS_URL + "?wsdl"),
            new QName("http://trans.bririren.com/", "CPort_PatchService"));
        CGlobal.m_Port_Patch = service.getPort(CPort_Patch.class);

        System.out.println(new EPB_File_Home().fDownload_Home_File());
    }
}
