package cn.evledex.android.message;

/**
 * 消息：类型和所带的数据
 *
 */
public class Message {
	public MessageType type;
	public Object data;
	
	public Message(MessageType type, Object data) {
		this.type = type;
		this.data = data;
	}
}
