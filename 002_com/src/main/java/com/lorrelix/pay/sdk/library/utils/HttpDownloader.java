/*
 * Fetches content over HTTP and stores or reads it in FileUtils' cache directory. One
 * downloadFiles overload reads a URL into a string. The other saves the URL's body as a cache file
 * unless that file already exists, and returns SUCC, EXIST or ERROR. The remaining helpers build
 * cache paths, load cached or remote images as Bitmaps, open assets and split URL paths into
 * directory and file name.
 */
package com.lorrelix.pay.sdk.library.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * HTTP 통신 객체
 *
 */

public class HttpDownloader {
    public static final int SUCC  = 1;
    public static final int EXIST = 0;
    public static final int ERROR = -1;

    /**
     * These fields are reused by each downloadFiles(String) call, so concurrent calls on one
     * instance would mix their text.
     */
    private String line = null;
    private StringBuffer strBuffer = new StringBuffer();
    private BufferedReader bufferReader = null;


    public String downloadFiles(String urlString) {
        // Clears text left over from the previous call.
        strBuffer.setLength(0);

        try{
            InputStream input = getInputStream(urlString);

            bufferReader = new BufferedReader(new InputStreamReader(input));
            while((line=bufferReader.readLine())!=null) {
                // readLine strips line terminators, so every line is re-ended with '\n'; the
                // result ends with a newline even if the source did not.
                strBuffer.append(line + '\n');
            }
        } catch(IOException ex){
            // On failure the text read so far is returned, or an empty string if the connection
            // failed.
            System.out.println(ex);
        } finally {
            try {
                if (bufferReader != null) {
                    bufferReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return strBuffer.toString();
    }

    public int downloadFiles(String urlString, String dir, String filename) {

        try{
            FileUtils fileUtils= new FileUtils();

            // An existing file returns EXIST without any network access. A dir outside the cache
            // root makes mkdir fail inside write, which returns null and yields ERROR.
            if(fileUtils.exists(filename, dir))
                return EXIST;

            InputStream input = getInputStream(urlString);
            File file = fileUtils.write(filename, dir, input);
            // SUCC only means that write returned a file; a copy interrupted after the file was
            // created still returns that file.
            if(file != null) return SUCC;
        } catch(IOException e){
            e.printStackTrace();
        }

        return ERROR;
    }

    public boolean exist(String dir, String filename){
        FileUtils fileUtils = new FileUtils();
        return fileUtils.exists(filename, dir);
    }

    // 缓存目录的路径, 以分隔符结尾 (调用方直接拼接文件名)
    public String getLocalPath(String dir) {
        FileUtils fileUtils = new FileUtils();
        return fileUtils.SDRoot + dir + File.separator;
    }

    public Bitmap getBitmap(String dir, String filename) {
        // getFile throws IllegalArgumentException for a path outside the cache root; a missing
        // file gives null.
        File file = getFile(dir, filename);
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    /**
     * Unlike FileUtils.getFile, this takes dir first and filename second.
     */
    public File getFile(String dir, String filename){
        FileUtils fileUtils = new FileUtils();
        return fileUtils.getFile(filename, dir);
    }

    private InputStream getInputStream(String urlString) throws IOException {
        URL url = new URL(urlString);
        HttpURLConnection conn = (HttpURLConnection)url.openConnection();
        // Uses the connection's default timeouts; only getImageBitmap sets a 6000 ms connect
        // timeout.
        return conn.getInputStream();
    }

    public String getFileName(String path){
        String fileName = path.substring(path.lastIndexOf(File.separator)+1);

        if(fileName.contains("?")) {
            return fileName.substring(0, fileName.indexOf("?"));
        } else if(fileName.contains("#")) {
            return fileName.substring(0, fileName.indexOf("#"));
        } else if(fileName.contains("&")) {
            return fileName.substring(0, fileName.indexOf("&"));
        }

        return fileName;
    }

    public String getPath(String path){
        int fileNameIndex = path.lastIndexOf(File.separator);

        // For example, "a/b/c.js" gives "a/b/". A path whose only separator is at index 0, such as
        // "/x", or that has none, is returned unchanged.
        if(fileNameIndex > 0) {
            return path.substring(0, fileNameIndex+1);
        }
        return path;
    }

    public InputStream assets(Context context, String assetPath) throws IOException {
        return context.getAssets().open(assetPath);
    }

    public String getContentType(String filename){
        return FileUtils.getContentType(filename);
    }

    /**
     * Returns null on a malformed URL or an I/O failure, and also when decodeStream cannot decode
     * the body as an image.
     */
    public static Bitmap getImageBitmap(String url) {
        URL imgUrl;
        Bitmap bitmap = null;
        try {
            imgUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) imgUrl.openConnection();
            conn.setDoInput(true);
            conn.setConnectTimeout(6000);
            conn.setUseCaches(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
