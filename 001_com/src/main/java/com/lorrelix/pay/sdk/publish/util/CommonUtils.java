/*
 * Shared helpers: an MD5 hex digest, a bounded random integer, and reflective object creation by
 * class name that logs and returns null when lookup or construction fails.
 */
package com.lorrelix.pay.sdk.publish.util;

import android.text.TextUtils;

import com.lorrelix.pay.sdk.library.utils.Logger;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

/**
 * SDK框架层级的公共工具类
 */

public class CommonUtils {

    public static String md5(String string) {
        byte[] hash;
        try {
            // The string is hashed as UTF-8 bytes, and a null string throws NullPointerException.
            // A missing algorithm or charset is rethrown unchecked.
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }

        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // toHexString drops leading zeros, so bytes below 0x10 get a '0' first: 0x0a becomes
            // "0a", keeping the result at 32 characters.
            if ((b & 0xFF) < 0x10) hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }

    public static int randomInt(int a, int b) {
        int n = 0;
        Random random = new Random();
        // b must be positive for nextInt. For a=1, b=6: nextInt gives 0..5, % 6 keeps it, and +1
        // yields 1..6.
        n = random.nextInt(b) % (b - a + 1) + a;
        return n;
    }

    public static Object createInstance(String clazzName, Object... args) {
        if (TextUtils.isEmpty(clazzName)) {
            return null;
        }
        try {
            Class<?> clazz = Class.forName(clazzName);
            if (args == null || args.length == 0) {
                return clazz.getConstructor().newInstance();
            } else {
                Class<?>[] classes = new Class[args.length];
                for (int index = 0; index < args.length; index++) {
                    // Constructor lookup uses the exact runtime classes of the arguments, so a
                    // public constructor declared with a primitive or supertype parameter is not
                    // found. A null argument throws NullPointerException, which none of the catch
                    // blocks handle.
                    classes[index] = args[index].getClass();
                }
                Constructor<?> c = clazz.getConstructor(classes);
                return c.newInstance(args);
            }
        } catch (ClassNotFoundException e) {
            Logger.error(clazzName + " not founded");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            Logger.error(e);
            Logger.error(clazzName);
        } catch (IllegalAccessException e) {
            Logger.error(e);
        } catch (InstantiationException e) {
            Logger.error(e);
        } catch (InvocationTargetException e) {
            Logger.error(e);
        }
        return null;
    }

}
