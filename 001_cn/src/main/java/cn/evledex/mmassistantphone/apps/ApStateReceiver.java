/*
 * Moves the fragment's hotspot setup along as broadcasts arrive: hotspot on, IP acquired, server
 * started, then the invite screen; a failed start dismisses the dialog and a failed IP lookup
 * retries. It writes the fragment's shared fields apIp, apSsid, serverRunning and
 * restoreMobileData. It also drives the fragment's progress dialog, which must already exist.
 */
package cn.evledex.mmassistantphone.apps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import cn.evledex.mmassistantphone.service.APHostService;
import com.talrilio.util.network.NetworkUtils2;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 接收AP状态广播
 */
class ApStateReceiver extends BroadcastReceiver {
	final ApConnectionFragment fragment;

	ApStateReceiver(ApConnectionFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("cn.evledex.mmassistantphone.AP_START_SUCCESS")) { // AP开启成功
			fragment.progressDialog.setMessage("正在获取热点IP地址,请稍候...");
		} else if (action.equals("cn.evledex.mmassistantphone.AP_START_FAIL")) { // AP开启失败
			Toast.makeText(context, "热点开启失败", Toast.LENGTH_SHORT).show();
			fragment.progressDialog.dismiss();
		} else if (action.equals("cn.evledex.mmassistantphone.AP_IP_SUCCESS")) { // AP获取到IP地址
			fragment.progressDialog.setMessage("正在开服务器，请稍候...");
			fragment.apIp = intent.getStringExtra("ip");
			fragment.apSsid = intent.getStringExtra("SSID");
			// Starting the server leads to the start_success broadcast handled below, which
			// finishes the sequence.
			fragment.server.start();
		} else if (action.equals("cn.evledex.mmassistantphone.AP_IP_FAIL")) { // AP获取IP地址失败
			// Stops the service, schedules a retry at 5000 ms and cancels the timer at 5001 ms. A
			// Timer runs its tasks in order on one thread, so the retry runs first and the thread
			// ends after it.
			Intent hostService = new Intent(context, APHostService.class);
			context.stopService(hostService);
			final Timer timer = new Timer();
			timer.schedule(new ApRetryTask(this), 5000L);
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					timer.cancel();
				}
			}, 5001L);
		} else if (action.equals("org.mortbay.ijetty.start_success")) { // 服务器开启成功
			fragment.progressDialog.dismiss();
			try {
				// Mobile data is switched off only if it was on, and the flag tells stopAp to
				// restore it later. If the toggle throws, the user is told to switch it off by
				// hand and the flag is left unchanged.
				if (NetworkUtils2.isMobileDataEnabled(context)) {
					NetworkUtils2.setMobileDataEnabled(context, false);
					Toast.makeText(context, "您的数据网络已关闭,如果需要请手动开启！", Toast.LENGTH_SHORT).show();
					fragment.restoreMobileData = true;
				}
			} catch (Exception e) {
				Toast.makeText(context, "数据网络关闭失败，建议手动关闭", Toast.LENGTH_SHORT).show();
				e.printStackTrace();
			}
			fragment.switchState(3);
			fragment.serverRunning = true;

		} else if (action.equals("org.mortbay.ijetty.stop_success")) {// 服务器关闭成功
			fragment.progressDialog.dismiss();
			fragment.switchState(1);
			fragment.serverRunning = false;
		} else if (action.equals("cn.evledex.mmassistantphone.CONNECTING_DEVICES_CHANGE")) {
			fragment.getActivity().runOnUiThread(new RefreshDevicesRunnable(this));
		}
	}
}
