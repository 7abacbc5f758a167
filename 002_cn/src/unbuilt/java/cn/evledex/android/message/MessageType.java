/*
 * Lets enums serve as message types through ordinal(). Two sentinel types use the integer
 * extremes.
 */
package cn.evledex.android.message;

public interface MessageType {

	/**
	 * Represents no message type
	 */
	public static final MessageType NONE = new MessageType() {

		@Override
		public int ordinal() {
			// Enum ordinals are never negative, so this sentinel cannot equal any enum type.
			return Integer.MIN_VALUE;
		}
	};

	public static final MessageType DESTROY_MESSAGE_PUMP = new MessageType() {

		@Override
		public int ordinal() {
			return Integer.MAX_VALUE;
		}
	};

	public int ordinal();
}
