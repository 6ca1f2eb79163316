package com.fentenix.statistics;

import android.app.Activity;
import android.os.Bundle;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.fentenix.network2.DeviceContext;
import com.fentenix.statistics.model.AppInfo;
import com.fentenix.e.c.DeviceInfo;
import com.fentenix.e.c.HeaderInfo;
import com.fentenix.statistics.model.UserInfo;

public final class StatisticsManager {
    private static FileTracer eventTracer;
    private static FileTracer headerTracer;

    private static volatile StatisticsManager instance = null;
    public static HeaderInfo headerInfo = null;
    public static AppInfo appInfo = null;
    public static UserInfo userInfo = null;

    public static String sessionId;

    private static int bufferSize = 4 * 1024;

    public static void recordEvent(String level, String tag, Map values) {
        DeviceContext ctx = DeviceContext.getInstance();
        if (!ctx.isInitialized()) {
            return;
        }

        if (eventTracer != null)
            eventTracer.recordEvent(level, tag, values);
    }

    protected static void recordHeader(String byteArr) {
        DeviceContext ctx = DeviceContext.getInstance();
        if (!ctx.isInitialized()) {
            return;
        }

        if (headerTracer != null)
            headerTracer.appendHeader(byteArr);
    }

    protected static String readFile(File f) {
        if (f == null || f.length() == 0) {
            return "";
        }

        try {
            FileReader fileReader = new FileReader(f);
            BufferedReader in = new BufferedReader(fileReader);
            String line = null;
            StringBuffer defFileBuf = new StringBuffer();
            while ((line = in.readLine()) != null) {
                defFileBuf.append(line);
            }
            String content = defFileBuf.toString();
            fileReader.close();
            in.close();
            return content;

        } catch (IOException e) {
            return "";
        }
    }

    protected static void deleteStaleFiles() {
        File headerLogDir = getHeaderLogDir();
        if (headerLogDir != null && headerLogDir.exists()
                && headerLogDir.listFiles() != null
                && headerLogDir.listFiles().length > 1) {

            File[] headerLogs = headerLogDir.listFiles();
            for (File file : headerLogs) {
                if (file.exists() && !file.getName().contains(sessionId)) {
                    file.delete();
                }
            }
        }
    }

    protected static void clearMatchingFiles(String fullName) {
        File headerLogDir = getHeaderLogDir();
        if (headerLogDir != null && headerLogDir.exists()
                && headerLogDir.listFiles() != null
                && headerLogDir.listFiles().length > 0) {

            File[] headerLogs = headerLogDir.listFiles();
            for (File file : headerLogs) {
                if (file.exists() && file.getName().contains(fullName)) {
                    FileWriter fileWriter = null;
                    try {
                        fileWriter = new FileWriter(file);
                        fileWriter.write("");
                        fileWriter.flush();
                    } catch (IOException e) {
                    } finally {
                        if (fileWriter != null) {
                            try {
                                fileWriter.close();
                            } catch (IOException e) {
                            }
                        }
                    }

                    if (!fullName.contains(sessionId)) {
                        file.delete();
                    }
                }
            }
        }

    }

    protected static void cleanLogDirectory() {
        File logFile = getLogFile();
        if (logFile != null && logFile.exists() && logFile.listFiles() != null
                && logFile.listFiles().length > 1) {

            File[] headerLogs = logFile.listFiles();
            for (File file : headerLogs) {
                if (file.exists() && !file.getName().contains(sessionId)) {
                    file.delete();
                }
            }
        }
    }

    protected static void deleteMatchingFiles(String fullName) {
        File logFile = getLogFile();
        if (logFile != null && logFile.exists() && logFile.listFiles() != null
                && logFile.listFiles().length > 0) {

            File[] headerLogs = logFile.listFiles();
            for (File file : headerLogs) {
                if (file.exists() && file.getName().contains(fullName)) {
                    FileWriter fileWriter = null;
                    try {
                        fileWriter = new FileWriter(file);
                        fileWriter.write("");
                        fileWriter.flush();
                    } catch (IOException e) {
                    } finally {
                        if (fileWriter != null) {
                            try {
                                fileWriter.close();
                            } catch (IOException e) {
                            }
                        }
                    }

                    file.delete();
                }
            }
        }
    }



    public static void requestUpload() {
        DeviceContext ctx = DeviceContext.getInstance();
        if (!ctx.isInitialized())
            return;

        if (eventTracer != null)
            eventTracer.requestUpload();
    }

    public static void scheduleUpload(long delayMillis) {
        DeviceContext ctx = DeviceContext.getInstance();
        if (!ctx.isInitialized())
            return;

        if (eventTracer != null)
            eventTracer.scheduleUpload(delayMillis);
    }

    public static File getUploadFile() {
        DeviceContext ctx = DeviceContext.getInstance();
        if (!ctx.isInitialized())
            return null;

        if (eventTracer != null)
            return eventTracer.getUploadFile();

        return null;
    }

    public static File getLogFile() {
        DeviceContext ctx = DeviceContext.getInstance();
        if (!ctx.isInitialized())
            return null;

        if (eventTracer != null)
            return eventTracer.getLogFile();

        return null;
    }

    public static File getHeaderLogDir() {
        DeviceContext ctx = DeviceContext.getInstance();
        if (!ctx.isInitialized())
            return null;

        if (headerTracer != null)
            return headerTracer.getLogFile();

        return null;
    }

    public static void init(
            Activity activity, Bundle savedInstanceState, HeaderInfo headerInfo,
            AppInfo appInfo, UserInfo userInfo, String appKey, String appSource,
            boolean enableCleanup) {

        DeviceContext ctx = DeviceContext.getInstance();
        if (!ctx.isInitialized()) {
            ctx.init(activity);

            Uploader.appKey = appKey;
            Uploader.appSecret = appKey;
            Uploader.channelTag = appKey;

            Uploader.sourceTag = appSource;

            sessionId = ""
                    + System.currentTimeMillis();
            eventTracer = new FileTracer(bufferSize,
                    "fentenix.statistcs.Tracer", enableCleanup, "event",
                    sessionId);
            headerTracer = new FileTracer(bufferSize,
                    "fentenix.statistcs.Tracer.header", false, "header",
                    sessionId);

            UploadConfig.getInstance().load();

            StatisticsManager.configure(headerInfo, appInfo, userInfo,true);

            Thread uploadThread = new Thread(new TracerTask());
            uploadThread.start();
        }

    }

    protected static void recordSessionInfo() {
        JSONObject sessionInfo = new JSONObject();
        try {
            sessionInfo.put("header", headerInfo.toJson());
            sessionInfo.put("DeviceInfo", DeviceInfo.getInstance().buildInfo());
            sessionInfo.put("AppInfo", StatisticsManager.appInfo.toJson());
            sessionInfo.put("UserInfo", StatisticsManager.userInfo.toJson());
        } catch (JSONException e) {
        }
        recordHeader(sessionInfo.toString());
    }

    public static String readPendingLog() {
        File headerBaseDir = getHeaderLogDir();
        if (headerBaseDir != null && headerBaseDir.exists()) {
            File[] headerFiles = headerBaseDir.listFiles();
            if (headerFiles == null)
                return "";
            else {
                for (int i = 0; i < headerFiles.length; i++) {
                    if (headerFiles[i] != null && headerFiles[i].exists()
                            && headerFiles[i].length() != 0
                            && headerFiles[i].getName().contains(sessionId))
                        return readFile(headerFiles[i]);
                }
                return "";
            }
        } else {
            return "";
        }
    }

    public static final void configure(HeaderInfo header, AppInfo info,
                                       UserInfo userInfo,
                                       boolean enableLocation) {
        headerInfo = header;
        appInfo = info;
        StatisticsManager.userInfo = userInfo;

        DeviceContext ctx = DeviceContext.getInstance();
        ctx.initSession();
        DeviceInfo.setLocationEnabled(enableLocation);
        recordSessionInfo();
    }
}
