package com.c.a;

import android.app.Activity;

/**
 * Stand-in for the analytics agent that BaseActivity calls on pause (a) and resume (b). It
 * records nothing.
 */
public class a_2 {

	public static void a(Activity activity) {
	}

	public static void b(Activity activity) {
	}
}
