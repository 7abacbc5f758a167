/*
 * Converts between ints and 4-byte big-endian arrays and joins byte arrays; PacketCodec uses these
 * to frame packets.
 */
package cn.evledex.mmcommon.common;

public class ByteUtils2 {
	/**
	 * Reads 4 bytes starting at off as big-endian, e.g. {0,0,1,2} gives 258. Masking each byte
	 * with 0xFF stops sign extension of negative bytes.
	 */
	public static int readInt(byte[] b, int off) {
		int value = 0;
		for (int i = 0; i < 4; i++) {
			int shift = (4 - 1 - i) * 8;
			value |= (b[i + off] & 0x000000FF) << shift;
		}
		return value;
	}

	public static byte[] intToBytes(int num) {
		byte[] bytes = new byte[4];
		bytes[0] = (byte) (0xff & (num >> 24));
		bytes[1] = (byte) (0xff & (num >> 16));
		bytes[2] = (byte) (0xff & (num >> 8));
		bytes[3] = (byte) (0xff & num);
		return bytes;
	}

	/**
	 * Sums the lengths first, then copies each array in argument order; every argument must be
	 * non-null.
	 */
	public static byte[] concat(byte[]... bytes) {
		int len = bytes.length;
		int length = 0;
		for (byte[] b : bytes) {
			length += b.length;
		}
		byte[] buf = new byte[length];
		int offset = 0;
		for (int i = 0; i < len; i++) {
			System.arraycopy(bytes[i], 0, buf, offset, bytes[i].length);
			offset += bytes[i].length;
		}
		return buf;
	}
}
