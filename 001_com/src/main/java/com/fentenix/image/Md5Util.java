/*
 * Converts text to the lowercase, 32-character hex form of the MD5 digest of its UTF-8 bytes.
 */
package com.fentenix.image;

import java.security.MessageDigest;

public class Md5Util {

    public static String md5(String text) throws Exception {
        byte[] bytes = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        // 将16进制的数据转换为字符串
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // 0xff 占位到 int 其余3个字节用0填充
            if ((b & 0xff) < 0x10) {
                sb.append("0");
            }
            sb.append(Integer.toHexString(b & 0xff));
        }
        return sb.toString();
    }
}
