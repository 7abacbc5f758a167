/*
 * Checked exception signalling that no response arrived in time.
 */
package cn.evledex.mmassistantpicker.service;

/**
 * 请求超时异常。
 */
public class RequestTimeOutException extends Exception {

	public RequestTimeOutException(long timeout) {
		// Integer division drops the remainder: 2500 ms gives "2s", and -1 gives "0s".
		super(timeout / 1000 + "s");
	}

	public RequestTimeOutException(String string) {
		super(string);
	}

}
