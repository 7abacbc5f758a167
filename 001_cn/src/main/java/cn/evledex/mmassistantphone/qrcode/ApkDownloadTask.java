/*
 * Downloads the update APK described by a VersionInfo in the background. It writes the file to the
 * path UpdateHelper computes and shows percent progress in the dialog that
 * UpdateHelper.startDownload built. The shared helper.cancelled flag, set by CancelClickListener,
 * stops the copy loop and also suppresses the install prompt. On success onPostExecute hands off
 * to helper.promptInstall.
 */
package cn.evledex.mmassistantphone.qrcode;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import cn.evledex.mmcommon.model.VersionInfo;

import com.talrilio.util.network.HttpClient;
import com.talrilio.util.network.Response;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class ApkDownloadTask extends AsyncTask<Object, Object, Object> {
	final UpdateHelper helper;
	private final VersionInfo info;
	private final AlertDialog dialog;

	ApkDownloadTask(UpdateHelper updateHelper,AlertDialog dialog, VersionInfo info) {
		this.helper = updateHelper;
		this.dialog = dialog;
		this.info = info;
	}

	@Override
	protected Object doInBackground(Object... params) {

		// No path means external storage is not mounted; returning null ends the task before any
		// network call.
		String savePath = helper.getApkPath();

		if (TextUtils.isEmpty(savePath)) {
			return null;
		}
		File file = new File(savePath);
		// An older file at the same path is removed so the download starts from an empty file.
		if (file.exists()) {
			file.delete();
		}
		int byteDx = 1024;
		byte[] buffer = new byte[byteDx];
		int len = 0;
		double currentSize = 0f;
		double apkSize = 0f;// 文件总大小
		FileOutputStream fos = null;
		BufferedInputStream bis = null;
		try {
			Response r = new HttpClient().get(info.getUrl(), null);
			apkSize = r.getHttpResponse().getEntity().getContentLength();
			bis = new BufferedInputStream(r.asStream());
			fos = new FileOutputStream(savePath);
			// Marks the file readable by all users, not only the owner.
			file.setReadable(true, false);
			publishProgress("0%");

			Log.d(UpdateHelper.TAG, "0%");
			// Cancellation is checked once per 1024-byte chunk, and a cancel leaves the partly
			// written file in place.
			while (((len = bis.read(buffer)) != -1) && !helper.cancelled) {
				currentSize += len;
				fos.write(buffer, 0, len);
				// Percent is truncated to an int: 300 KB read of a 1200 KB content length gives
				// 25%.
				publishProgress(((int) (currentSize / apkSize * 100)) + "%");
				Log.d(UpdateHelper.TAG, ((int)(currentSize/apkSize*100))+"%");
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The exception is returned as the result so onPostExecute can tell a failure from a
			// finished download.
			return e;
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
				if (bis != null) {
					bis.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		// The dialog closes in every case, but install is offered only when the user did not
		// cancel and no exception came back.
		if (!helper.cancelled && !(result instanceof Exception)) {
			dialog.setMessage("完成");
			helper.promptInstall();
		}
		dialog.cancel();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog.show();
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		super.onProgressUpdate(values);
		dialog.setMessage(String.format("下载 %s", values[0]));
	}
}
