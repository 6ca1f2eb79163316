/*
 * Encodes and decodes Base64 by hand. Encode turns each three input bytes into four 6-bit indexes
 * into the alphabet, and decode reverses that mapping block by block.
 */
package com.fentenix.utils;

import java.nio.charset.StandardCharsets;

public class Base64Util {
    public static String encode(String str) {
        // Re-reading the UTF-8 bytes as ISO-8859-1 gives exactly one char per byte, each in
        // 0..255, so the bit shifts below work on bytes.
        str = new String(str.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
        char[] all = toPaddedChars(str);
        int len = (all.length + 2) / 3;
        char[] temp = new char[4];
        char[] result = new char[4 * len];
        for (int i = 0; i < len; i++) {
            encodeBlock(all, i * 3, temp);
            for (int j = 0; j < temp.length; j++)
                result[(j + 4 * i)] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/ ".charAt(temp[j]);
        }
        // The zero chars added by padding give the count of trailing '=' marks. For "ab", all has
        // 3 chars, so the last of the four output characters becomes '='.
        int toReplace = all.length - str.length();
        for (int i = result.length - toReplace; i < result.length; i++)
            result[i] = '=';
        return new String(result);
    }

    private static char[] toPaddedChars(String str) {
        char[] chars = str.toCharArray();
        char[] all = new char[3 * ((chars.length + 2) / 3)];
        System.arraycopy(chars, 0, all, 0, chars.length);
        return all;
    }

    private static void encodeBlock(char[] raw, int start, char[] encoded) {
        // The char literals act as shift counts 2, 4 and 6, which split the 24 block bits into
        // four 6-bit alphabet indexes.
        encoded[0] = (char) (raw[start] >>> '\002');
        encoded[1] = (char) ((raw[start] & 0x3) << 4 | raw[(start + 1)] >>> '\004');

        encoded[2] = (char) ((raw[(start + 1)] & 0xF) << 2 | raw[(start + 2)] >>> '\006');

        encoded[3] = (char) (raw[(start + 2)] & 0x3F);
    }

    public static String decode(String str) {
        if (str.length() % 4 != 0) {
            throw new RuntimeException("valid   Base64   codes   have   a   multiple   of   4   characters ");
        }
        int len = str.length() / 4;
        int paddingCount = str.endsWith("==") ? 2 : str.endsWith("=") ? 1 : 0;

        byte[] result = new byte[3 * len];
        byte[] temp = new byte[4];

        for (int i = 0; i < len; i++) {
            for (int j = 0; j < temp.length; j++) {
                // '=' is not in the alphabet, so indexOf gives -1 and Math.max turns it into index
                // 0, which adds only zero bits.
                temp[j] = ((byte) Math.max(0, "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/ ".indexOf(str.charAt(4 * i + j))));
            }
            decodeBlock(temp, result, i * 3);
        }
        // Bytes decoded from padding are cut off, and the string is built with the platform
        // default charset.
        return new String(result, 0, result.length - paddingCount);
    }

    private static void decodeBlock(byte[] encoded, byte[] plain, int start) {
        plain[start] = ((byte) (encoded[0] << 2 | encoded[1] >>> 4));

        plain[(start + 1)] = ((byte) ((encoded[1] & 0xF) << 4 | encoded[2] >>> 2));

        plain[(start + 2)] = ((byte) ((encoded[2] & 0x3) << 6 | encoded[3]));
    }
}
