/*
 * Asks the update server for the latest version info off the UI thread and then decides what to
 * show. onPreExecute opens a progress dialog and cancels the task when the app reports offline or
 * there is no network. Otherwise doInBackground fetches and parses the JSON, and onPostExecute
 * compares it with helper.currentVersion. A newer optional release gets a confirm dialog, a forced
 * one starts downloading at once, and an equal or older one gets an up-to-date notice.
 */
package cn.evledex.mmassistantphone.qrcode;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import cn.evledex.mmassistantphone.MMAssistantApplication;
import cn.evledex.mmcommon.common.AppPrefs;
import cn.evledex.mmcommon.model.VersionInfo;

import com.talrilio.util.network.HttpClient;
import com.talrilio.util.network.Response;
import com.talrilio.util.network.NetworkUtils2;

class CheckVersionTask extends AsyncTask {

	final UpdateHelper helper;
	private ProgressDialog progressDialog;
	
	CheckVersionTask(UpdateHelper updateHelper){
		helper = updateHelper;
	}

	/**
	 * Any failure, from network to parsing, yields null, which handleVersion reports as a network
	 * error.
	 */
	protected VersionInfo fetchVersion(Void... params) {
		VersionInfo version = null;
		try {
			HttpClient client = new HttpClient();
			Response r = client.get(AppPrefs.updateUrl, null);
			String info = r.getBody();
			version = helper.parseVersionInfo(info);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	protected void handleVersion(VersionInfo version) {
		progressDialog.cancel();
		if (null == version) {
			Toast.makeText(
					helper.context.getApplicationContext(),
					"更新错误！请检查网络", Toast.LENGTH_LONG)
					.show();
		} else {
			// Stored before any branch because getApkPath later builds the file name from
			// helper.versionInfo.
			helper.versionInfo = version;
			if (helper.isNewerVersion(version, helper.currentVersion)) {
				if (!version.isForcedUpdates()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							helper.context);
					builder.setTitle("检查更新");
					builder.setMessage(String.format("检测到有最新的版本 %s 是否立即下载更新?",
							version.getVersion()));
					builder.setPositiveButton("立即更新",
							new ConfirmUpdateClickListener(this, version));
					builder.setNegativeButton("下次再说", null);
					builder.setView(helper.createDialogView(version));
					AlertDialog dialog = builder.create();
					// Not cancelable, so the dialog closes only through one of its two buttons.
					dialog.setCancelable(false);
					dialog.show();
				} else {
					helper.startDownload(version);
				}
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						helper.context);
				builder.setTitle("检查更新");
				builder.setMessage("已经是最新版本了");
				builder.setPositiveButton("确定", null);
				builder.create().show();
			}
		}
	}

	@Override
	protected Object doInBackground(Object... params) {
		// The cast relies on execute being given a Void array, as checkUpdate does.
		return fetchVersion((Void[]) params);
	}
	
	@Override
	protected void onCancelled() {
		// cancel(true) in onPreExecute makes AsyncTask call this instead of onPostExecute, so the
		// progress dialog still closes.
		progressDialog.cancel();
	}

	@Override
	protected void onPostExecute(Object result) {
		handleVersion((VersionInfo) result);
	}

	@Override
	protected void onPreExecute() {
		progressDialog = LoadingDialogs
				.createProgressDialog(helper.context);
		progressDialog.setCancelable(true);
		
		// Reset here so a cancel from an earlier download does not stop the next one.
		helper.cancelled = false;
		if (((MMAssistantApplication) (helper.context.getApplicationContext()))
				.checkOffiline()) {
			cancel(true);
		}
		// Both checks can call cancel; a second call on an already cancelled task has no further
		// effect.
		if (!NetworkUtils2.isNetworkAvailable(helper.context)) {
			Toast.makeText(helper.context, "网络没打开，不能检查更新！",
					Toast.LENGTH_SHORT)
					.show();
			cancel(true);
		}
	}

}
