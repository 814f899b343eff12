/*
 * Class-level marker, retained at runtime so reflection can find it on types, and listed in
 * generated Javadoc through @Documented.
 */
package top.appx.espring.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 资源注册注解 - 放在业务层的实现类上，配合@Autowired使用，用于标注此处是一个将要注入的类，同时可以标注此类的名称
 * 业务层类文件：espring会进行智能判断 如果此类下面有一个接口并且此类的名称形式为“XXXImpl”
 * 格式，则会自动将其注册到sourceCache中去
 * 如果只有一个类，则自动向上查找形式“XXXDao”的接口，将这个对象注册到sourceCache中去
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface Source {
    /**
     * Optional name, left as an empty string when none is given.
     */
    String value() default "";
}
