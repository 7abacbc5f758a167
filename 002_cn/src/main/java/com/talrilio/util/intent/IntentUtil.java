package com.talrilio.util.intent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class IntentUtil {

	/**
	 * Starts target with the extras (may be null) and finishes the current activity.
	 */
	public static void gotoActivityAndFinish(Activity activity, Class<?> target, Bundle extras) {
		Intent intent = new Intent(activity, target);
		if (extras != null) {
			intent.putExtras(extras);
		}
		activity.startActivity(intent);
		activity.finish();
	}
}
