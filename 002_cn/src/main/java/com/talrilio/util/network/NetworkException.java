package com.talrilio.util.network;

/**
 * An HTTP request that could not be made or answered.
 */
public class NetworkException extends Exception {

	private static final long serialVersionUID = 1L;

	public NetworkException(String message) {
		super(message);
	}
}
