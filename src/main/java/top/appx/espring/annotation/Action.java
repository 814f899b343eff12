/*
 * Marks a controller method that MainFilter selects when its value equals the request's action
 * parameter.
 */
package top.appx.espring.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 动作注解 - 配合@Controller使用，标记此处的方法需要映射的动作
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Action {
    String value();
}
