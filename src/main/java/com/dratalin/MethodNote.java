/*
 * Declares a documented method annotation, kept at runtime so reflection can read it, with one
 * optional String value.
 */
package com.dratalin;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface MethodNote {

	String value() default "";
}
