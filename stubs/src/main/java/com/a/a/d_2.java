/*
 * Stand-in for the short-named checked exception com.a.a.d_2 that e_2.a(String, Object) throws
 * (used by mmcommon.request.ServiceRequest).
 */
package com.a.a;

public class d_2 extends Exception {

	private static final long serialVersionUID = 1L;

	public d_2(String message) {
		super(message);
	}
}
