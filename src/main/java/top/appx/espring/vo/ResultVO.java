/*
 * Instances are fixed once built by one of the two factories; success() leaves msg null, which the
 * serialized output omits, giving {"success":true}.
 */
package top.appx.espring.vo;

/**
 * 返回结果 - 控制层方法无返回值或出错时，以JSON格式输出给客户端
 */
public class ResultVO {
    private boolean success;
    private String msg;

    private ResultVO(boolean success, String msg) {
        this.success = success;
        this.msg = msg;
    }

    public static ResultVO success() {
        return new ResultVO(true, null);
    }

    public static ResultVO error(String msg) {
        return new ResultVO(false, msg);
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMsg() {
        return msg;
    }
}
