/*
 * Kept at runtime so the parameter can be read by reflection; value has no default and must be
 * given, and required defaults to false (a missing required id yields an error message).
 */
package top.appx.espring.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 请求参数注解 - 放在控制层方法的参数上，标注此参数对应的请求参数名称，以及是否必须提供
 */
@Target(ElementType.PARAMETER)
@Retention(RetentionPolicy.RUNTIME)
public @interface RequestParam {

    String value();

    boolean required() default false;
}
