/*
 * Runtime marker MainFilter requires on controller classes; its values are exact request paths.
 */
package top.appx.espring.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 控制层定义注解 - 放在controller层的类上面标注
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Controller {
    String[] value() default {};
}
