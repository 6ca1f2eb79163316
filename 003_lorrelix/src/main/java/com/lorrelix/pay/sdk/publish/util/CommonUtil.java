/*
 * Small helpers: MD5 hex digests, an inclusive random int, a null-or-empty list test, creating an
 * object by class name through a public constructor, and reading the app name from its label
 * resource. reflex and getAppName log their failures and return null instead of throwing.
 */
package com.lorrelix.pay.sdk.publish.util;

import android.content.Context;
import android.text.TextUtils;

import com.lorrelix.pay.sdk.library.utils.Logger;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Random;

public class CommonUtil {

    /**
     * Pairs constructor parameter types with their matching argument values.
     */
    public static class ReflexArgs {
        Class[] parameterTypes;
        Object[] arguments;
    }

    /**
     * 生成MD5
     */
    public static String md5(String raw) {
        byte[] hash = null;
        try {
            // A null raw throws NullPointerException here. Both checked exceptions are rethrown
            // unchecked, since every Java platform must provide MD5 and UTF-8.
            hash = MessageDigest.getInstance("MD5").digest(raw.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }

        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // Bytes below 0x10 get a leading zero so each byte yields two digits, e.g. 0x0A gives
            // "0a". The result is always 32 lowercase hex characters.
            if ((b & 0xFF) < 0x10) hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }

    /**
     * Both bounds are inclusive: random(3, 5) calls nextInt(3) and adds 3, giving 3, 4 or 5, and
     * random(4, 4) always gives 4. If max is below min the bound is not positive, and nextInt
     * throws IllegalArgumentException.
     */
    public static int random(int min, int max) {
        Random random = new Random();
        return random.nextInt(max - min + 1) + min;
    }

    public static boolean isEmpty(List list) {
        return null == list || list.isEmpty();
    }

    /**
     * 通过构造函数反射
     *
     * @param className 类名
     * @param args      构造函数参数
     * @return 若成功则返回类实例，否则返回null
     */
    public static Object reflex(String className, Object... args) {
        if (TextUtils.isEmpty(className)) {
            return null;
        }
        try {
            Class c = Class.forName(className);
            // Null or empty args use the public no-argument constructor.
            if (null == args || args.length == 0) {
                return c.getConstructor().newInstance();
            }
            Class[] argsClass = new Class[args.length];
            for (int i = 0; i < args.length; ++i) {
                // Parameter types come from the arguments' runtime classes, so getConstructor
                // needs an exact match. An Integer argument does not match an int or Number
                // parameter. A null argument throws NullPointerException here, outside the caught
                // exceptions.
                argsClass[i] = args[i].getClass();
            }
            Constructor constructor = c.getConstructor(argsClass);
            return constructor.newInstance(args);

        } catch (ClassNotFoundException e) {
            // A missing class is logged at debug level, while the other failures are logged as
            // errors.
            Logger.debug(className + " not founded");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            Logger.error(e);
            Logger.error(className);
        } catch (IllegalAccessException e) {
            Logger.error(e);
        } catch (InstantiationException e) {
            Logger.error(e);
        } catch (InvocationTargetException e) {
            Logger.error(e);
        }
        return null;
    }

    /**
     * Resolves the label through its resource id. When the label has no string resource, labelRes
     * is 0 and getString throws; that is logged and null is returned.
     */
    public static String getAppName(Context context) {
        if (null == context) {
            return null;
        }
        try {
            return context.getString(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.labelRes);
        } catch (Exception e) {
            Logger.error(e);
        }
        return null;
    }
}
