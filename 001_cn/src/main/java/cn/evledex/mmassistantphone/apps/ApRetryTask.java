/*
 * Runs on a Timer thread five seconds after a failed IP lookup and posts a RestartApRunnable to
 * the UI thread, skipping it when the fragment has no activity.
 */
package cn.evledex.mmassistantphone.apps;

import java.util.TimerTask;

import android.app.Activity;

class ApRetryTask extends TimerTask {
	final ApStateReceiver receiver;

	ApRetryTask(ApStateReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void run() {
		Activity activity = receiver.fragment.getActivity();
		if (activity != null) {
			activity.runOnUiThread(new RestartApRunnable(this));
		}
	}
}
