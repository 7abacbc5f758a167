/*
 * Runs a first-launch setup behind a loading dialog and then hands over to login. onPreExecute
 * checks the network and reads the ISFIXED and VERSION prefs. runInit calls CaidFetcher.syncCaids
 * only when neither pref shows an earlier run, and otherwise reports 256. onInitResult sets
 * initDone, dismisses the dialog and, on 256 or 257, stores the current version code. The
 * dismissal fires InitDismissListener, which starts LoginTask.
 */
package cn.evledex.mmassistantphone.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import cn.evledex.mmassistantphone.R;
import cn.evledex.mmassistantphone.qrcode.CaidFetcher;
import cn.evledex.mmassistantphone.qrcode.LoadingDialogs;
import cn.evledex.mmcommon.storage.StoragePaths;
import com.talrilio.util.app.AppUtils;
import com.talrilio.util.log.Logger;
import com.talrilio.util.network.NetworkUtils2;

class InitializationTask extends AsyncTask<Void, Void, Integer> {

	final LoginActivity activity;

	boolean isFixed;
	int savedVersion;
	boolean initDone = false;

	Dialog progressDialog;
	DialogInterface.OnDismissListener dismissListener = new InitDismissListener(this);

	public InitializationTask(LoginActivity activity) {
		this.activity = activity;

		String msg = activity.getResources().getString(R.string.login_init);
		progressDialog = LoadingDialogs.createLoadingDialog(activity.context, msg);
		progressDialog.setOnDismissListener(dismissListener);
	}

	@Override
	protected Integer doInBackground(Void... params) {
		return runInit(params);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();

		progressDialog.cancel();
	}

	@Override
	protected void onPostExecute(Integer result) {
		onInitResult(result);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// Execution continues past cancel(true), so the prefs are still read and the dialog is
		// still shown. onCancelled then cancels the dialog, and because initDone stays false, no
		// login starts.
		if (!NetworkUtils2.isNetworkAvailable(activity.context)) {
			Toast.makeText(activity.context, "网络连接没开启,请检查网络设置", Toast.LENGTH_SHORT).show();

			cancel(true);
		}

		isFixed = activity.prefs.get("ISFIXED", false);
		savedVersion = activity.prefs.get("VERSION", -1);

		progressDialog.show();
	}

	protected Integer runInit(Void... params) {
		Integer result;

		// 首次运行时才需要初始化，256 表示已完成
		if (savedVersion == -1 && !isFixed) {
			result = CaidFetcher.syncCaids(activity.getApplicationContext(), StoragePaths.apkDir);
		} else {
			result = 256;
		}

		return result;
	}

	protected void onInitResult(Integer result) {
		super.onPostExecute(result);

		// initDone is set before dismiss so that the dismiss listener sees it and starts the
		// login.
		initDone = true;
		progressDialog.dismiss();

		// 256: 初始化成功；257: 没有APK文件，无需初始化；258: APK文件名修改失败
		switch (result) {
		case 257:
		case 256:
			Toast.makeText(activity.context, "初始化成功", Toast.LENGTH_SHORT).show();
			
			int newVersionCode = AppUtils.getVersionCode(activity.context);
			activity.prefs.put("ISFIXED", true);
			activity.prefs.put("VERSION", newVersionCode);
			break;
		// On 258, and on any other code, the prefs are not written, so the sync runs again on the
		// next launch.
		case 258:
			Logger.error("LoginActivity", "初始化失败, APK文件名没修改成功", true);
			Toast.makeText(activity.context, "初始化失败", Toast.LENGTH_LONG).show();
			break;
		default:
		}
	}

}
