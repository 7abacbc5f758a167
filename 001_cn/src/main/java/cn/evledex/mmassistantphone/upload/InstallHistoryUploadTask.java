/*
 * Sends one install record to a SOAP web service as an "entity" inside an
 * AddResourceInstallHistoryForAndroid request, off the UI thread. onPreExecute cancels the task
 * when the application reports offline or no network is available. Otherwise doInBackground builds
 * the request from the record passed to execute and returns the boolean parsed from the reply, or
 * null if any exception is thrown. onPostExecute shows a toast and, on a true reply, updates the
 * record's local row through InstallRecordDAO. The record is kept in a field so that the UI-thread
 * callback can reach it after the background call.
 */
package cn.evledex.mmassistantphone.upload;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import cn.evledex.mmassistantphone.MMAssistantApplication;
import cn.evledex.mmcommon.dao2.InstallRecordDAO;
import cn.evledex.mmcommon.model.InstallRecord;

import com.talrilio.util.log.Logger;
import com.talrilio.util.network.NetworkUtils2;

import java.util.Calendar;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * 记录安装历史到WS服务器
 */
public class InstallHistoryUploadTask extends AsyncTask<InstallRecord, Void, Boolean> {

	private static final String TAG = InstallHistoryUploadTask.class.getSimpleName();

	/** 安装历史数据 */
	private InstallRecord record;
	
	/**
	 * Used on the UI thread for the application object, the network check, the toasts and the DAO.
	 */
	private Context context;

	public InstallHistoryUploadTask(Context context) {
		this.context = context;
	}

	@Override
	protected Boolean doInBackground(InstallRecord... params) {
		// With no record there is nothing to send, and false makes onPostExecute show the failure
		// toast.
		if (params.length == 0 || params[0] == null) {
			return false;
		}
		record = params[0];

		// Stays null when an exception is thrown; onPostExecute treats null like false.
		Boolean result = null;
		try {
			String WSDL_SERVICE = "http://ws.example/Webservice/ZebraWS.asmx";
			String WSDL_TARGET_NAMESPACE = "http://ns.example/";
			String methodName = "AddResourceInstallHistoryForAndroid";

			SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, methodName);
			SoapObject entity = new SoapObject(WSDL_TARGET_NAMESPACE, "entity");
			entity.addProperty("Id", "");
			// The time sent is the device's current time as Date.toString, not a time stored in
			// the record.
			entity.addProperty("CreateTime", Calendar.getInstance().getTime().toString());
			entity.addProperty("CreateUserId", record.getColumn_work_id());
			entity.addProperty("Phone", record.getColumn_phone_number());
			entity.addProperty("Mac", record.getColumn_mac());
			entity.addProperty("IMEI", record.getColumn_imei());
			entity.addProperty("MobileBrand", record.getColumn_phone_brand());
			entity.addProperty("MobileType", record.getColumn_phone_model());
			entity.addProperty("PackageId", "");
			// 页面版本
			entity.addProperty("PackageVersion", record.getColumn_app_version());
			// 安装状态
			entity.addProperty("ActivateStatus", "0");
			entity.addProperty("ResourceId", record.getColumn_resource_id());
			entity.addProperty("Flag", "0");
			entity.addProperty("PackageGuid", "");
			entity.addProperty("ErrorMessage", "");
			entity.addProperty("ResourceName", record.getColumn_app_name());
			entity.addProperty("ReInstall", "0");
			entity.addProperty("InstallState", "0");
			// 页面包名
			entity.addProperty("ResourcePackageName", record.getColumn_page_name());
			// 应用程序版本
			entity.addProperty("ResourceVersion", "");
			// 客户端IP地址
			entity.addProperty("ClientIP", "");
			entity.addProperty("ClientVersion", "Ultimate");
			entity.addProperty("IMSI", record.getColumn_serial());
			entity.addProperty("ClientOSName", "android_pad");// 操作系统名固定为 android_pad
			entity.addProperty("ClientOSBits", "32");
			entity.addProperty("MMVersion", record.getColumn_mm_version());
			entity.addProperty("ClientPlatform", "23");
			request.addSoapObject(entity);
			Logger.debug(TAG, "entity = " + entity.toString());

			// With the dotNet flag set, ksoap2 serializes in the style that .NET ASMX services
			// expect.
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE transport = new HttpTransportSE(WSDL_SERVICE);

			transport.call(WSDL_TARGET_NAMESPACE + methodName, envelope);

			SoapObject object2 = (SoapObject) envelope.bodyIn;

			// parseBoolean is true only for the text "true", ignoring case, so a reply of "1" or
			// "OK" counts as failure.
			result = Boolean.parseBoolean(object2.getProperty(0).toString());

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	@Override
	protected void onPreExecute() {
		// The cast requires the application object to be MMAssistantApplication.
		MMAssistantApplication app = (MMAssistantApplication) context.getApplicationContext();
		if (app.checkOffiline()) {
			cancel(true);
		}
		if (!NetworkUtils2.isNetworkAvailable(context)){
			cancel(true);
		}
	}

	@Override
	protected void onPostExecute(Boolean result) {
		Logger.debug(TAG, "AddResourceInstallHistoryTask result = " + result + ", info = " + record, true);

		// The null check prevents unboxing a null result into an exception.
		if (result != null && result) {
			Toast.makeText(context, "上传报表成功", Toast.LENGTH_SHORT).show();
			if (record != null) {
				InstallRecordDAO helper = new InstallRecordDAO(context);
				// Only a confirmed true reply updates the row by its id with "1", so a failed
				// upload leaves the row unchanged.
				helper.updateUpload(record.getColumn_id(), "1");
			}
		}
		else
			Toast.makeText(context, "上传报表失败", Toast.LENGTH_SHORT).show();
	}

}
