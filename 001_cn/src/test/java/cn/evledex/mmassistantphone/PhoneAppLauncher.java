package cn.evledex.mmassistantphone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendForTests;
import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the phone app in Robolectric (not a test; run it by name): the stand-in back-end first,
 * the proxy setting pointing the app's back-end URLs at it, then the Application from the manifest
 * and the launcher activity; prints what the screen shows.
 * mvn test-compile surefire:test@default-test -Dtest=PhoneAppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneAppLauncher {

	@Test
	public void launch() throws Exception {
		BackendServer server = BackendForTests.start();
		try {
			Application app = RuntimeEnvironment.getApplication();
			Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
			Class<? extends Activity> start = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(start, launch).setup().get();
			for (int i = 0; i < 100; i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			System.out.println("== " + app.getClass().getName() + " / " + start.getName());
			print(activity.getWindow().getDecorView(), "");
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog != null && dialog.isShowing()) {
				System.out.println("== dialog");
				print(dialog.getWindow().getDecorView(), "");
			}
		} finally {
			BackendForTests.stop(server);
		}
	}

	public static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String shown = text.getText().length() == 0 && view instanceof EditText ? "(" + text.getHint() + ")" : text.getText().toString();
			System.out.println(indent + view.getClass().getSimpleName() + ": " + shown);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
