/*
 * Runtime-retained marker whose string value must be given wherever it is applied.
 */
package top.appx.espring.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 服务线程定义 - 配合@Source使用，标注于实现了Runnable的线程类上
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ServerThread {

    String value();

}
