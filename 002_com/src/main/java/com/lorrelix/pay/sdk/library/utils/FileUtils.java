/*
 * Keeps files under two directories on external storage, a web cache root and a user directory,
 * and creates both when an instance is built. The cache methods build paths as root + dir +
 * separator + fileName. They pass each path through inRoot, which rejects any path whose canonical
 * form falls outside the cache root. write chains mkdir, touch and a buffered copy from an input
 * stream, and getContentType maps file suffixes to MIME types.
 */
package com.lorrelix.pay.sdk.library.utils;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件管理
 *
 */

public class FileUtils {
    /**
     * SDRoot ends with a separator, so dir is appended directly; for example, dir "img" gives
     * <storage>/Badam/Web/cache/img.
     */
    protected String SDRoot="";
    protected String SDUser ="";
    
    private static final String BADAM= "Badam"+File.separator+
                                "Web"+File.separator+
                                "cache"+File.separator;

    private static final String USER= "Badam"+File.separator+
            "User"+File.separator;

    public FileUtils() {
        SDRoot = Environment.getExternalStorageDirectory()+File.separator+BADAM;
        File f1 = new File(SDRoot);
        if(!f1.exists()){
            f1.mkdirs();
        }

        SDUser = Environment.getExternalStorageDirectory()+File.separator+USER;
        File f2 = new File(SDUser);
        if(!f2.exists()){
            f2.mkdirs();
        }

    }

    public File touch(String fileName,String dir) throws IOException{

        File file = inRoot(SDRoot+dir+File.separator+fileName);

        // createNewFile returns false when the file already exists; that is only logged, and the
        // existing file is returned for write to overwrite.
        if(!file.createNewFile())
            Logger.debug("touch file["+fileName+"] fail");

        return file;
    }

    public File mkdir(String dir) throws IOException{
        File file = inRoot(SDRoot+dir);
        // mkdirs returns false when the directory already exists, which is not treated as an
        // error.
        if(file.mkdirs()){
            Logger.debug(file.getPath());
        }
        return file;
    }

    public boolean exists(String fileName,String dir) {
        File file;
        try {
            file = inRoot(SDRoot+dir+File.separator+fileName);
        } catch (IOException e) {
            // A path that leaves the root is reported as not existing rather than raising an
            // error.
            return false;
        }
        return file.exists();
    }
    public File getFile(String fileName,String dir) {
        try {
            return inRoot(SDRoot+dir+File.separator+fileName);
        } catch (IOException e) {
            // Here a path outside the root becomes an unchecked IllegalArgumentException, so
            // callers need no IOException handling.
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    private File inRoot(String path) throws IOException {
        File file = new File(path);
        // Canonical forms resolve ".." segments and symlinks, so a dir such as "../../x" is
        // rejected. Appending the separator to base keeps a sibling such as ".../cacheX" from
        // matching ".../cache".
        String base = new File(SDRoot).getCanonicalPath();
        String target = file.getCanonicalPath();
        if (!target.equals(base) && !target.startsWith(base + File.separator)) {
            throw new IOException("path outside " + SDRoot + ": " + path);
        }
        return file;
    }

    /**
     * On any IOException, including an inRoot rejection, the stack trace is printed. The result is
     * then null if touch failed, or the partly written file if the copy failed. The input stream
     * is read to its end but not closed here.
     */
    public File write(String fileName, String dir, InputStream input){

        OutputStream output = null;
        File file = null;

        try{
            mkdir(dir);
            file = touch(fileName, dir);
            output = new FileOutputStream(file);

            // Copies in 4 KB chunks until read returns -1 at end of stream.
            byte buffer[] = new byte[4 * 1024];
            int temp;

            while ((temp = input.read(buffer)) != -1) {
                output.write(buffer, 0, temp);
            }
            output.flush();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if(output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return file;
    }
    /**
     * For example, "a.css" gives text/css and "a.js" gives text/javascript, while null and any
     * other name give text/plain. The suffix check is case-sensitive, so "A.CSS" also gives
     * text/plain.
     */
    public static String getContentType(String filename){
        String contentType = "text/plain";

        if(filename == null){
            return contentType;
        }

        if(filename.endsWith(".css")) contentType = "text/css";
        if(filename.endsWith(".js")) contentType = "text/javascript";

        return contentType;
    }
}
