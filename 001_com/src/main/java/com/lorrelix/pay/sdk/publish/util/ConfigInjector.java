/*
 * Copies string values from AppSdkConfig.configs into the target's @ConfigBinding fields,
 * converting each to the field's boxed type.
 */
package com.lorrelix.pay.sdk.publish.util;

import com.lorrelix.pay.sdk.library.utils.Logger;
import com.lorrelix.pay.sdk.publish.api.model.AppSdkConfig;

import java.lang.reflect.Field;

public class ConfigInjector {
    /**
     * 通过 @ConfigBinding 配置将对应的属性值注入到类中
     * 只支持基本对象类型的属性注入：String, Long, Integer, Double, Boolean
     *
     * @param target 被注入的目标对象
     * @param sdkConfig 注入数据源
     */
    public static boolean inject(Object target, AppSdkConfig sdkConfig) {
        // getDeclaredFields covers only fields declared on the target's own class, not inherited
        // ones.
        Field[] fields = target.getClass().getDeclaredFields();
        for (Field field : fields) {
            ConfigBinding config = field.getAnnotation(ConfigBinding.class);
            if (config == null) {
                continue;
            }
            String key = config.key();
            // A null sdkConfig makes every key count as missing.
            String value = sdkConfig == null ? null : sdkConfig.configs.get(key);
            if (value == null) {
                if (config.required()) {
                    Logger.error("required config %s is missing", key);
                    // Stops at the first missing required key, so fields handled earlier keep
                    // their injected values.
                    return false;
                }
                value = config.defaultValue();
            }
            field.setAccessible(true);
            try {
                Class type = field.getType();
                Logger.debug(".%s <- [%s]%s", field.getName(), config.key(), value);
                if (Boolean.class.equals(type)) {
                    // Any value other than "true" in any case, including the empty default,
                    // becomes false.
                    field.set(target, "true".equalsIgnoreCase(value));
                }else if (Integer.class.equals(type)) {
                    // A bad number, such as the empty default, throws NumberFormatException; it is
                    // an IllegalArgumentException caught below, so the field stays unchanged.
                    field.set(target, Integer.parseInt(value));
                } else if (Long.class.equals(type)) {
                    field.set(target, Long.parseLong(value));
                } else if (Double.class.equals(type)) {
                    field.set(target, Double.parseDouble(value));
                } else if (String.class.equals(type)) {
                    field.set(target, value);
                } else {
                    // Primitive fields such as int end up here because only boxed classes are
                    // compared.
                    Logger.error("unexcepted field %s type %s", field.getName(), type.getSimpleName());
                }
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        // Conversion failures still yield true; only a missing required key returns false.
        return true;
    }
}
