/*
 * Shows the String carried in a what-0 message as a short toast, using the service as context;
 * other message codes are ignored.
 */
package cn.evledex.mmassistantphone.service;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class ServiceToastHandler extends Handler {

	final PickAppInfoService service;

	ServiceToastHandler(PickAppInfoService pickAppInfoService) {
		service = pickAppInfoService;
	}

	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			Toast.makeText(this.service, (String) msg.obj, Toast.LENGTH_SHORT).show();
		}
	}
}
