/*
 * Gets the phone onto a Wi-Fi network whose SSID contains MM@, then has AssistCommManager open a
 * socket to that network's gateway on port 31113. onStartCommand checks the current connection: if
 * it is already such a network, connectAssist starts polling; otherwise startScan broadcasts
 * DISCOVERING and arms a 10 s NO_DISCOVER timeout. Scan results with matching SSIDs are broadcast
 * as DISCOVER_AP. An ACTION_CONNECT_ASSIST carrying one of them finds or adds an open network
 * entry, enables it and then polls in the same way. mAccessSSID, mManualScan and mTimeTask are
 * shared between these steps.
 */
package cn.evledex.mmassistantpicker.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.text.format.Formatter;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class APAccessoryService extends Service {
	public static final String TAG = "APAccessoryService";
	/**
	 * Delay in ms after startScan before ACTION_NO_DISCOVER is broadcast, unless a matching scan
	 * result cancels the task first.
	 */
	public static final long SCAN_TIME_OUT = 10000;
	public static final String PRE_SHARED_KEY = "1234567890";
	/**
	 * An SSID containing this text anywhere (indexOf, not a prefix test) counts as an assistant
	 * network, both for the current connection and in scan results.
	 */
	public static final String EVLEDEX_AP_PREFIX = "MM@";
	
	/**
	 * Gateway address of the joined network, written by LoopAddressTask just before the socket
	 * connection is set up.
	 */
	public static String ConnectingApAddress;
	
	// Binder object that receives interactions from clients.
	private final LocalBinder mBinder = new LocalBinder();
	// Thread pool for connection tasks
	private final ExecutorService mExecutorService = Executors.newFixedThreadPool(10);
	private String mAccessSSID;
	private String mAccessSharedKey = PRE_SHARED_KEY;
	private WifiManager mWifiManager;
	private WifiConfiguration mWifiConfiguration;
	/**
	 * True only from startScan until the first scan result that contains an assistant SSID; while
	 * it is false, scan broadcasts are ignored.
	 */
	private boolean mManualScan;
	private Timer mTimer = new Timer();
	private TimerTask mTimeTask;
	private AssistCommManager mAssistCommManager;
	
	@Override
    public void onCreate() {
        super.onCreate();
        System.setProperty( "java.net.preferIPv6Addresses", "false" );
        mAssistCommManager = AssistCommManager.getInstance(this);
        
        mWifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
        IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		intentFilter.addAction(AP.ACTION_CONNECT_ASSIST);
		intentFilter.addAction(AP.ACTION_DISCONNECT);
		registerReceiver(wifiReceiver, intentFilter);
    }
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 判断是否已经连接AccessPoint
		boolean isConnectingAP;
		WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
		String SSID = null;
		if (wifiInfo != null) {
			SSID = wifiInfo.getSSID();
		}
		// getSSID can return the name wrapped in quotes; it is stored as is because
		// LoopAddressTask compares SSIDs through isSSIDEquals, which strips quotes.
		isConnectingAP = SSID != null && SSID.indexOf(EVLEDEX_AP_PREFIX) >= 0;
		
		if (isConnectingAP) {
			mAccessSSID = SSID;
			Log.d(TAG, "直接连接助手");
			connectAssist();
		} else {
			Log.d(TAG, "先扫描热点");
			//提醒用户连接AccessPoint
			startScan();
		}
	    
	    // With START_NOT_STICKY the system does not recreate the service after killing it unless
	    // new start intents are pending.
	    return Service.START_NOT_STICKY;
	}
	
	private void connectAssist() {
		mExecutorService.execute(new LoopAddressTask());
		sendBroadcast(new Intent(AP.ACTION_CONNECTING));
	}

	private void startScan() {
		mManualScan = true;
		// Wi-Fi is switched on before scanning, and any earlier timeout task is cancelled so that
		// only the latest scan can report NO_DISCOVER.
		mWifiManager.setWifiEnabled(true);
		mWifiManager.startScan();
		sendBroadcast(new Intent(AP.ACTION_DISCOVERING));
		if (mTimeTask != null) {
			mTimeTask.cancel();
		}
		mTimeTask = new TimerTask() {
			@Override
			public void run() {
				Intent intent = new Intent(AP.ACTION_NO_DISCOVER);
				sendBroadcast(intent);
			}
		};
		mTimer.schedule(mTimeTask, SCAN_TIME_OUT);
	}
	
	private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(android.content.Context context, android.content.Intent intent) {
			if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
				List<ScanResult> results = mWifiManager.getScanResults();
				if (mManualScan) {
					ArrayList<String> SSIDList = new ArrayList<String>();
					for (int i = 0; i < results.size(); i++) {
						ScanResult sr = results.get(i);
						if (sr.SSID.indexOf(EVLEDEX_AP_PREFIX) >= 0) {
							Log.d(TAG, "ScanResult=" + sr.SSID);
							SSIDList.add(sr.SSID);
						}
					}
					// An empty match list leaves mManualScan set and the timer running, so a later
					// scan can still report, or else the timeout fires.
					if (SSIDList.size() > 0) {
						mManualScan = false;
						if (mTimeTask != null) {
							mTimeTask.cancel();
						}
						Intent tempIntent = new Intent(AP.ACTION_DISCOVER_AP);
						tempIntent.putStringArrayListExtra(AP.EXTRA_SCAN_LIST, SSIDList);
						sendBroadcast(tempIntent);
					}				
				}
				
			} else if (intent.getAction().equals(AP.ACTION_CONNECT_ASSIST)) {
				String SSID = intent.getStringExtra(AP.EXTRA_SSID);
				mAccessSSID = SSID;
				
				// 连接到所选择的SSID，连接成功后通知连接Socket服务器
				mWifiConfiguration = checkAccessPoint();
				Log.d(TAG, "checkAccessPoint=" + mWifiConfiguration);
				if (mWifiConfiguration == null) {
					mWifiConfiguration = addNewAccessPoint();
					Log.d(TAG, "addNewAccessPoint=" + mWifiConfiguration);
				}
				// Disconnecting first and enabling with disableOthers true makes the device switch
				// to the chosen network; connectAssist then polls until it is actually joined.
				mWifiManager.disconnect();
				Log.d(TAG, mWifiConfiguration.networkId + " ");
				boolean enable = mWifiManager.enableNetwork(mWifiConfiguration.networkId, true);
				mWifiManager.reconnect();
				Log.d(TAG, "enableNetwork enable=" + enable);
				connectAssist();
				
			} else if (intent.getAction().equals(AP.ACTION_DISCONNECT)) {
				mAssistCommManager.closeConnection();
				// The socket is closed before Wi-Fi is turned off, which also drops the access
				// point link.
				mWifiManager.setWifiEnabled(false);
				
			} 
		}
	};

	@Override
    public void onDestroy() {
		unregisterReceiver(wifiReceiver);
		mTimer.cancel();
		mExecutorService.shutdownNow();
        super.onDestroy();
    }
	
	@Override
	public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
	
	@Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

	public class LocalBinder extends Binder {
		public APAccessoryService getService() {
			return APAccessoryService.this;
		}
	}
	
	/**
	 * Builds an open network entry with the SSID in quotes, as WifiConfiguration expects;
	 * networkId gets the id from addNetwork, which is -1 if the system rejects the entry.
	 */
	private WifiConfiguration addNewAccessPoint() {
		WifiConfiguration wc = new WifiConfiguration();
		//设置上网认证，空密码，不加密
		wc.SSID = "\"" + mAccessSSID + "\"";
		wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		
		wc.networkId = mWifiManager.addNetwork(wc);
                
        return wc;
	}

	/**
	 * Matches saved networks by the exact quoted SSID, so mAccessSSID must hold the bare name
	 * here; the first match wins, and null means no saved entry.
	 */
	private WifiConfiguration checkAccessPoint() {
		List<WifiConfiguration> wcs = mWifiManager.getConfiguredNetworks();
		for (WifiConfiguration wc : wcs) {
			if (wc.SSID.equals("\"" + mAccessSSID + "\"")) {
				return wc;
			}
		}		
		return null;
	}
	
	/**
	 * Compares SSIDs with quotes removed, so "MM@1" in quotes equals MM@1; a null on either side
	 * never matches.
	 */
	private boolean isSSIDEquals(String SSID1, String SSID2) {
		if (SSID1 == null || SSID2 == null) {
			return false;
		}
		return SSID1.replaceAll("\"", "").equals(SSID2.replaceAll("\"", ""));
	}
	
	/**
	 * Formats the int address from WifiInfo as dotted text; when no address is assigned the int is
	 * 0 and the result is 0.0.0.0.
	 */
	public String getLocalIP() {
		String ipaddress = "";
		WifiManager wm = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wm.getConnectionInfo();
		int ip = info.getIpAddress();
		ipaddress = Formatter.formatIpAddress(ip).trim();
		return ipaddress;
	}
	
	private class LoopAddressTask implements Runnable {
		@Override
		public void run() {
			String localIP = null;
			int tryCount = 0;
			// Polls every 500 ms, and ++tryCount < 20 allows 19 polls (about 9.5 s); success needs
			// the current SSID to equal mAccessSSID and a local address containing 192.168.
			while (++tryCount < 20) {
				WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
				if (isSSIDEquals(mAccessSSID, wifiInfo.getSSID())) {
					localIP = getLocalIP();
					if (localIP.indexOf("192.168") > -1) {
						break;
					}
				}
				
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
				}
			}
			// tryCount reaches 20 only when the loop ran out without a break, for example when the
			// SSID matched but the address stayed 0.0.0.0.
			if (tryCount >= 20 || localIP == null) {
				sendBroadcast(new Intent(AP.ACTION_CONNECT_FAIL));
				return;
			}
			
			Log.d(TAG, localIP);
			// The access point is the gateway of the joined network
			ConnectingApAddress = Formatter.formatIpAddress(mWifiManager.getDhcpInfo().gateway);
			Log.d(TAG, ConnectingApAddress);
			// Runs setupConnection on this pool thread, so its retries and sleeps stay off the
			// main thread.
			mAssistCommManager.setupConnection(ConnectingApAddress, 31113);
		}
	}
}
