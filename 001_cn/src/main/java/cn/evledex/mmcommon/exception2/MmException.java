package cn.evledex.mmcommon.exception2;

/**
 * <p>
 * Description:
 * 自定义异常类
 * </p>
 */

public class MmException extends Exception {

	public MmException(final String message) {
		super(message);
	}
}
