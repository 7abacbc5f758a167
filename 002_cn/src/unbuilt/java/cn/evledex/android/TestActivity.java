/*
 * Activity that exercises the message pump. It subscribes itself to types a and c, a background
 * thread broadcasts a, b and c one second apart, and each delivered message's data is shown as a
 * toast. It unsubscribes in onDestroy.
 */
package cn.evledex.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import cn.evledex.android.message.Message;
import cn.evledex.android.message.MessageCallback;
import cn.evledex.android.message.MessageType;

public class TestActivity extends Activity implements MessageCallback {

	public static final String TAG = "TestActivity";

	@Override
	public void onReceivedMessage(Message message) {
		Toast.makeText(this, message.data.toString(), Toast.LENGTH_SHORT)
				.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test);
		MMApplication.registerMessage(ExtendMessageType.a, this);
		// Type b is not registered, so this activity subscribes only to a and c.
		MMApplication.registerMessage(ExtendMessageType.c, this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Sleeping happens on a separate thread so the UI thread is never blocked for the three
		// seconds.
		Runnable task = new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(1000);
					MMApplication.broadcastMessage(ExtendMessageType.a,
							"消息a");
					Thread.sleep(1000);
					MMApplication.broadcastMessage(ExtendMessageType.b,
							"消息b");
					Thread.sleep(1000);
					MMApplication.broadcastMessage(ExtendMessageType.c,
							"消息c");
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		};
		new Thread(task).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MMApplication.unregisterMessage(this);
	}

	/**
	 * Enum constants satisfy MessageType because every enum already provides ordinal().
	 */
	private enum ExtendMessageType implements MessageType {
		a, b, c
	}
}
