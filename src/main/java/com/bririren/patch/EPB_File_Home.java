/*
 * Brings the local home files up to the version published on the server. The method reads the
 * local version number from SYS_HOME_FILE_STATUS and asks the patch port whether anything newer
 * exists. If so, it fetches the SYS_HOME_FILE rows with higher version numbers in ascending order.
 * For each row it derives a relative folder from the file name and downloads the file into
 * HOME_FILE_TEMP. It then unzips or copies the file into the home path, or into HotPatch for PATCH
 * files, clears the temp folder, and records that row's version. A lock file is taken the first
 * time a PATCH file actually needs downloading and is released in the finally block.
 */
package com.bririren.patch;

import com.bririren.trans.CDatabase;
import com.bririren.trans.CGlobal;
import com.bririren.trans.CLog;
import com.bririren.trans.CSetting;

import java.io.File;
import java.sql.ResultSet;
import java.sql.Statement;

import oracle.jdbc.rowset.OracleCachedRowSet;

public class EPB_File_Home {

     public EPB_File_Home() {         
    }
    
        
/**
 * Returns true when nothing needs downloading or when every row was processed, and false only when
 * the lock cannot be taken. Any other error rolls back the uncommitted work, is logged, and is
 * rethrown.
 */
public boolean fDownload_Home_File() throws Exception {
       String sMessage="";

     Statement stmt=null;
     ResultSet rst = null;
     CLock clock=null;
     boolean bLocked=false;
    try{
       String sHome_URL="";
       String sSQL = "";
       // Stays "0" when no status row exists, so every server row with a positive version is
       // processed.
       String sFILE_VER_NUM_Local = "0";
     
       CDatabase cdatabase= new CDatabase();
    
       stmt = CGlobal.m_Conn_Patch.createStatement();
       sSQL = "select * from SYS_HOME_FILE_STATUS where REC_KEY = 1";

       rst=stmt.executeQuery(sSQL);
       if (rst.next()) {
           sFILE_VER_NUM_Local = rst.getString("FILE_VER_NUM");
       }
       rst.close();
       rst=null;

     
       boolean bNeedDownload = CGlobal.m_Port_Patch.fHomeFileCheck2(CGlobal.m_Password, CGlobal.m_DB_ID,sFILE_VER_NUM_Local);
       if (!bNeedDownload)
       {   
           sMessage = "No file need download";
           CLog.fLogPatch(sMessage);
       }
       else
       {

            CSetting csetting = new CSetting();
            // An empty m_EPCLOUD_FILE_URL means the base URL is derived from the transfer URL.
            // Otherwise a trailing "/" is ensured, so that appending sFILE_NAME forms a valid URL.
            if (CGlobal.m_EPCLOUD_FILE_URL.equals(""))
            {
                sHome_URL = csetting.fGet_Home_URL(CGlobal.m_TRANS_URL);
            }
            else
            {              
                sHome_URL = CGlobal.m_EPCLOUD_FILE_URL;
                if (!sHome_URL.substring(sHome_URL.length() - 1).equals("/")) {
                    sHome_URL = sHome_URL + "/";
                }
            }

            String sPath_Local_Temp = CGlobal.m_HOME_PATH + "HOME_FILE_TEMP/";
            File filePath = new File(sPath_Local_Temp);
            if (!filePath.exists()) {
                filePath.mkdirs();
            }

            CWebservice cwebservice = new CWebservice() ;       
            sSQL =
            "select FILE_NAME,FILE_VER_NUM,ZIP_FLG,FILE_TYPE from SYS_HOME_FILE where FILE_VER_NUM >" +
                sFILE_VER_NUM_Local + " order by FILE_VER_NUM";

            OracleCachedRowSet orst = cwebservice.fGet_Recordset(CGlobal.m_Port_Patch,sSQL);
                // Rows arrive in ascending version order and each is committed on its own. The
                // stored version therefore only moves forward, and a later failure keeps the rows
                // already done.
                while (orst.next()) {
                    boolean bDownloadPatch=false;

                    String sFILE_TYPE=orst.getString("FILE_TYPE");
                    String sFILE_NAME=orst.getString("FILE_NAME");
                    String sFILE_VER_NUM=orst.getString("FILE_VER_NUM");
                    String sZIP_FLG=orst.getString("ZIP_FLG");

                    // For the four known types, the part of sFILE_NAME after the type's marker
                    // folder, up to and including the last "/", becomes the relative path. For
                    // example, OLD with ".../HOME_FILE/NORMAL/Shell/picture/a.gif" gives path
                    // "Shell/picture/" and name "a.gif". A file sitting directly in the marker
                    // folder gets an empty path. An unknown type, or a name without the marker,
                    // also leaves the path empty.
                    int iPosition = sFILE_NAME.lastIndexOf("/");
                    String sFILE_NAME_NAME="";
                    String sFILE_NAME_PATH="";
                    if (iPosition>=0)
                    {        
                        String sMidPath="";
                        int iPosition_Begin=0;
                        int iMidLen=0;
                        if  (sFILE_TYPE.equals("OLD"))
                        {
                            sMidPath="HOME_FILE/NORMAL";
                            iMidLen=sMidPath.length();
                            sFILE_NAME_NAME=sFILE_NAME.substring(iPosition + 1);
                            iPosition_Begin=sFILE_NAME.lastIndexOf(sMidPath);
                            if (iPosition_Begin>=0)
                            {
                                if (iPosition_Begin+iMidLen==iPosition)
                                {
                                    sFILE_NAME_PATH="";
                                }
                                else
                                {
                                    sFILE_NAME_PATH=sFILE_NAME.substring(iPosition_Begin+iMidLen+1,iPosition+1);
                                }
                            }
                        }
                        if  (sFILE_TYPE.equals("PUBLIC"))
                        {
                            sMidPath="HOME_FILE/PUBLIC/NORMAL";
                            iMidLen=sMidPath.length();
                            sFILE_NAME_NAME=sFILE_NAME.substring(iPosition + 1);
                            iPosition_Begin=sFILE_NAME.lastIndexOf(sMidPath);
                            if (iPosition_Begin>=0)
                            {
                                 if (iPosition_Begin+iMidLen==iPosition)
                                {
                                    sFILE_NAME_PATH="";
                                }
                                else
                                {
                                    sFILE_NAME_PATH=sFILE_NAME.substring(iPosition_Begin+iMidLen+1,iPosition+1);
                                }
                            }
                        }
                         if  (sFILE_TYPE.equals("PATCH"))
                         {
                             sMidPath="HOME_FILE/PATCH/NORMAL";
                             iMidLen=sMidPath.length();
                             sFILE_NAME_NAME=sFILE_NAME.substring(iPosition + 1);
                             iPosition_Begin=sFILE_NAME.lastIndexOf(sMidPath);
                             if (iPosition_Begin>=0)
                             {
                                 if (iPosition_Begin+iMidLen==iPosition)
                                 {
                                     sFILE_NAME_PATH="";
                                 }
                                 else
                                 {
                                     sFILE_NAME_PATH=sFILE_NAME.substring(iPosition_Begin+iMidLen+1,iPosition+1);
                                 }
                             }
                         }
                         if  (sFILE_TYPE.equals("ASP"))
                         {
                             // The ASP marker includes this database's id, so only names under
                             // this database's own ASP folder get a relative path.
                             sMidPath="HOME_FILE/ASP/"+ CGlobal.m_DB_ID+"/NORMAL";
                             iMidLen=sMidPath.length();
                             sFILE_NAME_NAME=sFILE_NAME.substring(iPosition + 1);
                             iPosition_Begin=sFILE_NAME.lastIndexOf(sMidPath);
                            if (iPosition_Begin>=0)
                            {
                                if (iPosition_Begin+iMidLen==iPosition)
                                {
                                    sFILE_NAME_PATH="";
                                }
                                else
                                {
                                    sFILE_NAME_PATH=sFILE_NAME.substring(iPosition_Begin+iMidLen+1,iPosition+1);
                                }
                            }
                         }
                        
                    }
                    else
                    {
                         sFILE_NAME_NAME=sFILE_NAME;
                    }

                    // The remote URL keeps the full server-side name, while the temp copy uses
                    // only the bare file name, directly inside the temp folder.
                    String sURL = sHome_URL + sFILE_NAME;
                    String sFileName_Local_Temp = sPath_Local_Temp + sFILE_NAME_NAME;
                    boolean bNeedDownloadCopy=true;

                    // a patch file is only fetched when the remote copy is newer than both local copies
                    if  (sFILE_TYPE.equals("PATCH"))
                    {
                         // A missing local or HotPatch copy reads as 0, so any positive remote
                         // time causes a download. A remote time of 0 (no header) is never newer,
                         // so the file is skipped.
                         long lRemoteFileModifyTime =CDownload.fGetRemoteFileModifyTime(sURL);
                         String sFileNameToLocal = CGlobal.m_HOME_PATH+sFILE_NAME_PATH +sFILE_NAME_NAME ;
                         long lLocalFileModifyTime=CFileFunction.fGetModifyTime(sFileNameToLocal);

                         String sFileNameToLocalHotpatch = CGlobal.m_HOME_PATH+ "HotPatch/" + sFILE_NAME_PATH +sFILE_NAME_NAME;
                         long lLocalFileModifyTimeHotpatch = CFileFunction.fGetModifyTime(sFileNameToLocalHotpatch);
                         if (lRemoteFileModifyTime > lLocalFileModifyTime && lRemoteFileModifyTime > lLocalFileModifyTimeHotpatch) 
                         {
                             bNeedDownloadCopy = true;
                             bDownloadPatch = true;
                         }
                         else
                         {
                               bNeedDownloadCopy=false;
                               sMessage = "This file is NEW ,no need to download Patch : " + sURL;
                               CLog.fLogPatch(sMessage);
                         }
                    }
                    // The lock is taken once, on the first patch that needs downloading, and
                    // bLocked stops it being taken again for later rows. Returning false here
                    // leaves the rows committed so far in place.
                    if (bDownloadPatch && !bLocked)
                    {
                        clock = new CLock();
                        clock.m_File = CGlobal.m_HOME_PATH + "Patch_Patch.lock";
                        if (! clock.fLock())
                        {
                            sMessage =
                                "Lock " + clock.m_File + " fail.\r\n" +
                                "Maybe two process running";
                            CLog.fLogPatch(sMessage);
                            return false;
                        }
                        else
                        {
                             bLocked=true;
                        }
                    }

                    // A skipped patch still falls through, so its version is recorded below as
                    // done.
                    if (bNeedDownloadCopy)
                    {
                        sMessage = "Begin to download "+sURL;
                        CLog.fLogPatch(sMessage);
                        CDownload.fDownload(sURL, sFileName_Local_Temp);
                        // A zipped file is unpacked in the temp folder and the whole temp tree is
                        // copied to the home root, so folders inside the archive decide where the
                        // files land. Unzipped files go into the derived relative folder instead,
                        // under HotPatch for patches.
                        if (sZIP_FLG.equals("Y"))
                        {
                            CZipFile.fUnzip(sFileName_Local_Temp, sPath_Local_Temp);
                            CFileFunction.fCopyPathFile(sPath_Local_Temp,CGlobal.m_HOME_PATH);
                        }
                        else
                        {
                            if  (bDownloadPatch)
                            {
                                CFileFunction.fCopyPathFile(sPath_Local_Temp,CGlobal.m_HOME_PATH + "HotPatch/" +sFILE_NAME_PATH);
                            }
                            else
                            {
                                CFileFunction.fCopyPathFile(sPath_Local_Temp,CGlobal.m_HOME_PATH + sFILE_NAME_PATH);
                            }
                        }
                    }
                    // Emptying the temp folder keeps this row's files out of the next row's copy.
                    CFileFunction.fDeleteDirectorySub(sPath_Local_Temp);

                    String sSQL_Insert = "insert into SYS_HOME_FILE_STATUS(REC_KEY,FILE_VER_NUM) values(1," + sFILE_VER_NUM + ")" ;
                    String sSQL_Update = "update SYS_HOME_FILE_STATUS set FILE_VER_NUM = " + sFILE_VER_NUM + " where REC_KEY =1";

                    // Stores this row's version under REC_KEY 1, which the next run reads back as
                    // the local version.
                    cdatabase.fExcuteUpdateInsert(CGlobal.m_Conn_Patch,sSQL_Insert,sSQL_Update);

                    // Flags the hot-patch record with 'C' only when a patch file was downloaded in
                    // this row.
                    if (bDownloadPatch)
                    {
                         sSQL = "update SYS_HOTPATCH set STATUS_FLG = 'C' where rec_key = 1";
                         cdatabase.fExcuteSQL(CGlobal.m_Conn_Patch,sSQL);
                    }          
                    // The commit happens per row, so the status update and hot-patch flag for a
                    // row become permanent together.
                    CGlobal.m_Conn_Patch.commit();
                }
        }        
        return true;
    }
    catch (Exception ex)
    {
        // Undoes only the current row's uncommitted updates; rows committed earlier stay recorded.
        try{CGlobal.m_Conn_Patch.rollback();}catch(Exception ex1){};
        sMessage = "fDownload_Home_File() " + ex;
        CLog.fLogPatch(sMessage);            
        throw ex;
    }
    finally
    {
        // Always attempts to unlock, roll back, and close the statement and result set. The
        // rollback has nothing to undo after a successful final commit.
        try{if (clock!=null)clock.fUnLock();}
        catch(Exception exx){System.out.println(exx);}
        
        try{ CGlobal.m_Conn_Patch.rollback();}catch(Exception ex){};
         try{ 
            if (rst!=null) {rst.close();rst=null;}
            if (stmt!=null) {stmt.close();stmt=null;}
        }catch(Exception ex){};
    }
  }
  
    

/**
 * Manual test that copies one fixed folder tree into another.
 */
public static void main(String[] args)
{
     try{
         String sPath_Local_Temp = "c:\\1\\";              
         String sPath_Local_Temp2 = "c:\\2\\";
         CFileFunction.fCopyPathFile(sPath_Local_Temp, sPath_Local_Temp2);
     }
     catch (Exception ex)
     {
         System.out.println(ex);
     }
}

}
