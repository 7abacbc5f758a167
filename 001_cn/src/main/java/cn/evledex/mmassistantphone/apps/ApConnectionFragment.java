/*
 * Runs the hotspot-sharing screen. A click starts APHostService and shows a progress dialog, and
 * ApStateReceiver then moves the setup along on broadcasts: the hotspot turns on, its IP arrives,
 * the embedded IJettyServer starts, and the invite screen opens. The receiver writes this
 * fragment's package-private fields server, progressDialog, apIp, apSsid, serverRunning and
 * restoreMobileData. The order of calls matters: onCreate builds the server and redeploys its
 * webapp when needed, and onCreateView binds the views and registers the receiver. onResume picks
 * the panel from the server and hotspot state, and onDestroy tears everything down.
 */
package cn.evledex.mmassistantphone.apps;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.evledex.mmassistantphone.R;
import cn.evledex.mmassistantphone.service.APHostService;
import cn.evledex.mmassistantphone.ui.ApIniteActivity;
import cn.evledex.mmassistantphone.ui.ModifyAPNameActivity;
import cn.evledex.mmcommon.ap.WifiApManager;
import cn.evledex.mmcommon.ap.WifiApManager.WIFI_AP_STATE;
import com.talrilio.util.log.Logger;
import com.talrilio.util.network.NetworkUtils2;
import com.talrilio.util.storage.preference.ApNameStore;

import java.io.IOException;
import java.io.InputStream;

import org.mortbay.ijetty.util.IJettyServer;

public class ApConnectionFragment extends BaseAppFragment {
	/**
	 * Set in onCreateView and used by every method that starts services or activities, so those
	 * calls need the view to have been created first.
	 */
	private Activity activity;
	IJettyServer server;
	ProgressDialog progressDialog;
	/**
	 * ApStateReceiver sets this true on the server's start broadcast and false on its stop
	 * broadcast; onResume reads it to choose the panel.
	 */
	boolean serverRunning = false;
	/**
	 * Filled from the extras of the AP_IP_SUCCESS broadcast and read by switchState(3) to build
	 * the invite intent.
	 */
	String apIp = "";
	String apSsid = "";
	/**
	 * True only after ApStateReceiver switched mobile data off; stopAp then switches it back on
	 * and clears it.
	 */
	boolean restoreMobileData = false;

	private BroadcastReceiver stateReceiver = new ApStateReceiver(this);

	private RelativeLayout createApLayout;
	private LinearLayout apListLayout, apListEmptyLayout;
	ListView apList;
	private Button createApButton, stopServerButton, inviteButton;
	private TextView apNameView;
	private ApNameStore apNameStore;

	/**
	 * Also creates the non-cancelable progress dialog that onCreateApClick shows and
	 * ApStateReceiver updates and dismisses, so this must run before any click or broadcast.
	 */
	private void registerStateReceiver() {
		progressDialog = new ProgressDialog(activity);
		progressDialog.setCancelable(false);
		IntentFilter filter = new IntentFilter();
		filter.addAction("org.mortbay.ijetty.start_success");
		filter.addAction("org.mortbay.ijetty.stop_success");
		filter.addAction("cn.evledex.mmassistantphone.AP_START_SUCCESS");
		filter.addAction("cn.evledex.mmassistantphone.AP_START_FAIL");
		filter.addAction("cn.evledex.mmassistantphone.AP_IP_SUCCESS");
		filter.addAction("cn.evledex.mmassistantphone.AP_IP_FAIL");
		filter.addAction("cn.evledex.mmassistantphone.CONNECTING_DEVICES_CHANGE");
		activity.registerReceiver(stateReceiver, filter);
	}

	private void stopAp() {
		server.stop();

		Intent intent = new Intent(activity, APHostService.class);
		activity.stopService(intent);

		// Cleared even when re-enabling throws, so repeated calls (onResume then onDestroy) turn
		// mobile data back on at most once.
		if (restoreMobileData) {
			try {
				NetworkUtils2.setMobileDataEnabled(activity, true);
				Toast.makeText(activity, "您的数据网络已恢复！", Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				Logger.logError("ConnectionAPFragment", e.getMessage());
			}
			restoreMobileData = false;
		}
	}

	private boolean isApEnabled() {
		WifiApManager wifiApManager = new WifiApManager(activity);
		return wifiApManager.getWifiApState() == WIFI_AP_STATE.WIFI_AP_STATE_ENABLED;
	}

	/**
	 * State 1 shows the create-hotspot panel. State 2 shows the connected-device list with a fresh
	 * adapter and its empty view. State 3 opens the invite screen with the server address built
	 * from apIp and the SSID. Any other value does nothing.
	 */
	void switchState(int state) {
		switch (state) {
		case 1:
			createApLayout.setVisibility(View.VISIBLE);
			apListLayout.setVisibility(View.GONE);
			break;
		case 2:
			apList.setAdapter(new ApListAdapter(this));
			createApLayout.setVisibility(View.GONE);
			apListLayout.setVisibility(View.VISIBLE);
			apList.setEmptyView(apListEmptyLayout);
			break;

		case 3:
			Intent intent = new Intent(activity, ApIniteActivity.class);
			intent.putExtra("server_address", server.buildServerIpAddress(apIp));
			intent.putExtra("SSID", apSsid);
			activity.startActivity(intent);
			break;
		}
	}

	private void bindViews(View parentView) {
		createApLayout = (RelativeLayout) parentView.findViewById(R.id.rl_create_ap);
		apListLayout = (LinearLayout) parentView.findViewById(R.id.ll_ap_list);
		apList = (ListView) parentView.findViewById(R.id.lv_list);
		createApButton = (Button) parentView.findViewById(R.id.btn_create_ap_connection);
		stopServerButton = (Button) parentView.findViewById(R.id.btn_stop_server);
		inviteButton = (Button) parentView.findViewById(R.id.btn_invite);
		apListEmptyLayout = (LinearLayout) parentView.findViewById(R.id.ap_list_empty_layout);
		apNameView = (TextView) parentView.findViewById(R.id.tv_ap_name);
		TextView tvModifyAP = (TextView) parentView.findViewById(R.id.tv_modify_ap_name);
		apNameStore = ApNameStore.getInstance(activity);
		String apName = apNameStore.getString("ap_name", "");
		if (!TextUtils.isEmpty(apName)) {
			apNameView.setText(apName);
		}

		// The listener keeps the name read here, so the modify screen opens with the value stored
		// at bind time.
		tvModifyAP.setOnClickListener(new ModifyNameClickListener(this, apName));
		createApButton.setOnClickListener(new CreateApClickListener(this));
		stopServerButton.setOnClickListener(new StopApClickListener(this));
		inviteButton.setOnClickListener(new InviteClickListener(this));
	}

	@Override
	public void refreshItems() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.log("ConnectionAPFragmen", "ConnectionAPFragment onCreateView", true);
		View parentView = inflater.inflate(R.layout.connection_ap_fragment, null);
		activity = getActivity();
		bindViews(parentView);
		registerStateReceiver();
		return parentView;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request code is not checked; any result carrying a non-empty ap_name updates the
		// label.
		if (data != null) {
			String name = data.getStringExtra("ap_name");
			if (!TextUtils.isEmpty(name)) {
				apNameView.setText(name);
			}
		}
	}

	/**
	 * Only starts the service and shows the dialog; every later step is driven by broadcasts
	 * handled in ApStateReceiver.
	 */
	public void onCreateApClick(View v) {
		Logger.log("ConnectionAPFragmen", "ConnectionAPFragment create ap", true);
		Intent intent = new Intent(activity, APHostService.class);
		activity.startService(intent);
		progressDialog.setMessage("正在开启热点,请稍候...");
		progressDialog.show();
	}

	public void openModifyName(String apName) {
		Intent intent = new Intent(activity, ModifyAPNameActivity.class);
		intent.putExtra("ap_name", apName);
		activity.startActivityForResult(intent, 256);
	}

	public void onInviteClick(View v) {
		switchState(3);
	}

	public void onStopClick(View v) {
		Logger.log("ConnectionAPFragmen", "ConnectionAPFragment stop ap", true);
		stopAp();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		server = new IJettyServer(getActivity());
		// Redeploys the bundled mm.war under the name mm in three steps: set up, delete the old
		// webapp, then install. An IOException is printed, and the steps after it are left undone.
		if (server.isUpdateNeeded()) {
			Logger.log("IJettyServer", "需要重新部署war包..", true);
			server.setupJetty();
			try {

				Logger.log("IJettyServer", "开始删除之前的war包...", true);
				server.deleteMmWebapp();

				Logger.log("IJettyServer", "开始安装部署新的war包...", true);
				InputStream inputStream = getActivity().getAssets().open("mm.war");
				server.install(inputStream, "mm");
				Logger.log("IJettyServer", "重新部署war包成功。", true);
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list shows only if the server started and the hotspot is still on; otherwise the
		// server and service are stopped and the create panel is shown.
		if (serverRunning && isApEnabled()) {
			switchState(2);
		} else {
			stopAp();
			switchState(1);
		}
		String apName = apNameStore.getString("ap_name", "");
		// With no saved name, the label shows a default built from the device model, e.g. model
		// Pixel 5 gives MM@Pixel 5; the default is not stored.
		if (TextUtils.isEmpty(apName)) {
			apName = "MM@" + Build.MODEL;
			apNameView.setText(apName);
		} else {
			apNameView.setText(apName);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the server and service, then unregisters the receiver that was registered in
		// onCreateView.
		stopAp();
		activity.unregisterReceiver(stateReceiver);
	}
}
