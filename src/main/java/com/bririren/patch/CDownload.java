/*
 * Downloads a URL to a local file and can resume a partial download. The public fDownload first
 * asks the server for the remote size and last-modified time over two separate connections. It
 * compares the remote size with the length of any existing local file and fetches only the missing
 * tail, using an HTTP Range request that writes at that offset. If the final length does not
 * match, a resumed file is deleted and downloaded again from the start, while a fresh download
 * that does not match throws. On success the local file's modification time is set to the server's
 * time.
 */
package com.bririren.patch;

import com.bririren.trans.CGlobal;
import com.bririren.trans.CLog;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class CDownload {


    public static void fDownload(String sURL, String sFileName) throws Exception {
        try{
            // The same call is repeated after every block written in the private fDownload.
            CGlobal.fSetTimestamp(2);
            
            // These are JVM-wide properties in milliseconds, so they set 60-second connect and
            // read timeouts for later URL connections in the whole process, not just this
            // download.
            System.setProperty("sun.net.client.defaultConnectTimeout", "60000");
            System.setProperty("sun.net.client.defaultReadTimeout", "60000");


            long lLocalStartSize = 0;
            long lLocalFileSize=0;
            long lRemoteFileSize=fGetRemoteFileSize(sURL);
            long lRemoteFileModifyTime =fGetRemoteFileModifyTime(sURL);

            // getContentLength gives -1 when the server sends no usable length, so a missing or
            // unknown size stops the download before any file is created.
            if (lRemoteFileSize < 0) {
                throw new Exception(sURL + " don't exist");
            }
            System.out.println("Remote file size=" + lRemoteFileSize);
            System.out.println("sFileName=" + sFileName);
            
      
            File file = new File(sFileName);
            // The length of an existing local file becomes the resume offset. For example, a
            // 300-byte partial file of a 1000-byte remote file resumes at byte 300.
            if (!file.exists()) {
                    file.createNewFile();
            } else {
                lLocalFileSize = file.length();
                System.out.println("localfile size =" + lLocalFileSize);
                lLocalStartSize=lLocalFileSize;
                        

            }
            // When the local file is already as long as or longer than the remote one, no request
            // is made, and the size check below decides what happens.
            if (lLocalStartSize < lRemoteFileSize ) {
                if (lLocalStartSize > 0 ) {
                   System.out.println("download file continue");                
                }
                else
                {
                  System.out.println("download file");
                }
                fDownload(sURL, lLocalStartSize, sFileName);
            }
            lLocalFileSize  = file.length();
            // A fresh download (start 0) that comes out the wrong size throws. A resumed or
            // oversized file, for example 1200 local bytes against 1000 remote, is deleted and
            // fetched again by recursion. That retry starts at 0, so a second mismatch throws
            // instead of recursing again.
            if (lLocalFileSize != lRemoteFileSize ) {
                if (lLocalStartSize == 0) {
                    throw new Exception(sURL + " size " + lLocalFileSize + " <> " + lRemoteFileSize);
                }
               System.out.println("Delete file then download");

                file.delete();
                fDownload(sURL, sFileName);

            }
            // getLastModified returns 0 when the server sends no Last-Modified header, and in that
            // case the local time is left as it is.
            if (lRemoteFileModifyTime > 0 ) 
            {
                boolean bReturn=file.setLastModified(lRemoteFileModifyTime);
                if (!bReturn)
                {
                    CLog.fLog("fDownload() setLastModified() error lModifyTime= " + lRemoteFileModifyTime);
                }
            }

        }
        catch (Exception ex)
        {
          throw ex;
        }
    }

    /**
     * Requests the bytes from nPos to the end and writes them into the file starting at nPos. The
     * "rw" mode keeps the bytes already on disk before that offset, so nPos 300 sends "bytes=300-"
     * and appends after the first 300 bytes.
     */
    private static void fDownload(String sURL, long nPos, String sFileName) throws Exception {
        try{
            URL url = new URL(sURL);

            HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
            httpConnection.setRequestProperty("User-Agent", "NetFox");
            // resume the download from the given byte position
            String sProperty = "bytes=" + nPos + "-";
            httpConnection.setRequestProperty("RANGE", sProperty);
            try (InputStream input = httpConnection.getInputStream();
                 RandomAccessFile oSavedFile = new RandomAccessFile(sFileName, "rw")) {
            oSavedFile.seek(nPos);
            byte[] b = new byte[1024];
            int nRead;
            // Copies in 1 KB blocks until the stream reports end of data.
            while ((nRead = input.read(b, 0, b.length)) > 0) {
                oSavedFile.write(b, 0, nRead);
                CGlobal.fSetTimestamp(2);
            }
            }

            httpConnection.disconnect();
        }
        catch (Exception ex)
        {
          throw ex;
        }

    }

    /**
     * Opens a separate connection just for the headers. getContentLength returns -1 when the
     * length is unknown or greater than Integer.MAX_VALUE.
     */
    public static long fGetRemoteFileSize(String sURL) throws Exception  {
        try{
            HttpURLConnection conn = (HttpURLConnection) new URL(sURL).openConnection();
            long lSize = conn.getContentLength();
            conn.disconnect();

            return lSize;

        }
        catch (Exception ex)
        {
          throw ex;
        }
    }

    /**
     * Returns the Last-Modified header in milliseconds since the epoch, or 0 when the header is
     * absent.
     */
    public static long fGetRemoteFileModifyTime(String sURL) throws Exception {
        try{
            HttpURLConnection conn = (HttpURLConnection) new URL(sURL).openConnection();
            long date=conn.getLastModified();

            conn.disconnect();
            return date;
        }
        catch (Exception ex)
        {
          throw ex;
        }
    }


    /**
     * Manual entry point: the URL and target path come from the arguments, with built-in defaults
     * when they are missing.
     */
    public static void main(String[] args)
    {
        try {
        String sURL=args.length > 0 ? args[0] : "http://203.0.113.10:8080/EPB_TRANS_EPBROWSER/HOME_FILE/NORMAL/Shell/picture/SSTK00011.gif.rar";
        String sFileName=args.length > 1 ? args[1] : "c:\\temp\\SSTK00011.gif.rar";
        
            fDownload(sURL, sFileName);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }   

}
