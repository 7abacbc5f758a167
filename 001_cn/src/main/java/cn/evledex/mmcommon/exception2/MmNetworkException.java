package cn.evledex.mmcommon.exception2;

/**
 * <p>
 * Description:
 * 网络异常
 * </p>
 */

public class MmNetworkException extends MmException {

	public MmNetworkException(final String message) {
		super(message);
	}
}
