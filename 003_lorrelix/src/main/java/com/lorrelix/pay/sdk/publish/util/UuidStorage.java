/*
 * Keeps an identifier in a JSON file on external storage next to an MD5 check value, and reads it
 * back only when the check matches. saveUuid writes the id and a digest of the id followed by its
 * decimal String.hashCode. loadUuid reads the whole file, recomputes that digest and caches the id
 * in memory. Both need the storage mounted with its root readable and writable, and otherwise do
 * nothing beyond logging. AppUtil.getUuid calls loadUuid first and calls saveUuid only after
 * generating a new id.
 */
package com.lorrelix.pay.sdk.publish.util;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.lorrelix.pay.sdk.library.utils.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

class UuidStorage {
    /**
     * Filled by loadUuid; while non-empty it is returned without reading the disk. saveUuid does
     * not update it.
     */
    private static String cachedUuid;

    public static void saveUuid(String uuid) {
        final String state = Environment.getExternalStorageState();
        final boolean mExternalStorageAvailable = state.equals(Environment
                .MEDIA_MOUNTED);
        final File path = Environment.getExternalStorageDirectory();
        boolean canRead = path.canRead();
        boolean canWrite = path.canWrite();
        if (mExternalStorageAvailable && canRead && canWrite) {
            File dir = new File(Environment.getExternalStorageDirectory(), folderPath);
            // A failed mkdirs is only logged; the write is still attempted, and any exception it
            // throws is printed.
            if (!dir.exists() && !dir.mkdirs()) {
                Logger.error("mk dir[" + folderPath + " failed");
            }

            // folderPath starts and ends with "/", so the file sits in that folder directly under
            // the storage root.
            File uuidFile = new File(Environment.getExternalStorageDirectory(), folderPath + fileName);
            try {
                FileOutputStream out = new FileOutputStream(uuidFile);
                // If buildUuidJson returns "", an empty file is written, and loadUuid later
                // rejects it.
                out.write(buildUuidJson(uuid).getBytes());
                out.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // 不可读写
            Log.d("<<<", "no access");
        }
    }

    /**
     * sd卡是否有uuid的存储
     */
    public static String loadUuid() {
        // An empty cache, including after a file failed verification, makes each call read the
        // file again.
        if (TextUtils.isEmpty(cachedUuid)) {
            // 根据读写SD卡的权限对比寻找
            final String state = Environment.getExternalStorageState();
            final boolean mExternalStorageAvailable = state.equals(Environment
                    .MEDIA_MOUNTED);
            final File path = Environment.getExternalStorageDirectory();
            boolean canRead = path.canRead();
            boolean canWrite = path.canWrite();
            if (mExternalStorageAvailable && canRead && canWrite) {
                try {
                    File uuidFile = new File(Environment.getExternalStorageDirectory(), folderPath + fileName);
                    if (uuidFile.exists()) {
                        BufferedReader bufferedReader = new BufferedReader(new FileReader(uuidFile));
                        String line;
                        StringBuilder stringBuilder = new StringBuilder();
                        // readLine drops line breaks, so JSON spread over several lines still
                        // joins into one string.
                        while ((line = bufferedReader.readLine()) != null) {
                            stringBuilder.append(line);
                        }
                        // Stores "" when the file fails to parse or verify.
                        cachedUuid = extractVerifiedUuid(stringBuilder.toString());
                        bufferedReader.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Returns null when the cache was never set and storage is unavailable or the file is
        // absent. The caller in AppUtil tests with TextUtils.isEmpty, which covers both null and
        // "".
        return cachedUuid;
    }

    /************************************** 落地文件 ***************************************************/


    /**
     * 由真实的UUID自动生成MD5拼接的JSON字符串
     *
     * @param uuid 真实的UUID字符串
     * @return JSON字符串
     */
    private static String buildUuidJson(String uuid) {
        /**
         * 格式化
         * uuid = uuid + mStringHashCode(uuid)
         * md5 = MD5(uuid)
         * uuid = {"uuid": "ac12222f1234c30e", "md5":"32d8xxxx"}
         */
        final String newUuid = uuid;
        // The decimal hashCode is appended to the id before hashing; for example, an id whose
        // hashCode is -42 is digested as the id followed by "-42".
        final String hashCode = String.valueOf(uuid.hashCode());

        String jsonUuid = null;
        StringBuilder hex = new StringBuilder("");
        String finalUuid = uuid;
        try {
            // Uses the default charset, as extractVerifiedUuid does; both must hash the same bytes
            // for the check to pass.
            byte[] hash = MessageDigest.getInstance("MD5").digest((finalUuid + hashCode).getBytes());
            for (byte b : hash) {
                int t = b & 0xFF;
                String hexString = Integer.toHexString(t);
                // Pads single-digit bytes so the digest is 32 hex characters, the same form
                // extractVerifiedUuid compares against.
                if (hexString.length() == 1) {
                    hexString = "0" + hexString;
                }
                hex.append(hexString);
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        final String md5 = hex.toString();
        // An empty digest, which happens when MD5 is unavailable, yields "" instead of JSON.
        if (!TextUtils.isEmpty(md5)) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("uuid", newUuid);
                jsonObject.put("md5", md5);
                jsonUuid = jsonObject.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return jsonUuid == null ? "" : jsonUuid;
    }

    /**
     * 校验带MD5的JSON字符串并取出其中的UUID，校验失败时返回空字符串
     *
     * @return 真实的UUID字符串
     */
    private static String extractVerifiedUuid(String jsonUuid) {
        String uuid = "";
        try {
            JSONObject jsonObject = new JSONObject(jsonUuid);
            // getString throws when either key is missing; the catch below then leaves the result
            // "".
            String md5 = jsonObject.getString("md5");
            String realUuid = jsonObject.getString("uuid");

            // 验证MD5是否正确
            StringBuilder hex = new StringBuilder("");
            byte[] hash = MessageDigest.getInstance("MD5").digest((realUuid + String.valueOf(realUuid.hashCode())).getBytes());
            for (byte b : hash) {
                int t = b & 0xFF;
                String hexString = Integer.toHexString(t);
                if (hexString.length() == 1) {
                    hexString = "0" + hexString;
                }
                hex.append(hexString);
            }

            // A file whose id changed without its md5 being recomputed fails here and yields "".
            if (md5.equals(hex.toString())) {
                uuid = realUuid;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uuid;
    }

    /**
     * Resolved against the external storage root. The leading dot marks the folder as hidden by
     * the usual Unix naming convention.
     */
    private static final String folderPath = "/.BADAM_GAME/";
    private static final String fileName = "uuid_file.txt";
}
