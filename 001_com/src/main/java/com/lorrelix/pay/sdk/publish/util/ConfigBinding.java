/*
 * Runtime-retained field marker read by ConfigInjector: key names the entry, while required and
 * defaultValue govern missing values.
 */
package com.lorrelix.pay.sdk.publish.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 作为 AppSdkConfig.configs 字段注入到类成员属性的标记，用于对类成员进行明确的配置项注入
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ConfigBinding {
    String key();

    boolean required() default true;

    String defaultValue() default "";
}
