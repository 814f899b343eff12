/*
 * Unchecked exception whose message MainFilter returns as a JSON error when a handler throws it.
 */
package top.appx.espring.ex;

/**
 * 自定义错误信息，实质为RuntimeException类型
 */
public class ESpringException extends RuntimeException {
	public ESpringException(String msg) {
		super(msg);
	}

	public ESpringException(Exception ex){
        super(ex);
    }
}
