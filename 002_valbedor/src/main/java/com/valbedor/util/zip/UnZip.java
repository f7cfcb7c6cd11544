/*
 * Extracts every entry of a zip file into a target folder and refuses any entry whose resolved
 * path falls outside that folder. unZip reads the entries in order, creates folders for directory
 * entries and parent folders for file entries, and copies the bytes of each file. isInsideFolder
 * does the containment check on canonical paths. The method returns false at the first rejected
 * entry, failed folder creation or IO error, and entries already extracted stay in place.
 */
package com.valbedor.util.zip;

import com.valbedor.util.log.TraceLog;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class UnZip{

    public boolean unZip(String unZipFile, String extFold){
        int intCount = 0;
        ZipInputStream zin = null;

        try{
            ZipEntry entry;
            zin = new ZipInputStream(new FileInputStream(unZipFile));

            while ((entry = zin.getNextEntry()) != null){

                if (!entry.isDirectory()){
                    String fileName = entry.getName();
                    File myFile = new File(fileName);
                    // The entry name is resolved under extFold before anything is written, so the
                    // check below sees the final location.
                    File target = new File(extFold, myFile.getPath());

                    // A name such as "../x.txt" resolves outside extFold and stops the extraction.
                    if (!isInsideFolder(extFold, target)){
                        TraceLog.error(this, "文件路径超出解压目录: " + fileName);

                        return false;
                    }

                    // Looks only for '/', the separator zip entry names use. "a/b/c.txt" creates
                    // extFold/a/b first.
                    if (fileName.indexOf("/") != -1)
                        makeDirs(extFold,
                            fileName.substring(0, fileName.lastIndexOf("/")));

                    FileOutputStream fout = new FileOutputStream(target);
                    DataOutputStream dout = new DataOutputStream(fout);
                    byte[] b = new byte[1024];
                    int len = 0;

                    try{
                        while ((len = zin.read(b)) != -1){
                            dout.write(b, 0, len);
                        }
                    }
                    finally{
                        dout.close();
                        fout.close();
                    }
                    zin.closeEntry();
                }
                else{
                    File directory = new File(extFold, entry.getName());

                    if (!isInsideFolder(extFold, directory)){
                        TraceLog.error(this, "文件路径超出解压目录: " + entry.getName());

                        return false;
                    }

                    // An existing folder is accepted. A failed mkdirs ends the extraction with
                    // false.
                    if (!directory.exists()){
                        boolean result = directory.mkdirs();

                        if (result == false){
                            TraceLog.error(this, "文件夹创建失败!");

                            return false;
                        }
                    }

                    zin.closeEntry();
                }

                intCount = intCount + 1;
            }

        }
        catch (IOException e){
            TraceLog.logStackTrace(this, e);

            return false;
        }
        finally{
            try{
                if (zin != null)
                    zin.close();
            }
            catch (Exception e){
                e.printStackTrace();
            }
        }

        return true;
    }

    /**
     * Compares canonical paths, so ".." segments are resolved first. The separator suffix blocks
     * sibling matches: with base "/data/out", "/data/out2/x" fails while "/data/out/x" passes.
     */
    private boolean isInsideFolder(String baseFolder, File target)
        throws IOException{
        String base = new File(baseFolder).getCanonicalPath();
        String path = target.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;

        return path.equals(base) || path.startsWith(prefix);
    }

    /**
     * Creates the folder and any missing parents under bottomFolderName. Returns true when the
     * folder already existed or was created.
     */
    private boolean makeDirs(String bottomFolderName, String folderName){
        boolean result = true;
        File newFolder = new File(bottomFolderName, folderName);

        if (!newFolder.exists())
            if (!newFolder.mkdirs())
                result = false;

        return result;
    }

    /**
     * Sample run with fixed Windows paths.
     */
    public static void main(String[] args){
        UnZip unZip = new UnZip();
        unZip.unZip("c:\\test\\test.zip", "c:\\test\\test\\");
    }
}
