/*
 * Runtime-retained marker for methods that carries one string value; runtime retention lets the
 * tag be read through reflection while the program runs.
 */
package com.meltavel.base.lekesocket.annotation;

import android.support.annotation.NonNull;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Action {
    @NonNull String value() default "";
}
