package cn.evledex.mmcommon.exception2;

/**
 * <p>
 * Description:
 * 业务异常
 * </p>
 * 
 * @see Exception
 * @see Serializable
 */

public class MmBusinessException extends MmException {

	public MmBusinessException(final String message) {
		super(message);
	}
}
