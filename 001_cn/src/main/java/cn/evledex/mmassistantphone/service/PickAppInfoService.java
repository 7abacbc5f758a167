/*
 * Gathers data about a second device over adb and broadcasts it to the views: device properties,
 * the installed package list, and text received through a file transfer. onStartCommand resets the
 * install guard and starts a ServiceInitRunnable thread. checkPickerActivity launches the picker
 * app, installs it when missing or older, forwards ports, and finally queues a
 * ConnectRetryRunnable on one shared executor. Results go out on the finish_pull_data action, with
 * the extra key naming the payload, and each broadcast here resets the application's mConnectState
 * to 0.
 */
package cn.evledex.mmassistantphone.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import cn.evledex.android.message.Message;
import cn.evledex.android.message.MessageCallback;
import cn.evledex.android.session.FileTransferClient;
import cn.evledex.android.session.SessionMessageType;
import cn.evledex.android.session.TransferInfo;
import cn.evledex.mmassistantphone.MMAssistantApplication;
import cn.evledex.mmassistantphone.qrcode.ShellExecutor;
import cn.evledex.mmcommon.model.AppInfo;
import cn.evledex.mmcommon.model.DeviceInfo;
import cn.evledex.mmcommon.storage.StoragePaths;
import com.talrilio.util.log.Logger;

import com.vendor.shell.ShellSession;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PickAppInfoService extends Service implements MessageCallback {
	FileTransferClient transferClient;

	/**
	 * Set once an install has run during the current start, so checkPickerActivity installs at
	 * most once and its recursive call cannot loop; onStartCommand clears it.
	 */
	private boolean installPrompted;
	/**
	 * Static, so all instances share one worker thread and queued connect attempts run one after
	 * another.
	 */
	private static final ExecutorService executor = Executors
			.newSingleThreadExecutor();
	private Handler handler = new ServiceToastHandler(this);
	private ShellSession shell;

	/**
	 * IMEI正则表达式
	 */
	private final Pattern imeiPattern = Pattern
			.compile("(?<=Device ID \\= )\\d{15}");
	/**
	 * 版本号正则表达式
	 */
	private final Pattern versionPattern = Pattern
			.compile("(?<=versionCode=)\\d+");

	/**
	 * 广播数据通知视图更新
	 */
	private void sendResultBroadcast(String type, Serializable data) {
		// The type argument is the extra key (dataBA or dataIAL) that receivers use to tell the
		// payloads apart.
		Intent it = new Intent();
		it.setAction("cn.evledex.mmassistant.finish_pull_data");
		it.putExtra(type, data);
		((MMAssistantApplication) getApplication()).mConnectState = 0;
		getApplicationContext().sendBroadcast(it);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Registers for both transfer messages here, and onDestroy unregisters them, so callbacks
		// stop with the service.
		MMAssistantApplication.registerMessage(
				SessionMessageType.FILE_RECEIVED, this);
		MMAssistantApplication.registerMessage(
				SessionMessageType.FILE_RECEIVE_START, this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		MMAssistantApplication.unregisterMessage(this);
	}

	@Override
	public void onReceivedMessage(Message msg) {
		SessionMessageType type = (SessionMessageType) msg.type;
		TransferInfo ti = (TransferInfo) msg.data;
		switch (type) {
		// The start notice needs no action; only a completed transfer is broadcast.
		case FILE_RECEIVE_START:
			break;
		case FILE_RECEIVED:
			logStatus("收到了数据");
			Intent it = new Intent();
			it.setAction("cn.evledex.mmassistant.finish_pull_data");
			// Sent under dataALL on the same action sendResultBroadcast uses, with the same
			// mConnectState reset.
			it.putExtra("dataALL", ti.getText());
			((MMAssistantApplication) getApplication()).mConnectState = 0;
			getApplicationContext().sendBroadcast(it);
			break;
		}
	}

	/**
	 * 收集设备信息
	 */
	final void collectDeviceInfo() {
		// Each value stays null if an earlier shell call threw before reaching it; nulls become
		// empty strings below.
		String pBrand = null;
		String pModel = null;
		String sdkVersion = null;
		String imei = null;
		try {
			pBrand = ShellExecutor.exec2("/data/local/tmp/adb shell getprop ro.product.brand");
			pModel = ShellExecutor.exec2("/data/local/tmp/adb shell getprop ro.product.model");
			sdkVersion = ShellExecutor.exec2("/data/local/tmp/adb shell getprop ro.build.version.release");

			String result = ShellExecutor.exec2("/data/local/tmp/adb shell dumpsys iphonesubinfo");
			if(!TextUtils.isEmpty(result)){
				Matcher matcher = imeiPattern.matcher(result);
				// imei stays null when the dumpsys result is empty and becomes "" when no 15-digit
				// ID follows the label; both end up as "".
				imei = matcher.find() ? matcher.group() : "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		DeviceInfo deviceInfo = new DeviceInfo();
		// Newlines are stripped from every field, but only the brand is also trimmed.
		deviceInfo.setPhone_brand(pBrand == null ? "" : pBrand.replace("\n",
				"").trim());
		deviceInfo
				.setPhone_model(pModel == null ? "" : pModel.replace("\n", ""));
		deviceInfo.setSDK_version(sdkVersion == null ? "" : sdkVersion
				.replace("\n", ""));
		deviceInfo.setImei(imei == null ? "" : imei.replace("\n", ""));
		sendResultBroadcast("dataBA", deviceInfo);
	}

	/**
	 * 判断当前自带的版本是否比已安装版本更新
	 */
	private boolean isNewerVersion(String line) {
		// Takes the text after the first colon. With no colon, indexOf gives -1 and substring(0)
		// keeps the whole string, so the bare "7" from queryPickerVersion parses to 7. Empty text
		// makes Integer.valueOf throw.
		int index = line.indexOf(":");
		String vCodeStr = line.substring(index + 1);
		int versionCode= Integer.valueOf(vCodeStr);
		Logger.debug("PickAppInfoService", "isNewestVersion versionCode = " + versionCode
				+ ", current versionCode = " + StoragePaths.bufferSize);
		// True when StoragePaths.bufferSize exceeds the installed versionCode, e.g. 8 against 7,
		// which triggers a reinstall in checkPickerActivity.
		return StoragePaths.bufferSize >  versionCode;
	}

	/**
	 * 通过adb检测手机是否安装pickerActivity, 若没有，则安装,安装完成启动App并查询app信息
	 */
	final void checkPickerActivity() {
		try {
			// The am start result serves as the install check: it tells a missing activity apart
			// from one already running.
			String startAppResult = startPicker();
			String versionLine;
			// The picker is missing and nothing was installed in this start, so install it and
			// recurse once; installPrompted keeps the second pass out of both install branches.
			if (startAppResult
					.contains("Activity class {cn.evledex.mmassistantpicker/cn.evledex.mmassistantpicker.MainActivity} does not exist")
					&& !installPrompted) {
				logStatus("安装");
				installPrompted = true;
				installPickerApk();
				checkPickerActivity();
			} else if (startAppResult.contains("Warning: Activity not started, its current task has been brought to the front")) {
				logStatus("启动");
				forwardPorts();
			} else {
				logStatus("No match");
				forwardPorts();
				/*
				 * 获取已安装应用的包名
				 */
				String packagesResult = listPackages();
				// Splitting on the prefix leaves an empty first part, e.g.
				// "package:a.b\r\npackage:c.d\r\n" gives "", "a.b\r\n" and "c.d\r\n". Empty parts
				// are skipped, and the last two characters of each other part are cut off to leave
				// the name.
				final String[] packages = packagesResult.split("package:");
				final ArrayList<AppInfo> appList = new ArrayList<>();

				for (int i = 0; i < packages.length; i++) {
					if (!TextUtils.isEmpty(packages[i])) {
						final AppInfo appInfo = new AppInfo();
						// 处理最后结尾字符
						final String packageName = packages[i].substring(0,
								packages[i].length() - 2);
						appInfo.setPackageName(packageName);
						appList.add(appInfo);
					}
				}
				sendResultBroadcast("dataIAL", appList);

				// Short-circuit: the version is queried only if nothing was installed yet. A newer
				// bundled code causes one reinstall and a fresh pass; otherwise the socket
				// connection is queued.
				if (!installPrompted && isNewerVersion(versionLine = queryPickerVersion())) {
					logStatus("update " + " vcode : " + versionLine);
					installPrompted = true;
					installPickerApk();
					checkPickerActivity();
				} else {
					logStatus("Not update");
					connectViaSocket();
				}
			}
		} catch (Exception ex) {
			// A shell error or an unparsable version ends the flow here, so nothing further is
			// broadcast and no socket connection is queued.
			ex.printStackTrace();
		}
	}

	private void installPickerApk() throws IOException {
		// install -r replaces an existing install, so the same call serves both the first install
		// and an update.
		ShellExecutor.exec2("/data/local/tmp/adb install -r "
				+ StoragePaths.pickerDir
				+ "/M_ZhuShou.apk");
	}

	/**
	 * 启动MMPicker
	 */
	private String startPicker() throws IOException {
		return ShellExecutor.exec2("/data/local/tmp/adb shell am start -n cn.evledex.mmassistantpicker/.MainActivity");
	}

	/**
	 * 列出已安装的包
	 */
	private String listPackages() throws IOException {
		return ShellExecutor.exec2("/data/local/tmp/adb shell pm list packages");
	}

	/**
	 * 转发端口
	 */
	private void forwardPorts() throws IOException {
		// The picker's watcher listens on 31112 once started (Constants.ADB_START_PICKER_SERVICE).
		ShellExecutor.exec2("/data/local/tmp/adb shell am startservice -n cn.evledex.mmassistantpicker/.service.WatcherService");
		// Maps local TCP 11125 on this phone to 31112 on the second device, after the watcher
		// service is started above.
		ShellExecutor.exec2(String.format("/data/local/tmp/adb forward tcp:%d tcp:%d",
				11125, 31112));
	}

	/**
	 * 查询Picker版本
	 */
	private String queryPickerVersion() throws IOException {
		String ver = "";
		final String versionLine = ShellExecutor.exec2("/data/local/tmp/adb shell dumpsys package cn.evledex.mmassistantpicker");
		if (!TextUtils.isEmpty(versionLine)) {
			Matcher matcher = versionPattern.matcher(versionLine);
			// Only the first versionCode= number is taken; empty output or no match gives "".
			ver = matcher.find() ? matcher.group() : "";
		}

		return ver;
	}

	/**
	 * 通过Socket连接
	 */

	private void connectViaSocket() {
		logStatus("connectPickerViaSocket");
		// Submitted rather than run inline, so checkPickerActivity returns while the connection is
		// attempted on the shared executor thread.
		executor.submit(new ConnectRetryRunnable(this));
	}
	
	/**
	 * 输出运行状态，当前不做处理
	 */
	public void logStatus(String string) {
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.debug("PickAppInfoService", "PickAppInfoService: onStartCommand", true);
		// Each start gets a new ShellSession and a cleared install guard, so each start may
		// install once again.
		shell = new ShellSession();
		this.installPrompted = false;
		// Each start command spawns its own thread, so overlapping starts run their
		// ServiceInitRunnable work concurrently.
		Thread thread = new Thread(new ServiceInitRunnable(this));
		thread.start();
		return super.onStartCommand(intent, flags, startId);
	}

}
