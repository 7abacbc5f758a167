/*
 * Shows msg.obj as short toast text on this handler's looper thread when msg.what is 0; other
 * codes are ignored.
 */
package cn.evledex.mmassistantphone.service;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * 消息提示Handler
 * 
 */
class ToastHandler extends Handler {
	final APHostService host;

	ToastHandler(APHostService host) {
		super();
		this.host = host;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {

		case 0:
			Toast.makeText(host, (String) msg.obj, Toast.LENGTH_SHORT).show();
			break;

		}
	}

}
