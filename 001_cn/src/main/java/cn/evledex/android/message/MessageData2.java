/*
 * Mutable holder that pairs two values of independent generic types in public fields.
 */
package cn.evledex.android.message;

/**   
 *    用于处理参数时存储两个值
 */
public class MessageData2<T1, T2> {
	public T1 o1;
	public T2 o2;
	
	public MessageData2() {
		
	}
	
	public MessageData2(T1 o1, T2 o2) {
		this.o1 = o1;
		this.o2 = o2;
	}
}
