/*
 * Writes a single file or a whole directory tree into a new zip archive. The public zip opens the
 * output stream and chooses the path. A plain file becomes one entry named after itself. A
 * directory is walked recursively by the private zip overload, which emits folder entries and
 * hands each file to zipFile to copy its bytes. Errors are logged and rethrown, and the archive
 * stream is closed in every case.
 */
package com.valbedor.util.zip;

import com.valbedor.util.log.TraceLog;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Zip{

    public void zip(String inputFileName, String outputFileName)
        throws Exception{
        ZipOutputStream out = null;

        try{
            out = new ZipOutputStream(new BufferedOutputStream(
                        new FileOutputStream(outputFileName), 4096));

            File inFile = new File(inputFileName);

            if (inFile.isDirectory())
                zip(out, new File(inputFileName), "");
            else
                zipFile(out, inFile, inFile.getName());

            TraceLog.debug(this,
                "zip done,inputFileName=[" + inputFileName +
                "],outputFileName=[" + outputFileName + "].");

        }
        catch (Exception ex){
            TraceLog.logStackTrace(this, ex);
            // Rethrown after logging so that callers see the failure. The finally block still
            // closes the archive.
            throw ex;
        }
        finally{
            if (out != null)
                out.close();
        }
    }

    /**
     * Builds entry names relative to the starting directory. The root itself gets no entry, each
     * subfolder gets a name ending in '/', and each file gets its joined path. A folder holding
     * a.txt and sub/b.txt yields the entries "a.txt", "sub/" and "sub/b.txt".
     */
    private void zip(ZipOutputStream out, File inFile, String base)
        throws Exception{

        if (inFile.isDirectory()){
            File[] fl = inFile.listFiles();
            if (base.length() > 0)
                out.putNextEntry(new ZipEntry(base + "/"));
            // Adds the trailing slash only when a prefix exists, so top-level children get bare
            // names.
            base = base.length() == 0 ? "" : (base + "/");

            for (int i = 0; i < fl.length; i++)
                zip(out, fl[i], base + fl[i].getName());

            return;
        }

        zipFile(out, inFile, base);
    }

    /**
     * Starts a new entry, copies the file through a 2048-byte buffer and closes the entry. The
     * input stream is closed even on failure, and errors during that close are only logged.
     */
    private void zipFile(ZipOutputStream out, File inFile, String name)
        throws Exception{
        BufferedInputStream bis = null;

        try{
            out.putNextEntry(new ZipEntry(name));
            bis = new BufferedInputStream(new FileInputStream(inFile));

            int bufferSize = 2048;
            byte[] b = new byte[bufferSize];
            int rtn = 0;

            // a short read is not the end: read until read returns -1
            while ((rtn = bis.read(b)) != -1){
                out.write(b, 0, rtn);
            }
            out.closeEntry();
        }
        finally{
            try{
                if (bis != null)
                    bis.close();
            }
            catch (Exception ex){
                TraceLog.logStackTrace(this, ex);
            }
        }
    }

    /**
     * Sample run with fixed paths.
     */
    public static void main(String[] args){
        Zip m_zip = new Zip();

        try{
            TraceLog.debug("start");
            m_zip.zip("D:/data/trans_log.20061012.txt",
                "D:/data/trans_log.zip");
            TraceLog.debug("end");
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }
}
