/*
 * Fills an object's fields from the key-value map in an AppSdkConfig, using ConfigKey annotations
 * and reflection. Each annotated field declared directly on the object's class is looked up by its
 * key. An optional field falls back to its default, and the value is converted to the field's
 * boxed type before being set.
 */
package com.lorrelix.pay.sdk.publish.util;

import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.publish.api.model.AppSdkConfig;

import java.lang.reflect.Field;

public class ConfigInjector {
    public static boolean injectConfigs(Object obj, AppSdkConfig config) {

        Class<?> clazz = obj.getClass();
        ConfigKey configKey;
        // getDeclaredFields skips inherited fields, so only the object's own class is scanned.
        Field[] fields = clazz.getDeclaredFields();
        Class fieldClass;

        for (Field f : fields) {
            configKey = f.getAnnotation(ConfigKey.class);
            if (configKey == null) continue;

            String key = configKey.key();
            // A null config makes every value missing.
            String value = config == null ? null : config.configs.get(key);

            if (value == null) {

                if (configKey.required()) {
                    Logger.error("required config %s is missing", key);
                    // Stops at the first missing required key. Fields set earlier in the loop keep
                    // their new values.
                    return false;
                }

                value = configKey.defaultValue();
            }

            f.setAccessible(true);

            try {
                fieldClass = f.getType();
                Logger.debug(".%s <- [%s]%s", f.getName(), configKey.key(), value);
                // boxed field types need set(), the primitive setters reject them
                if (Boolean.class.equals(fieldClass)) {
                    // Any value other than "true", ignoring case, sets false.
                    f.set(obj, "true".equalsIgnoreCase(value));
                } else if (Integer.class.equals(fieldClass)) {
                    // A non-numeric value, including an empty default, throws
                    // NumberFormatException. That is an IllegalArgumentException, so it is caught
                    // below and the field is left unchanged.
                    f.set(obj, Integer.parseInt(value));
                } else if (Long.class.equals(fieldClass)) {
                    f.set(obj, Long.parseLong(value));
                } else if (Double.class.equals(fieldClass)) {
                    f.set(obj, Double.parseDouble(value));
                } else if (String.class.equals(fieldClass)) {
                    f.set(obj, value);
                } else {
                    // Fields of any other type are logged and skipped, and the method still
                    // returns true.
                    Logger.error("unexcepted field %s type %s", f.getName(), fieldClass.getSimpleName());
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

        return true;
    }
}
