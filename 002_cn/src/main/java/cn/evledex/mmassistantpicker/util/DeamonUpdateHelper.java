/*
 * Downloads and installs a companion service package when it is missing. update checks the
 * installed non-system packages and, if the package is absent, asks the user; confirming runs
 * doUpdate. doUpdate streams the file from the given URL into a private directory on a background
 * task while a dialog shows percent progress. A finished, uncancelled download moves on to
 * checkInstallSetting, which either sends the user to application settings when installs from
 * unknown sources are off, or launches the system installer. The context must be an Activity,
 * because results are requested through startActivityForResult.
 */
package cn.evledex.mmassistantpicker.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import cn.evledex.mmassistantpicker.R;

import com.talrilio.util.network.HttpClient;
import com.talrilio.util.network.Response;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class DeamonUpdateHelper {

	private static final String TAG = DeamonUpdateHelper.class.getSimpleName();
	
	public static final int INSTALL_DEAMON_REQUEST_CODE = 11;
	private static final String DEAMON_PACKAGENAME = "com.mm.zebra";
	private static final int INSTALL_APP_REQUEST_CODE = 10;

	/**
	 * Single shared instance. Every getInstance call replaces the stored context, so dialogs
	 * always use the caller's latest context.
	 */
	private static DeamonUpdateHelper instance;
	private Context mContext;
	/**
	 * Set by the progress dialog's cancel button and read by the background download loop; it is
	 * reset at the start of each download.
	 */
	private boolean mIsCancel = false;

	private DeamonUpdateHelper (Context ctx) {
		mContext = ctx;
	}
	
	public static DeamonUpdateHelper getInstance (Context ctx) {
		if (instance == null) {
			instance = new DeamonUpdateHelper(ctx);
		}
		instance.mContext = ctx;
		return instance;
	}
	
	private boolean checkExist () {
		boolean isExist = false;
		PackageManager manager = mContext.getPackageManager();

		List<PackageInfo> packages = manager.getInstalledPackages(0);
		for (PackageInfo packageInfo : packages) {
			
			// Only non-system packages are compared, so a system-installed copy of the package is
			// not counted as present.
			if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) { // 非系统应用程序
				if (packageInfo.packageName.equals(DEAMON_PACKAGENAME)) {
					isExist = true;
					break;
				}
			}
		}
		
		return isExist;
	}
	
	public void update (final String url) {
		
		// When the package is already present, update does nothing.
		if (!checkExist()) {
			// 提示下载服务程序
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("下载服务程序");
			builder.setMessage(mContext.getResources().getString(R.string.download_deamon_prompt));
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	
				public void onClick(DialogInterface dialog, int which) {
					doUpdate(url);
				}
			});
			builder.setNegativeButton("取消", null);
			AlertDialog dialog = builder.create();
			// Back press cannot dismiss this dialog; the user has to choose a button.
			dialog.setCancelable(false);
			dialog.show();
		}
	}

	private void doUpdate (final String sigUrl) {
		
		final String url = sigUrl;
		mIsCancel = false;
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("下载进度");
		builder.setMessage(String.format("下载 %s", "0%"));
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				mIsCancel = true;
			}
			
		}); 
		final AlertDialog dialog = builder.create();
		dialog.setCancelable(false);
		
		AsyncTask<Object, Object, Object> async = new AsyncTask<Object, Object, Object>()
		{
		
			@Override
			protected Object doInBackground(Object... params) {
				String path = getJarPath();
				if (!TextUtils.isEmpty(path))
				{					
					File file = new File(path);
					// Any earlier copy is removed, so the new download starts from an empty file.
					if(file.exists()){
						file.delete();
					}
					
					BufferedInputStream in=null;
					FileOutputStream out=null;
					byte[] buf=new byte[1024];
					int size=0;
					double temp = 0;
					try {
						Response response = new HttpClient().get(url, null);
						// The content length in bytes, used only to compute the percentage.
						double length = response.getHttpResponse().getEntity().getContentLength();
						in=new BufferedInputStream(response.asStream());
						out=new FileOutputStream(path);
						// Made readable by all users so the system installer can open it from this
						// app's private directory.
						file.setReadable(true, false);
						
						publishProgress("0%");
						Log.d(TAG, "0%");
						// Each chunk of up to 1024 bytes updates the progress. With a 2048-byte
						// body, the first chunk gives (int)(1024/2048*100) = 50%. Setting
						// mIsCancel stops the loop after the current chunk, yet path is still
						// returned, so onPostExecute checks the flag again before installing.
						while(((size=in.read(buf))!=-1) && !mIsCancel){
							temp+=size;
							out.write(buf,0,size);
							
							publishProgress(String.valueOf((int)(temp/length*100))+"%");
							Log.d(TAG, String.valueOf((int)(temp/length*100))+"%");
						}
						return path;
					} catch (Exception e) {
						e.printStackTrace();
						// Any network or file failure returns null, which skips installation.
						return null;
					}finally{
						try{
							if(out!=null) out.close();
							if(in!=null) in.close();
						}catch(IOException e){
							e.printStackTrace();
						}
					}
				}
				
				return null;
			}
			
			@Override
			protected 	void onPreExecute() 
			{
				super.onPreExecute();
				dialog.show();
			}
			
			@Override
			protected void onProgressUpdate(Object... values) 
			{
				super.onProgressUpdate(values);
				dialog.setMessage(String.format("下载 %s", String.valueOf(values[0])));
			}
		
			@Override
			protected void onPostExecute(Object result) {
				super.onPostExecute(result);
				// The dialog is closed in every case, but installation only proceeds after a
				// completed, uncancelled download.
				if (!mIsCancel && result != null) {
					dialog.setMessage("完成");
					checkInstallSetting();
				}
				dialog.cancel();
			}
			
		};
		async.execute();
	}
	
	public void checkInstallSetting () {
		
		// Reads the unknown-sources setting, defaulting to 0 (off) when it is absent.
		int result = Settings.Secure.getInt(mContext.getContentResolver(),
				Settings.Secure.INSTALL_NON_MARKET_APPS, 0);
		if (result == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("更新");
			builder.setMessage("更新");
			builder.setPositiveButton("更新", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent();
					// Opens application settings with request code 10, so the user can turn the
					// option on.
					intent.setAction("android.settings.APPLICATION_SETTINGS");
					((Activity) mContext).startActivityForResult(intent, INSTALL_APP_REQUEST_CODE);
				}
			});
			builder.setNegativeButton(R.string.cancel, null);
			builder.create().show();
		}
		else {
			installApp();
		}
	}

	private void installApp () {
		
		// Rebuilds the same path the download wrote to. The public request code 11 lets the
		// calling Activity recognise the installer's result.
		String fileName = getJarPath();
		Uri uri = Uri.fromFile(new File(fileName));
		Intent intent = new Intent(Intent.ACTION_VIEW); 
        intent.setDataAndType(uri, "application/vnd.android.package-archive"); 
        ((Activity) mContext).startActivityForResult(intent, INSTALL_DEAMON_REQUEST_CODE);
	}
	
	private String getJarPath() {
		String path = null;

		String state = Environment.getExternalStorageState();
		// 如果状态不是mounted，无法读写
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			return null;
		} 
		else {  
			// 根据指定的文件名创建File对象
			StringBuilder sb = new StringBuilder();
			// getDir creates the directory if needed, and the world-readable mode lets the
			// installer read the APK.
			File saveFile = mContext.getDir("download", Context.MODE_WORLD_READABLE);
			sb.append(saveFile.getPath()).append(File.separator);
			sb.append("M_Deamon_FromHost").append(".apk");
			path = sb.toString();
			Log.d(TAG, path);
		}

		return path;
	}
}
