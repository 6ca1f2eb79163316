/*
 * Marks a field for ConfigInjector. Runtime retention keeps the annotation readable by reflection,
 * and fields are required unless marked otherwise.
 */
package com.lorrelix.pay.sdk.publish.util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ConfigKey {
    String key();

    boolean required() default true;

    String defaultValue() default "";
}
