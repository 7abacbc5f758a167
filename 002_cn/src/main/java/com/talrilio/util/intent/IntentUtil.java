package com.talrilio.util.intent;

import android.app.Activity;
import android.os.Bundle;

import com.talrilio.util.activity.ActivityUtils;

public class IntentUtil {

	/**
	 * Starts target with the extras (may be null) and finishes the current activity.
	 */
	public static void gotoActivityAndFinish(Activity activity, Class<?> target, Bundle extras) {
		ActivityUtils.startActivity(activity, target, extras);
		activity.finish();
	}
}
