/*
 * Annotation for parameters, kept at runtime so reflection can read its value and its encoding
 * name, which is "binary" unless set.
 */
package com.dratalin;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER})
public @interface EncodedParameter {
    String encoding() default "binary";

    String value() default "";
}
