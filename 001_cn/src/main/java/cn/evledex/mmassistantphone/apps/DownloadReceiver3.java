/*
 * Reloads CompleteFragment's adapter with deduplicated records when a DownloadReceiver broadcast
 * carries type 1. Other types, and a missing type read as -1, are ignored.
 */
package cn.evledex.mmassistantphone.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DownloadReceiver3 extends BroadcastReceiver {
	final CompleteFragment fragment;

	public DownloadReceiver3(CompleteFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null && intent.getAction().equals("cn.evledex.mmassistantphone.DownloadReceiver")) {
			int type = intent.getIntExtra("type", -1);
			switch (type) {
			case 1:
				fragment.adapter.setData(fragment.getDistinctRecords());
				break;
			}
		}
	}
}
