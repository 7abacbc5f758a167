/*
 * Stand-in for the short-named list type com.a.a.b_2 that mmcommon.request.ServiceRequest takes
 * as its "param" (no twin in the project explains it): a list of values, written "[a, b]".
 */
package com.a.a;

import java.util.ArrayList;

public class b_2 extends ArrayList<Object> {

	private static final long serialVersionUID = 1L;
}
