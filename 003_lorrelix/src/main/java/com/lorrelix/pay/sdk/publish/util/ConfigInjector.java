/*
 * Fills an object's fields from an AppSdkConfig key-value map, driven by the ConfigValue
 * annotation on each field. For each annotated field it looks up the key, then either applies the
 * default or fails on a missing required key. It then converts the string to the field's boxed
 * type and sets it by reflection. Returning false at the first missing required key leaves the
 * fields handled before it already set.
 */
package com.lorrelix.pay.sdk.publish.util;

import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.publish.api.model.AppSdkConfig;

import java.lang.reflect.Field;

public class ConfigInjector {

    public static boolean injectConfigs(Object object, AppSdkConfig appSdkConfig) {
        // Only fields declared on the object's own class are scanned, not inherited ones.
        Field[] fields = object.getClass().getDeclaredFields();
        ConfigValue configValue;
        // 依次检测该类中的各个成员变量是否需要配置信息
        for (Field field : fields) {
            configValue = field.getAnnotation(ConfigValue.class);
            if (configValue != null) {
                // 有声明configValue才继续进一步处理
                String key = configValue.key();
                String value = null;
                if (appSdkConfig != null) {
                    // A null config makes every key missing, so required keys fail and the others
                    // get their defaults.
                    value = appSdkConfig.configs.get(key);
                }
                if (value == null) {
                    if (configValue.required()) {
                        Logger.error("required config %s is missing", key);
                        return false;
                    }
                    value = configValue.defaultValue();
                }
                // 根据成员变量所声明的类型自动注入对应的数据
                field.setAccessible(true);
                try {
                    Class<?> classOf = field.getType();
                    // 根据类型转换，字段是包装类型，因此以装箱后的值赋值
                    if (Boolean.class.equals(classOf)) {
                        // Any value other than "true" in any letter case becomes false, including
                        // "1" and "yes".
                        field.set(object, Boolean.valueOf("true".equalsIgnoreCase(value)));
                    } else if (Integer.class.equals(classOf)) {
                        // A non-numeric value, including the "" default, throws
                        // NumberFormatException. That is an IllegalArgumentException caught below,
                        // so the field keeps its prior value and the loop goes on.
                        field.set(object, Integer.valueOf(Integer.parseInt(value)));
                    } else if (Long.class.equals(classOf)) {
                        field.set(object, Long.valueOf(Long.parseLong(value)));
                    } else if (Double.class.equals(classOf)) {
                        field.set(object, Double.valueOf(Double.parseDouble(value)));
                    } else if (String.class.equals(classOf)) {
                        field.set(object, value);
                    } else {
                        // Primitive fields such as int also land here, because only the boxed
                        // classes are matched, so they are logged and left unset.
                        Logger.error("unexcepted field %s type %s", field.getName(), classOf.getSimpleName());
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }
}
