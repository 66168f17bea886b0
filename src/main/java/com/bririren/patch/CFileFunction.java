/*
 * Holds the file-system helpers used by the patch code: counting directory entries, copying
 * directory trees while keeping timestamps, comparing modification times, and deleting files or
 * directory contents. Copying goes from fCopyPathFile to fCopyFile, which deletes the target,
 * streams the bytes, then calls fSetModifyTime. When fCopyFile fails, it falls back to
 * fFileRebootCopy, which on OS type 0 stages a ".epb" copy and hands it to CJAVADLL. Deletion goes
 * from fDeleteDirFile to fDeleteFile or fDeleteDirectory, which recurse depth-first and stop at
 * the first failure. Most methods report failure by returning false and printing or logging,
 * rather than throwing.
 */
package com.bririren.patch;

import com.bririren.javadll.CJAVADLL;
import com.bririren.trans.CGlobal;
import com.bririren.trans.CLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * <p>Title: 文件类常用操作</p>
 */
public class CFileFunction {

    /**
     * Counts only the direct children of sPath. iType 0 returns directories, 1 returns files, 2
     * returns both, and any other value returns 0. Any entry that is not a regular file is counted
     * as a directory. For 3 files and 2 subfolders, iType 2 gives 5. A path that is not a
     * directory gives 0.
     */
    public static int fFileCount(String sPath, int iType) throws Exception {
        int iFileCount = 0;
        int iDirectoryCount = 0;
        
        File f = new File(sPath);
        if (f.isDirectory()) {
            File[] ff = f.listFiles();
            int iCount = ff.length;

            for (int i = 0; i < iCount; i++) {
                if (ff[i].isFile()) {
                    iFileCount = iFileCount + 1;
                } else {
                    iDirectoryCount = iDirectoryCount + 1;
                }
            }
        }
        if (iType == 0) return iDirectoryCount;
        if (iType == 1) return iFileCount;
        if (iType == 2) return iFileCount + iDirectoryCount;
        return 0;
    }
    /**
     * Counts recursively. Each subdirectory adds 1 to the directory count plus all of its nested
     * directories, and adds all of its nested files to the file count. For a folder holding f1 and
     * sub/ with f2 and f3, the result is 1 directory and 3 files.
     */
    public static int fFileAllCount(String sPath, int iType) throws Exception {
        int iFileCount = 0;
        int iDirectoryCount = 0;
        
        File f = new File(sPath);
        if (f.isDirectory()) {
            File[] ff = f.listFiles();
            int iCount = ff.length;

            for (int i = 0; i < iCount; i++) {
                if (ff[i].isFile()) {
                    iFileCount = iFileCount + 1;
                } else {
                  iDirectoryCount = iDirectoryCount + 1;
                  // Each subtree is walked twice, once for directories and once for files, so deep
                  // trees are listed repeatedly.
                  iDirectoryCount += fFileAllCount(ff[i].getAbsolutePath(), 0);
                  iFileCount += fFileAllCount(ff[i].getAbsolutePath(), 1);
                }
            }
        }
        if (iType == 0) return iDirectoryCount;
        if (iType == 1) return iFileCount;
        if (iType == 2) return iFileCount + iDirectoryCount;
        return 0;
    }    
    

    /**
     * Copies the source's last-modified time to the target, then opens the target's permissions. A
     * failed setLastModified is only logged. The method returns false only when an exception is
     * thrown.
     */
    public static boolean fSetModifyTime(String sFileFrom,String sFileTo) {
           try{
                 File fileFrom = new File(sFileFrom);
                 File fileTo = new File(sFileTo);

                 long lModifyTime=fileFrom.lastModified();
                 boolean bReturn=fileTo.setLastModified(lModifyTime);
                 if (!bReturn)
                 {
                     CLog.fLog("fSetModifyTime() setLastModified() error lModifyTime= " + lModifyTime);
                 }
                 // Passing false as ownerOnly grants execute, write and read permission to all
                 // users, not just the owner.
                 fileTo.setExecutable(true,false);
                 fileTo.setWritable(true,false);
                 fileTo.setReadable(true,false);              
           }
           catch (Exception ex)
           {
               CLog.fLog("fSetModifyTime() "+ex.toString());
               return false;
           }
           return true;
    }

    /**
     * Returns 0 for a missing file, so a missing copy compares as older than any real timestamp.
     */
    public static long fGetModifyTime(String sFile) throws Exception {
        try{
                File file = new File(sFile);
                if (!file.exists())
                {
                    return 0;
                }
                 return file.lastModified();
        }
        catch (Exception ex)
        {
            CLog.fLog("fSetModifyTime() "+ex.toString());
            throw ex;
        }
  }

    /**
     * Returns true when the source is strictly newer than the target, or when the target is
     * missing. Returns false when the source is missing or when the times are equal.
     */
    public static boolean fCompareModifyTime(String sFileFrom, String sFileTo) throws Exception {
        try{
           
            File fileFrom = new File(sFileFrom);
            File fileTo = new File(sFileTo);
            if (!fileFrom.exists())
            {
                System.out.println("Delete file fail：" + sFileFrom + " don't exist");
                return false;
            }
            if (!fileTo.exists())
            {
                System.out.println("Delete file fail：" + sFileFrom + " don't exist");
                return true;
            }           
            long lModifyTimeFrom = fileFrom.lastModified();
            long lModifyTimeTo = fileTo.lastModified();

             
            if (lModifyTimeFrom  <= lModifyTimeTo ) 
            {
                return false;
            }
            return true;
            
        }
        
        catch (Exception ex)
        {
            CLog.fLog("fCompareModifyTime() "+ex.toString());
            throw ex;
        }
  }

    /**
     * copy the dir and file
     * @param sPathFrom String
     * @param sPathTo String
     */
      
    public static boolean fCopyPathFile(String sPathFrom, String sPathTo) throws Exception {
        // Mirrors a directory tree. It creates the target folders with mkdirs and copies each file
        // with its timestamp. It returns false at the first file that neither fCopyFile nor
        // fFileRebootCopy can copy, leaving the files already copied in place. Child paths are
        // joined with "/".
        File fileFrom = new File(sPathFrom);

        if (!fileFrom.isDirectory())
        {
            System.out.println(sPathFrom + " isn't a directory");
            return false;
        }
        
                File fileTo = new File(sPathTo);
                fileTo.mkdirs();

                File[] file = fileFrom.listFiles();
                for (int i = 0; i < file.length; i++) {
                    if (file[i].isFile()) {
              
                        String sFileFrom=file[i].getAbsolutePath() ;
                        String sFileTo=sPathTo + "/" + file[i].getName();
                        // A failed direct copy falls back to the reboot copy. An exception from
                        // that fallback is logged and also counts as failure.
                        if (!fCopyFile(sFileFrom,sFileTo))
                        {
                            try{
                                if (!fFileRebootCopy(sFileFrom,sFileTo))
                                {
                                    return false;
                                }
                            }
                            catch (Exception exRoot)
                            {
                                CLog.fLog("fCopyPathFile() "+exRoot.toString());
                                return false;
                            }
                        }
                    }

                    if (file[i].isDirectory()) {
                        if (!fCopyPathFile(sPathFrom + "/" + file[i].getName(),
                                          sPathTo + "/" + file[i].getName()))
                        {
                            return false;
                        }
                    }

                }
         return true;
    }



    /**
    * @param sFileFrom Origin path
    * @param sFileTo Destination path
    * @return success
    */
    public static boolean fCopyFile(String sFileFrom, String sFileTo) {
        try {

            // Removes any existing regular file at the target before writing. The result of this
            // delete is not checked, and FileOutputStream truncates or creates the file anyway.
            fDeleteFileNoException(sFileTo);
            File file = new File(sFileFrom);
            try (FileInputStream input = new FileInputStream(file);
                 FileOutputStream output = new FileOutputStream(sFileTo)) {
          int len;
          byte[] b = new byte[1024 * 5];
          while ( (len = input.read(b)) != -1)
            output.write(b, 0, len);
          output.flush();
            }
          // The overall result comes from fSetModifyTime, so a copy whose streams succeeded still
          // reports false if setting the times or permissions throws.
          return fSetModifyTime(sFileFrom,sFileTo);
        }
        catch (Exception ex) {
            CLog.fLog("fCopyFile() "+ex.toString());
            return false;
        }
  }

    /**
     * File in use: copy to a temporary file and let the OS copy it on reboot (Windows only)
     * @param sFileFrom String
     * @param sFileTo String
     * @return boolean
     */
    public static boolean fFileRebootCopy(String sFileFrom,String sFileTo) throws Exception {

        // Only OS type 0 can stage a copy; the Javadoc above says this path is Windows only. The
        // source is first copied beside the target with ".epb" appended, for example "x.dll"
        // becomes "x.dll.epb", and CJAVADLL is asked to move it into place. Other OS types log and
        // return false.
        if (CGlobal.m_OS_TYPE==0)
        {
            String sFileToTemp=sFileTo+".epb";
            if (!fCopyFile(sFileFrom,sFileToTemp))
            {
                  return false;
            }

            CLog.fLog("fFileRebootCopy()-" + sFileFrom);
            CJAVADLL cjavadll = new CJAVADLL();
            return cjavadll.fFileRebootCopy(sFileToTemp,sFileTo);
        }
        else
        {
            CLog.fLog("fFileRebootCopy(): Because OS is not windows,copy file error,to be continue...");
            return false;
        }
     }

      /**
   * @param sfileName String
   * @return boolean
   */
  public static boolean fDeleteDirFile(String sfileName) throws Exception {
    // A missing path returns false. Otherwise a regular file is deleted directly, and anything
    // else is treated as a directory tree.
    File file = new File(sfileName);
    if (!file.exists()) {
      System.out.println("Delete file fail：" + sfileName + " don't exist");
      return false;
    }
    if (file.isFile()) {
      return fDeleteFile(sfileName);
    }
    else {
      return fDeleteDirectory(sfileName);
    }
  }

    /**
   * @param fileName String
   * @return boolean
   */
  public static boolean fDeleteFileNoException(String fileName) {
      // Silent variant used before overwriting. It returns false for a missing path, a directory,
      // or a failed delete, and it only logs if an exception is thrown.
      try {
              File file = new File(fileName);
              if (file.isFile() && file.exists()) {
                return file.delete();
              }             
      } catch (Exception ex) {
         CLog.fLog("fDeleteFileNoException() delete " + fileName + " fail！"+ex);
      }
   return false;
  }


  /**
   * @param fileName String
   * @return boolean
   */
  public static boolean fDeleteFile(String fileName) {
    // Unlike fDeleteFileNoException, this prints a message when the path is not a regular file.
    File file = new File(fileName);
    if (file.isFile() && file.exists()) {
      return file.delete();
    }
    else {
      System.out.println("delete " + fileName + " fail！");
      return false;
    }

  }

  /**
   * @param sDir String
   * @return boolean
   */
  public static boolean fDeleteDirectory(String sDir) {
      // Deletes depth-first, removing the children before the folder itself. On the first failure
      // it returns false, leaving the remaining entries and the folder in place.
      if (!sDir.endsWith(File.separator)) {
      sDir = sDir + File.separator;
    }
    File dirFile = new File(sDir);
    if ( (!dirFile.exists()) || (!dirFile.isDirectory())) {
      System.out.println("delete directory fail " + sDir + " don't exist！");
      return false;
    }
    boolean flag = true;
    File[] files = dirFile.listFiles();
    for (int i = 0; i < files.length; i++) {
      if (files[i].isFile()) {
        flag = fDeleteFile(files[i].getAbsolutePath());
        if (!flag)break;
      }
      else {
        flag = fDeleteDirectory(files[i].getAbsolutePath());
        if (!flag)break;
      }
    }
    if (!flag)return false;
    if (dirFile.delete()) {
      return true;
    }
    else {
      return false;
    }
  }


    /**
     * Works like fDeleteDirectory but keeps sDir itself and only empties it. EPB_File_Home uses it
     * to clear its temporary download folder after each row.
     */
    public static boolean fDeleteDirectorySub(String sDir) {
        if (!sDir.endsWith(File.separator)) {
        sDir = sDir + File.separator;
      }
      File dirFile = new File(sDir);
      if ( (!dirFile.exists()) || (!dirFile.isDirectory())) {
        System.out.println("delete directory fail " + sDir + " don't exist！");
        return false;
      }
      boolean flag = true;
      File[] files = dirFile.listFiles();
      for (int i = 0; i < files.length; i++) {
        if (files[i].isFile()) {
          flag = fDeleteFile(files[i].getAbsolutePath());
          if (!flag)break;
        }
        else {
          flag = fDeleteDirectory(files[i].getAbsolutePath());
          if (!flag)break;
        }
      }
      if (!flag)return false;
      else {
        return true;
      }
    }




  /**
   * Manual test that copies one fixed file to another.
   */
  public static void main(String[] temp) {
    try{
    fCopyFile("c:\\temp\\a.rar","c:\\temp\\b.rar");
    }
    catch (Exception ex)
    {
        ex.printStackTrace();
    } 
  }

}
