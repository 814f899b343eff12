package top.appx.espring.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 请求映射注解 - 放在控制层的方法上面，用于标注此方法具体对应的http路由映射 如果在类文件上面也设置有RequestMapping，则会自动以前缀的方式来思考
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface RequestMapping {

    /**
     * Joined to the class-level value by plain concatenation, so "/user" plus "/list" matches
     * "/user/list.do".
     */
    String value() default "";

    /**
     * 参数名 - 查找的参数条件 ，填写格式为参数名=参数值 ，例如：request=user ,代表的含义是---
     * 参数request如果为user时，才执行此方法
     */
    String params() default "";
}
