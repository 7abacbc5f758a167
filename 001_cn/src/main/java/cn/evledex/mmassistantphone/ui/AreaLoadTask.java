/*
 * Fetches all areas from a SOAP web service on a background thread, along with version info from
 * UpdateHelper. On the UI thread it then either keeps the areas in the activity and persists them
 * on a separate thread, or falls back to activity.loadAreasFromRaw(). A loading dialog is shown in
 * onPreExecute and always dismissed in the finally block of onAreasLoaded. If the fetched version
 * is newer than the installed one, a message with what = 1 carries the VersionInfo to the
 * activity's handler.
 */
package cn.evledex.mmassistantphone.ui;

import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Message;
import android.widget.Toast;

import cn.evledex.mmassistantphone.qrcode.LoadingDialogs;
import cn.evledex.mmassistantphone.qrcode.UpdateHelper;
import cn.evledex.mmcommon.model.AreaInfo;
import cn.evledex.mmcommon.model.VersionInfo;
import com.talrilio.util.log.Logger;

import java.util.ArrayList;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

class AreaLoadTask extends
		AsyncTask<Void, Void, cn.evledex.mmcommon.model.DailyLoadData> {

	final LoginActivity activity;

	private Dialog progressDialog;

	AreaLoadTask(LoginActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		// 显示进度条
		progressDialog = LoadingDialogs
				.createSimpleLoadingDialog(activity.context);
		progressDialog.show();
	}

	@Override
	protected cn.evledex.mmcommon.model.DailyLoadData doInBackground(Void... params) {
		return loadAreas(params);
	}

	@Override
	protected void onPostExecute(cn.evledex.mmcommon.model.DailyLoadData result) {
		onAreasLoaded(result);
	}

	/**
	 * Every exception, whether from the network, a cast or a missing property, is swallowed, so
	 * the caller always gets a DailyLoadData whose areas or versionInfo may be null. Both fetches
	 * share one try, so a failed area request also skips the version fetch.
	 */
	protected cn.evledex.mmcommon.model.DailyLoadData loadAreas(Void... params) {
		final String NAMESPACE = "http://ws.example/";
		final String METHOD_NAME = "GetAllArea";
		String SOAP_ACTION = NAMESPACE + METHOD_NAME;

		cn.evledex.mmcommon.model.DailyLoadData result = new cn.evledex.mmcommon.model.DailyLoadData();
		try {
			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER10);
			envelope.bodyOut = request;
			// /* 设置是否调用的是.Net开发的WebService */
			envelope.dotNet = true;
			// /* 等价于envelope.bodyOut = request; */
			envelope.setOutputSoapObject(request);
			HttpTransportSE ht = new HttpTransportSE(
					"http://pcweb.service.example/Webservice/ZebraWS.asmx");
			ht.call(SOAP_ACTION, envelope);
			SoapObject objs = (SoapObject) envelope.getResponse();

			// Each response child becomes an AreaInfo whose index is its position, so the third
			// child gets index 2 and the service's order is kept.
			ArrayList<AreaInfo> ais = new ArrayList<AreaInfo>();
			AreaInfo ai = null;
			SoapObject item = null;
			for (int i = 0; i < objs.getPropertyCount(); i++) {
				item = (SoapObject) objs.getProperty(i);
				ai = new AreaInfo();
				ai.setId(item.getPropertyAsString("Id"));
				ai.setCode(item.getPropertyAsString("Code"));
				ai.setName(item.getPropertyAsString("Name"));
				ai.setSuperiorCode(item.getPropertyAsString("SuperiorCode"));
				ai.setIndex(i);

				ais.add(ai);
			}
			// Areas are assigned before the version fetch, so a failure in fetchVersionInfo still
			// leaves the area list in the result.
			result.areas = ais;

			UpdateHelper updater = UpdateHelper.getInstance();
			VersionInfo info = updater.fetchVersionInfo();
			result.versionInfo = info;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	protected void onAreasLoaded(cn.evledex.mmcommon.model.DailyLoadData result) {
		try {
			ArrayList<AreaInfo> loadedAreas = result.areas;
			// A null list and an empty list both count as failure and lead to the raw fallback
			// with a toast.
			if ((loadedAreas != null) && (loadedAreas.size() > 0)) {
				activity.allAreas.addAll(loadedAreas);
				activity.prefs.setAreaSynced();

				// 换成省市区的数据
				new Thread(new AreaListUpdater(this, loadedAreas)).start();

				// 刷新省市按钮
				activity.loadProvinces();
			} else {
				Toast.makeText(activity.context, "读取城市数据失败", Toast.LENGTH_SHORT)
						.show();
				activity.loadAreasFromRaw();
			}

			// 升级提示
			if (result.versionInfo != null) {
				try {
					// The installed versionName is compared with the fetched info. A
					// NameNotFoundException is only printed, and no update message is sent.
					String version = activity
							.getPackageManager()
							.getPackageInfo(activity.getPackageName(),
									PackageManager.GET_CONFIGURATIONS).versionName;

					cn.evledex.mmcommon.model.VersionInfo versionInfo = result.versionInfo;
					if (UpdateHelper.getInstance().isNewerVersion(versionInfo,
							version)) {
						Message msg = activity.handler.obtainMessage();
						msg.what = 1;
						msg.obj = versionInfo;
						activity.handler.sendMessage(msg);
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}

			Logger.debug("LoginActivity", "result null:" + (loadedAreas == null)
					+ " dld.versionInfo null:" + (result.versionInfo == null),
					true);
		} finally {
			// 隐藏进度条，以防不测
			progressDialog.dismiss();
		}
	}
	
}
