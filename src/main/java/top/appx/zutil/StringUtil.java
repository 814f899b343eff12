/*
 * A single null-safe emptiness check, used for annotation names; a string of spaces counts as
 * non-empty.
 */
package top.appx.zutil;

/**
 * 字符串工具类
 */
public class StringUtil {

    /**
     * 字符串为null或者为空串时返回true
     */
    public static boolean isNullOrEmpaty(String str) {
        return str == null || str.isEmpty();
    }
}
