/*
 * Starts a LoginTask when the initialization dialog is dismissed, but only once InitializationTask
 * has set initDone, so a cancelled initialization never logs in.
 */
package cn.evledex.mmassistantphone.ui;

import android.content.DialogInterface;

class InitDismissListener implements DialogInterface.OnDismissListener {

	final InitializationTask initTask;
	
	InitDismissListener(InitializationTask task) {
		initTask = task;
	}
			
	@Override
	public void onDismiss(DialogInterface dialog) {
		if (initTask.initDone) {
			new LoginTask(initTask.activity).execute();
		}
	}

}
