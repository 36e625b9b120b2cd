/*
 * Read at runtime by BaseRequest's constructor; @Inherited lets a subclass of an annotated request
 * use its parent's values.
 */
package com.fenvilin.letalk.request;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RequestConfig {

    /**
     * An id left unset is stored as -1 in the bundle.
     */
    int serviceId() default -1;

    int cmdId() default  -1;

    boolean timeOutSupport() default false;

    int timeOut() default 16000;

    boolean retry() default false;

}
