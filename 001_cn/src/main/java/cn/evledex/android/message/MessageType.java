/*
 * Identifies message types by an ordinal; the two predefined constants take the extreme values
 * Integer.MIN_VALUE and Integer.MAX_VALUE.
 */
package cn.evledex.android.message;

/**
 * 用于标示<code>Message</code>的实现类
 *
 */
public interface MessageType {
	/**
	 * 枚举的序数值
	 */
	public int ordinal();
	
	public MessageType NONE = new MessageType() {
		
		@Override
		public int ordinal() {
			return Integer.MIN_VALUE;
		}
	};
	
	/**
	 * 系统预定义的消息，用于终止消息引擎
	 */
	public MessageType DESTROY_MESSAGE_PUMP = new MessageType() {
		
		@Override
		public int ordinal() {
			return Integer.MAX_VALUE;
		}
	};
}
