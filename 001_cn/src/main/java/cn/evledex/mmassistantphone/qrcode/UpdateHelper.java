/*
 * Drives the app's self-update through one shared instance. checkUpdate or showUpdateDialog must
 * run first. They set the context and the current version name, and they set versionInfo directly
 * or through CheckVersionTask; later steps read all three. startDownload hands a dialog to
 * ApkDownloadTask, and on success that task calls promptInstall, which either sends the user to
 * settings or opens the system installer on the saved file. The cancelled field is the stop flag
 * shared between the cancel button and the download task.
 */
package cn.evledex.mmassistantphone.qrcode;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.evledex.mmassistantphone.R;
import cn.evledex.mmcommon.common.AppPrefs;
import cn.evledex.mmcommon.model.VersionInfo;

import com.talrilio.util.log.Logger;
import com.talrilio.util.network.HttpClient;
import com.talrilio.util.network.Response;
import com.talrilio.util.text.StringUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateHelper {
	static final String TAG = UpdateHelper.class.getSimpleName();
	/**
	 * Created lazily by getInstance and held in a static field, together with the last context
	 * given to it.
	 */
	private static UpdateHelper instance;
	Context context;
	VersionInfo versionInfo;
	String currentVersion;

	boolean cancelled = false;

	private UpdateHelper() {
	}

	@SuppressLint("InflateParams")
	View createDialogView(VersionInfo info) {
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.update_dialog, null);
		System.out.println(info.getDescription());
		TextView messageText = (TextView) dialogView
				.findViewById(R.id.tv_content);
		messageText.setText(Html.fromHtml(info.getDescription()));
		return dialogView;
	}

	public static UpdateHelper getInstance() {
		if (null == instance) {
			instance = new UpdateHelper();
		}
		return instance;
	}

	/**
	 * Reads the Url, IsForcedUpdates, Version and Description keys. Missing keys become empty
	 * strings or false; empty input or malformed JSON gives null.
	 */
	VersionInfo parseVersionInfo(String json) {
		Logger.debug("ClientUpdateHelper", "服务器更新信息: " + json);
		VersionInfo versionInfo = null;
		try {
			if (!TextUtils.isEmpty(json)) {
				JSONObject object = new JSONObject(json);
				versionInfo = new VersionInfo();
				versionInfo.setUrl(object.optString("Url"));
				versionInfo
						.setIsForcedUpdates(object.optBoolean("IsForcedUpdates"));
				versionInfo.setVersion(object.optString("Version"));
				versionInfo.setDescription(object.optString("Description"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return versionInfo;
	}

	/**
	 * The dialog is only built here; ApkDownloadTask shows it in onPreExecute and closes it when
	 * done. Before completion its cancel button is the only way to close it.
	 */
	final void startDownload(VersionInfo info) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("更新");
		builder.setMessage(String.format("下载 %s", "0%"));
		builder.setNegativeButton(R.string.cancel, new CancelClickListener(this));
		final AlertDialog dialog = builder.create();
		dialog.setCancelable(false);
		new ApkDownloadTask(this,dialog, info).execute();
	}

	final void promptInstall() {
		// The setting counts as off when it is absent, since the default is 0.
		int ret = Settings.Secure.getInt(context.getContentResolver(),
				Settings.Secure.INSTALL_NON_MARKET_APPS, 0);
		if (ret == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("更新");
			builder.setMessage("更新");
			builder.setPositiveButton("更新", new SettingsClickListener(this));
			builder.setNegativeButton(R.string.cancel, null);
			builder.create().show();
		} else {
			launchInstaller();
		}
	}

	private void launchInstaller() {
		String savePath = getApkPath();
		if (savePath == null) {
			return;
		}
		// Points the installer at the same file ApkDownloadTask wrote, with the APK MIME type.
		Uri uri = Uri.fromFile(new File(savePath));
		Intent returnIt = new Intent(Intent.ACTION_VIEW);
		returnIt.setDataAndType(uri, "application/vnd.android.package-archive");
		context.startActivity(returnIt);
	}

	/**
	 * Returns null unless external storage is mounted, even though the file goes in the app's
	 * private download directory. Example: version 2.1.0 gives <download
	 * dir>/MMAssistant2.1.0.apk. versionInfo must already be set.
	 */
	final String getApkPath() {
		String savePath = null;
		String sdpath = Environment.getExternalStorageState();
		if (sdpath.equals(Environment.MEDIA_MOUNTED)) {
			StringBuilder sb2 = new StringBuilder();
			// Opened world-readable, matching the readable flag ApkDownloadTask puts on the file.
			File sddir = context.getDir("download", Context.MODE_WORLD_READABLE);
			sb2.append(sddir.getPath()).append(File.separator)
					.append("MMAssistant").append(versionInfo.getVersion())
					.append(".apk");
			savePath = sb2.toString();
			Log.d(TAG, savePath);
		}
		return savePath;
	}

	/**
	 * Records the context and the installed version name, then lets CheckVersionTask fetch and
	 * judge the server version. If the package lookup fails, currentVersion keeps its previous
	 * value.
	 */
	public void checkUpdate(Context mContext) {
		context = mContext;
		try {
			currentVersion = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 16384).versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		new CheckVersionTask(this).execute(new Void[0]);
	}

	/**
	 * Skips the server check and uses the given info. It resets cancelled itself because no
	 * CheckVersionTask runs on this path.
	 */
	public void showUpdateDialog(final Context context, VersionInfo info) {
		this.context = context;
		this.versionInfo = info;
		cancelled = false;
		try {
			currentVersion = this.context
					.getPackageManager().getPackageInfo(
							this.context.getPackageName(), 16384).versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		// Forced updates start downloading without asking.
		if (!info.isForcedUpdates()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					this.context);
			builder.setTitle("检查更新");
			builder.setMessage(String.format("检测到有最新的版本 %s 是否立即下载更新?",
					info.getVersion()));
			builder.setPositiveButton("立即更新", new UpdateClickListener(this, info));
			builder.setNegativeButton("下次再说", null);
			builder.setView(createDialogView(info));
			AlertDialog dialog = builder.create();
			dialog.setCancelable(false);
			dialog.show();
		} else {
			startDownload(info);
		}
	}

	/**
	 * Compares dot-separated parts left to right, treating a missing part as 0. So 1.2.1 against
	 * 1.2 is newer, 1.2 against 1.2.0 is not, and 2.0 against 1.9.9 is decided at the first part.
	 * Null info or an empty current version gives false.
	 */
	public boolean isNewerVersion(VersionInfo version,
			String currentVersion) {
		boolean isNew = false;
		if (null != version && !StringUtils.isEmpty(currentVersion)) {
			// Compared part by part as numbers, so 1.10 is newer than 1.9.
			String[] newParts = version.getVersion().split("\\.");
			String[] curParts = currentVersion.split("\\.");
			for (int i = 0; i < Math.max(newParts.length, curParts.length); i++) {
				int n = i < newParts.length ? parseVersionPart(newParts[i]) : 0;
				int c = i < curParts.length ? parseVersionPart(curParts[i]) : 0;
				if (n != c) {
					isNew = n > c;
					break;
				}
			}
		}
		return isNew;
	}

	/**
	 * Trims the part; non-numeric or out-of-range parts count as 0, so 3-beta compares like 0.
	 */
	private static int parseVersionPart(String part) {
		try {
			return Integer.parseInt(part.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Same fetch as CheckVersionTask.fetchVersion, but on the calling thread, and the result is
	 * not stored in versionInfo.
	 */
	public VersionInfo fetchVersionInfo() {
		VersionInfo version = null;
		try {
			HttpClient client = new HttpClient();
			Response r = client.get(AppPrefs.updateUrl, null);
			String info = r.getBody();
			version = parseVersionInfo(info);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}
}
