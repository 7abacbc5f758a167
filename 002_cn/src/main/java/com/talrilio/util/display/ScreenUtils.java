package com.talrilio.util.display;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * The screen size in pixels, read once at start.
 */
public class ScreenUtils {

	public static int screenWidth;
	public static int screenHeight;

	public static void init(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
	}
}
