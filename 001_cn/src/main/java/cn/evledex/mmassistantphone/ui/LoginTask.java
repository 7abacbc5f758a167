/*
 * Logs in against a SOAP web service using the username and the AES-encrypted password from the
 * activity's fields, plus the selected area unless its code is 0000. The background step builds a
 * UserInfo from the response and saves the login details together with the province and city
 * button texts. On the UI thread the user gets the area and becomes the application's current
 * user. The username, and the password if remember is checked, go into prefs, and
 * MainTabHostActivity replaces the login screen. Any failure yields null and a toast.
 */
package cn.evledex.mmassistantphone.ui;

import android.app.Dialog;
import android.os.AsyncTask;
import android.widget.Toast;

import cn.evledex.mmassistantphone.MMAssistantApplication;
import cn.evledex.mmassistantphone.qrcode.LoadingDialogs;
import cn.evledex.mmcommon.common.AesCipher;
import cn.evledex.mmcommon.dao2.LoginInfoDAO;
import cn.evledex.mmcommon.model.UserInfo;
import com.talrilio.util.log.Logger;
import com.talrilio.util.network.NetworkUtils2;
import com.talrilio.util.activity.ActivityUtils;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

class LoginTask extends AsyncTask<Void, Void, UserInfo> {

	final LoginActivity activity;
	
	private Dialog progressDialog;

	public LoginTask(LoginActivity activity) {
		this.activity = activity;
		
		progressDialog = LoadingDialogs.createLoadingDialog(
				activity.context, "正在登录,请稍候");
	}

	@Override
	protected UserInfo doInBackground(Void... params) {
		return login(params);
	}

	@Override
	protected void onCancelled() {
		progressDialog.cancel();
	}

	@Override
	protected void onPostExecute(UserInfo result) {
		onLoginResult(result);
	}

	@Override
	protected void onPreExecute() {
		// As in InitializationTask, cancel(true) does not stop the dialog from showing.
		// onCancelled cancels it, and onLoginResult does not run.
		if (!NetworkUtils2.isNetworkAvailable(activity.context)) {
			Toast.makeText(activity.context, "请开启网络连接", Toast.LENGTH_SHORT).show();
			
			cancel(true);
		}
		
		progressDialog.show();
	}

	/**
	 * Every exception is logged and turns into a null result, which onLoginResult reports as a
	 * wrong account or password.
	 */
	protected UserInfo login(Void... params) {
		UserInfo result = null;
		try {
			String username = activity.nameText.getText().toString().trim();
			AesCipher tool = new AesCipher();
			String password = tool.encrypt(activity.passwordText
					.getText().toString().trim());

			final String NAMESPACE = "http://ws.example/";
			final String METHOD_NAME = "MMLogin";
			String SOAP_ACTION = NAMESPACE + METHOD_NAME;
			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
			request.addProperty("nusername", username);
			request.addProperty("npassword", password);

			SoapObject entity = new SoapObject(NAMESPACE, "entity");
			// For the nationwide area, code 0000, the entity is still attached but carries no
			// properties.
			if (!"0000".equals(activity.currentArea.getCode())) { // 全国的信息不用带上
				entity.addProperty("Id", activity.currentArea.getId());
				entity.addProperty("Name", activity.currentArea.getName());
				entity.addProperty("Code", activity.currentArea.getCode());
				entity.addProperty("SuperiorCode",
						activity.currentArea.getSuperiorCode());
			}
			request.addSoapObject(entity);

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

			UserInfo ui = new UserInfo();
			ui.setId(objs.getPropertyAsString("Id"));
			ui.setStatus(objs.getPropertyAsString("Status"));
			ui.setUserName(objs.getPropertyAsString("UserName"));
			ui.setPassword(objs.getPropertyAsString("Password"));

			String temp = objs.getPropertyAsString("Sex");
			// Integer.valueOf throws on a non-numeric Sex value, which lands in the catch and
			// fails the whole login.
			ui.setSex(Integer.valueOf(temp));

			ui.setPhone(objs.getPropertyAsString("Phone"));
			ui.setEmail(objs.getPropertyAsString("Email"));
			ui.setAddress(objs.getPropertyAsString("Address"));
			ui.setCONTACT(objs.getPropertyAsString("CONTACT"));

			// This save runs on the worker thread and only after every response field has been
			// parsed, so a failed parse saves nothing.
			LoginInfoDAO dao = new LoginInfoDAO(activity);
			dao.saveLoginInfo(ui.getId().trim(), activity.provinceButton
					.getText().toString().trim(), activity.cityButton.getText()
					.toString().trim(), activity.nameText.getText().toString()
					.trim());
			
			result = ui;

		} catch (Exception e) {
			Logger.error("LoginActivity", "" + e);
		}
		
		return result;
	}

	protected void onLoginResult(UserInfo result) {
		try {
			if (result != null) {
				LoginActivity.saveAreaOf(activity, activity.currentArea);

				result.setArea(activity.currentArea);

				activity.app.setCurrentUser(result);

				activity.prefs.put("username", activity.nameText
						.getText().toString());
				// When remember is unchecked, an empty password is stored, which overwrites any
				// saved one.
				activity.prefs
						.put("password", (activity.rememberCheck.isChecked()) ? activity.passwordText
								.getText().toString()
								: "");
				
				// The main activity is started before this one finishes, and the application is
				// then marked as not in offline use.
				ActivityUtils.startActivity(activity, MainTabHostActivity.class, null);
				activity.finish();
				((MMAssistantApplication) activity.getApplicationContext()).setOfflineUse(false);
			} else {
				Logger.info("LoginActivity", "登录失败，请检查帐号密码是否正确");
				Toast.makeText(
						activity.context,
						"登录失败，请检查帐号密码是否正确",
						Toast.LENGTH_SHORT).show();
			}
		} finally {
			// The isShowing check skips cancelling a dialog that is already gone.
			if (progressDialog.isShowing()) {
				// 隐藏进度条，以防不测
				progressDialog.cancel();
			}
		}
	}
	
}
