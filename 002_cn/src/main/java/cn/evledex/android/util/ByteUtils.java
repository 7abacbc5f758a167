package cn.evledex.android.util;

/**
 * 字节工具：整数按大端序（网络字节序）读写
 */
public class ByteUtils {

	public static byte[] combine(byte[] first, byte[] second) {
		byte[] result = new byte[first.length + second.length];
		System.arraycopy(first, 0, result, 0, first.length);
		System.arraycopy(second, 0, result, first.length, second.length);
		return result;
	}

	public static int readInt(byte[] data, int offset) {
		return (int) readNumber(data, offset, 4);
	}

	public static long readLong(byte[] data, int offset) {
		return readNumber(data, offset, 8);
	}

	public static byte[] int2Bytes(int value) {
		return toBytes(value, 4);
	}

	public static byte[] long2Bytes(long value) {
		return toBytes(value, 8);
	}

	private static long readNumber(byte[] data, int offset, int size) {
		long value = 0;
		for (int i = 0; i < size; i++) {
			value = (value << 8) | (data[offset + i] & 0xff);
		}
		return value;
	}

	private static byte[] toBytes(long value, int size) {
		byte[] result = new byte[size];
		for (int i = size - 1; i >= 0; i--) {
			result[i] = (byte) value;
			value >>= 8;
		}
		return result;
	}
}
