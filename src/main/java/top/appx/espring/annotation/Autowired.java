/*
 * Field marker kept at runtime for reflective lookup; its optional value defaults to an empty
 * string.
 */
package top.appx.espring.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 自动注入注解 - 配合@Source使用，在属性上标注，在自动注入类之后，在类中会自动注入已经注册的类
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Autowired {

	String value() default "";

}
