package com.lorrelix.pay.sdk.library.utils;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * SDK 的本地存储: 键值写在应用私有目录下的 XML 文件里 (SaxUtils), 列表与对象以 JSON 字符串保存.
 */
public class SharedPreferencesUtil {
    private static final String FILE_NAME = "badam_sdk_prefs.xml";
    private static SharedPreferencesUtil instance;
    private static SaxUtils saxUtils;
    private static String filePath;
    private static final Gson gson = new Gson();

    public static synchronized SharedPreferencesUtil getInstance(Context context) {
        if (instance == null) {
            instance = new SharedPreferencesUtil();
        }
        if (context != null) {
            String path = new File(context.getFilesDir(), FILE_NAME).getAbsolutePath();
            if (!path.equals(filePath)) {
                filePath = path;
                saxUtils = new SaxUtils(path);
            }
        }
        return instance;
    }

    public static synchronized Object getData(String key, Object defValue) {
        if (saxUtils == null) {
            return defValue;
        }
        if (defValue instanceof Integer) {
            return saxUtils.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Boolean) {
            return saxUtils.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Long) {
            return saxUtils.getLong(key, (Long) defValue);
        } else if (defValue instanceof Float) {
            return saxUtils.getFloat(key, (Float) defValue);
        } else if (defValue instanceof Double) {
            return saxUtils.getDouble(key, (Double) defValue);
        }
        return saxUtils.getString(key, defValue == null ? null : String.valueOf(defValue));
    }

    public static synchronized void putData(String key, Object value) {
        if (saxUtils == null) {
            return;
        }
        SaxUtils.SaxEditor editor = saxUtils.getEditor();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Double) {
            editor.putDouble(key, (Double) value);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else {
            editor.putString(key, gson.toJson(value));
        }
        editor.apply();
    }

    public static synchronized <T> List<T> getListData(String key, Class<T> cls) {
        List<T> list = new ArrayList<>();
        String json = saxUtils == null ? null : saxUtils.getString(key, null);
        if (json == null || "null".equals(json)) {
            return list;
        }
        List<T> stored = gson.fromJson(json, TypeToken.getParameterized(List.class, cls).getType());
        if (stored != null) {
            list.addAll(stored);
        }
        return list;
    }

    public static <T> void putListData(String key, List<T> list) {
        putData(key, gson.toJson(list));
    }

    public static synchronized <T> T getObject(String key, Class<T> cls) {
        String json = saxUtils == null ? null : saxUtils.getString(key, null);
        if (json == null || "null".equals(json)) {
            return null;
        }
        if (cls == String.class) {
            return cls.cast(json);
        }
        return gson.fromJson(json, cls);
    }

    public static synchronized void delete(String key, SaxUtils.SaxType type) {
        if (saxUtils == null) {
            return;
        }
        SaxUtils.SaxEditor editor = saxUtils.getEditor();
        editor.remove(key, type);
        editor.apply();
    }
}
