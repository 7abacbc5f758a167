package cn.evledex.mmassistantpicker.service;

import static cn.evledex.mmassistantpicker.PickerTestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.BatteryManager;

import cn.evledex.android.MMApplication;
import cn.evledex.android.message.Message;
import cn.evledex.android.message.MessageCallback;
import cn.evledex.android.session.FileTransferClient;
import cn.evledex.android.session.SessionMessageType;
import cn.evledex.android.session.TransferInfo;
import cn.evledex.mmassistantpicker.PickerTestSupport;
import cn.evledex.mmcommon.model.DeviceInfo;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** The phone on USB (through adb forward) reaches the watcher on 31112 and gets device_info.txt. */
@RunWith(RobolectricTestRunner.class)
public class WatcherServiceTest {

	@Test
	public void phoneOnUsbReceivesTheDeviceInfo() throws Exception {
		PickerTestSupport.sdCardWithSpace();
		// started by the phone: adb shell am startservice -n cn.evledex.mmassistantpicker/.service.WatcherService
		WatcherService watcher = Robolectric.buildService(WatcherService.class).create().get();
		watcher.onStartCommand(new Intent(), 0, 1);
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100)
				.putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));

		final String[] received = new String[1];
		MessageCallback phone = new MessageCallback() {
			@Override
			public void onReceivedMessage(Message message) {
				TransferInfo info = (TransferInfo) message.data;
				if (info.getText() != null && info.getText().length() > 0) {
					received[0] = info.getText();
				}
			}
		};
		MMApplication.registerMessage(SessionMessageType.FILE_RECEIVED, phone);
		try {
			// the phone's side: new FileTransferClient("127.0.0.1", <forwarded port>, null), retried
			waitFor("device info", new Callable<Boolean>() {
				public Boolean call() throws Exception {
					if (received[0] == null) {
						try {
							new FileTransferClient("127.0.0.1", 31112, null).start();
						} catch (Exception notYetListening) {
						}
					}
					return received[0] != null;
				}
			});
		} finally {
			MMApplication.unregisterMessage(phone);
			watcher.onDestroy();
		}
		DeviceInfo info = new Gson().fromJson(received[0], DeviceInfo.class);
		assertEquals("80", info.getBattery_low());
		assertEquals("正在充电", info.getBattery_state());
	}
}
