/*
 * Hashes a string with MD5 and returns the 16-byte digest as 32 uppercase hex characters.
 */
package cn.evledex.mmcommon.common;

import java.security.MessageDigest;

public abstract class Md5Utils {
	/**
	 * md5摘要
	 */
	public final static String md5Hex(String message) {
		char hexDigits[] = { '0', '1', '2', '3', '4',//16进制输出字符
				'5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
		try {
			// Uses the platform default charset, so the same text can hash differently under
			// different charsets.
			byte[] btInput = message.getBytes();
			java.security.MessageDigest mdInst = MessageDigest
					.getInstance("MD5");
			mdInst.update(btInput);
			byte[] md = mdInst.digest();
			int j = md.length;
			char str[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				// Each byte becomes two digits, high nibble first. Null is returned if any step
				// throws, including for a null message.
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
