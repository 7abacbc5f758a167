/*
 * Uploads each stored install record not yet marked as uploaded for the current user, one SOAP
 * call per record, and reports progress by broadcast. onPreExecute cancels the task when offline
 * or without network, then broadcasts state 1 and sets the application's upload-report flag.
 * onCancelled broadcasts 3, and onPostExecute broadcasts 2 for overall success or 3 otherwise.
 * doInBackground first calls updateWorkId with the user's id for rows that match this device's id,
 * the user's area code and the user's name. It then queries rows with i_upload='0' for that id and
 * passes each one to uploadRecord. The overall result is the AND of the per-record results.
 */
package cn.evledex.mmassistantphone.upload;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.evledex.mmassistantphone.MMAssistantApplication;
import cn.evledex.mmcommon.dao2.InstallRecordDAO;
import cn.evledex.mmcommon.model.AreaInfo;
import cn.evledex.mmcommon.model.InstallRecord;
import cn.evledex.mmcommon.model.UserInfo;

import com.talrilio.util.log.Logger;
import com.talrilio.util.network.NetworkUtils2;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 上传已安装记录，只上传i_upload='0'的数据
 */
public class InstallRecordUploadTask extends AsyncTask<Void, Void, Boolean> {

	private Context context;
	/**
	 * Created once and used on the background thread for the work-id update and the query;
	 * uploadRecord creates its own DAO for the per-row update.
	 */
	private InstallRecordDAO dbHelper;

	public InstallRecordUploadTask(Context context) {
		this.context = context;
		dbHelper = new InstallRecordDAO(context);
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// Starts true, so a missing user or no pending rows counts as success and leads to
		// broadcast state 2.
		Boolean result = true;
		UserInfo userInfo = ((MMAssistantApplication) context.getApplicationContext()).getCurrentUser();
		if (userInfo != null) {
			// Rows whose i_work_id still holds this device's id are the ones the update below
			// selects.
			String imei = MMAssistantApplication.ANDROID_ID;
			AreaInfo areaInfo = userInfo.getArea();
			// The work-id update runs only when the user name and the area code are both
			// non-empty.
			if(!TextUtils.isEmpty(userInfo.getUserName()) && areaInfo !=null && !TextUtils.isEmpty(areaInfo.getCode())){
				// 单引号转义，避免拼接的条件被破坏
				String sql ="i_work_id = '"+imei+"' and i_area_code='"+areaInfo.getCode().replace("'", "''") +"' and i_username='"+userInfo.getUserName().replace("'", "''")+"' ";
				System.out.println(sql);
				dbHelper.updateWorkId(userInfo.getId(), sql);
			}
			// For a user id of 42 this gives "i_upload='0' and i_work_id='42'".
			String where = "i_upload='0' and i_work_id='" + userInfo.getId() + "'";

			try {
				List<InstallRecord> recordList = dbHelper.queryWhere(where);
				if (recordList != null && recordList.size() > 0) {
					for (InstallRecord record : recordList) {
						// uploadRecord runs before the && is evaluated, so every record is still
						// attempted after one fails; only the overall result turns false.
						boolean uploadResult = uploadRecord(record);
						result = result && uploadResult;
					}
				}
			}
			catch (Exception e) {
				// If the query or a runtime exception from uploadRecord ends the loop, the task
				// reports failure.
				e.printStackTrace();
				result = false;
			}
		}
		return result;
	}

	/** 记录安装信息到服务器 */
	private boolean uploadRecord(InstallRecord record) {
		// Builds the same entity as InstallHistoryUploadTask. Only IOException and
		// XmlPullParserException are caught here and return false. Runtime exceptions propagate to
		// doInBackground, whose catch ends the loop.
		try {
			String WSDL_SERVICE = "http://ws.example/Webservice/ZebraWS.asmx";
			String WSDL_TARGET_NAMESPACE = "http://ns.example/";
			String methodName = "AddResourceInstallHistoryForAndroid";

			SoapObject request = new SoapObject(WSDL_TARGET_NAMESPACE, methodName);
			SoapObject entity = new SoapObject(WSDL_TARGET_NAMESPACE, "entity");
			entity.addProperty("Id", "");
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

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER10);
			envelope.bodyOut = request;
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);
			HttpTransportSE transport = new HttpTransportSE(WSDL_SERVICE);
			// The SOAPAction is the namespace followed by the method name.
			transport.call(WSDL_TARGET_NAMESPACE + methodName, envelope);
			SoapObject object2 = (SoapObject) envelope.bodyIn;
			// Any reply text other than "true" (case ignored) parses as false.
			Boolean result = Boolean.parseBoolean(object2.getProperty(0).toString());
			Logger.info("UploadAsynTask", "uploadResult=" + result + " " + record.getColumn_resource_id() + " "
					+ record.getColumn_imei(), true);
			// Only a true reply updates the row's upload value to "1".
			if (result != null && result) {
				if (record != null) {
					InstallRecordDAO helper = new InstallRecordDAO(context);
					helper.updateUpload(record.getColumn_id(), "1");
				}
			}
			return result;
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		catch (XmlPullParserException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	protected void onPreExecute() {
		MMAssistantApplication app = (MMAssistantApplication) context.getApplicationContext();
		if (app.checkOffiline()) {
			cancel(true);
		}
		if (!NetworkUtils2.isNetworkAvailable(context)){
			cancel(true);
		}
		// State 1 means the upload has started. This broadcast is sent even when the task was just
		// cancelled. A cancelled task never reaches onPostExecute; onCancelled then reports state 3.
		Intent intent = new Intent("cn.evledex.mmassistant.InstallRecordFragment.upload_state");
		intent.putExtra("upload_state", 1);
		context.sendBroadcast(intent);
		
		// The flag is set before any upload runs and set again in onPostExecute.
		app.setUploadReport(true);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		Intent intent = new Intent("cn.evledex.mmassistant.InstallRecordFragment.upload_state");
		// A cancelled task reports the same state 3 as a failed upload, so listeners cannot tell
		// the two apart.
		intent.putExtra("upload_state", 3);
		context.sendBroadcast(intent);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		int num = 0;
		// result is never null here, because doInBackground only returns values derived from true.
		if (!result)
			num = 3;
		else
			num = 2;
		Intent i1 = new Intent("cn.evledex.mmassistant.InstallRecordFragment.upload_state");
		i1.putExtra("upload_state", num);
		context.sendBroadcast(i1);
		
		MMAssistantApplication app = (MMAssistantApplication) context.getApplicationContext();
		// The same flag is set again after the final state has been broadcast.
		app.setUploadReport(true);
	}

}
