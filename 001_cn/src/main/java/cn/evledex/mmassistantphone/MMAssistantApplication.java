package cn.evledex.mmassistantphone;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.evledex.android.MMApplication;
import cn.evledex.mmassistantphone.service.DownloadService;
import cn.evledex.mmassistantphone.service.DownloadServiceConnection;
import cn.evledex.mmcommon.model.AppInfo;
import cn.evledex.mmcommon.model.DeviceInfo;
import cn.evledex.mmcommon.model.UserInfo;

/**
 * The phone app's Application: the logged-in user, the offline flag, the connected handset's
 * data (device info, apps pushed to it) and the apps installed on this phone.
 */
public class MMAssistantApplication extends MMApplication {
	public static final String TAG = "MMAssistantApplication";

	/** This phone's id; the user id of an offline login. */
	public static String ANDROID_ID;

	public static String mConnectedDeviceSerialNumber;

	public static DeviceInfo mCurrentDevice;

	public static boolean hasInstalled = false;

	private static Map<String, AppInfo> localInstalledApps = new HashMap<String, AppInfo>();

	/** -1 no device (or not authorised), 0 device data pulled, 1 connected. */
	public int mConnectState = -1;

	private UserInfo currentUser;

	private boolean offlineUse = false;

	private boolean uploadReport = false;

	private List<AppInfo> installApps = new ArrayList<AppInfo>();

	@Override
	public void onCreate() {
		super.onCreate();
		ANDROID_ID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		reloadLocalInstalledApps();
	}

	/** Apps installed on this phone, by package name. */
	public static Map<String, AppInfo> getLocalInstalledApps() {
		return localInstalledApps;
	}

	/** Reads the user-installed packages of this phone again. */
	public static void reloadLocalInstalledApps() {
		Context context = getInstance();
		if (context == null) {
			return;
		}
		PackageManager pm = context.getPackageManager();
		Map<String, AppInfo> apps = new HashMap<String, AppInfo>();
		for (PackageInfo pkg : pm.getInstalledPackages(0)) {
			if (pkg.applicationInfo != null && (pkg.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
				continue;
			}
			AppInfo info = new AppInfo();
			info.setPackageName(pkg.packageName);
			info.setVersionName(pkg.versionName);
			info.setVersionCode(pkg.versionCode);
			if (pkg.applicationInfo != null) {
				info.setAppName(pkg.applicationInfo.loadLabel(pm).toString());
			}
			info.setInstalled(true);
			apps.put(pkg.packageName, info);
		}
		localInstalledApps = apps;
	}

	public UserInfo getCurrentUser() {
		return currentUser;
	}

	public void setCurrentUser(UserInfo user) {
		this.currentUser = user;
	}

	/** The logged-in user's id, ANDROID_ID when nobody is logged in. */
	public String getUserID() {
		return currentUser == null ? ANDROID_ID : currentUser.getId();
	}

	public boolean isOfflineUse() {
		return offlineUse;
	}

	public void setOfflineUse(boolean offlineUse) {
		this.offlineUse = offlineUse;
	}

	/** True in offline mode, and tells the user that the network work is refused. */
	public boolean checkOffiline() {
		if (offlineUse) {
			Toast.makeText(this, "离线模式下不能使用此功能", Toast.LENGTH_SHORT).show();
		}
		return offlineUse;
	}

	public void setUploadReport(boolean uploadReport) {
		this.uploadReport = uploadReport;
	}

	/** Apps installed on (pushed to) the connected handset. */
	public List<AppInfo> getInstallApps() {
		return installApps;
	}

	public void setInstallApps(ArrayList<AppInfo> apps) {
		this.installApps = apps;
	}

	public void setDeviceInfo(DeviceInfo info) {
		mCurrentDevice = info;
	}

	/** Forgets the data of the handset that was removed. */
	public void clear() {
		mCurrentDevice = null;
		installApps = new ArrayList<AppInfo>();
	}

	/** Binds the download service through the given connection. */
	public void startService(DownloadServiceConnection connection) {
		bindService(new Intent(this, DownloadService.class), connection, Context.BIND_AUTO_CREATE);
	}

	public void closeService(DownloadServiceConnection connection) {
		unbindService(connection);
	}
}
