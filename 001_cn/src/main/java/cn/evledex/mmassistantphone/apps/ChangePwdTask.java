/*
 * Sends a password change to a SOAP web service off the main thread and reports the result.
 * onPreExecute cancels the task when the app is offline or the network is down, then shows a
 * loading dialog, and doInBackground builds and sends the request. onPostExecute hides the dialog
 * and either toasts success and leaves the form or toasts failure. Any exception while building,
 * sending or parsing yields false.
 */
package cn.evledex.mmassistantphone.apps;

import android.app.Dialog;
import android.os.AsyncTask;
import android.widget.Toast;

import cn.evledex.mmassistantphone.MMAssistantApplication;
import cn.evledex.mmassistantphone.qrcode.LoadingDialogs;
import cn.evledex.mmcommon.common.AesCipher;
import com.talrilio.util.network.NetworkUtils2;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

class ChangePwdTask extends AsyncTask<Void, Void, Boolean> {
		final ModifyPwdFragment owner;
	private Dialog progressDialog;

		public ChangePwdTask(ModifyPwdFragment aThis) {
			owner = aThis;
			// the dialog is built from owner.context, so the fragment's onCreateView must have run
			// first.
			progressDialog = LoadingDialogs
					.createSimpleLoadingDialog(aThis.context);
		}

		// update password
		protected Boolean updatePassword(Void... params){
			boolean returnValue = false;
			try {
				String OUTER_NAMESPACE = "http://service.example/";
				String METHOD_NAME = "MMUpdateUserPass";
				String ENTITY_NAMESPACE = "http://service.example/";
				String ENTITY_METHOD_NAME = "entity";

				String userName = owner.etUsername.getText().toString();
				
				// both passwords are trimmed before encryption, so surrounding spaces are not
				// sent; the user name is sent untrimmed.
				String oldPass = new AesCipher().encrypt(owner.etPwd.getText().toString().trim());
				String newPass = new AesCipher().encrypt(owner.etNewPwd
						.getText().toString().trim());

				SoapObject request = new SoapObject(OUTER_NAMESPACE, METHOD_NAME);

				request.addProperty("userName", userName);
				request.addProperty("oldPass", oldPass);
				request.addProperty("newpPass", newPass);

				// the user's area travels as a nested entity object inside the request.
				SoapObject areaRequest = new SoapObject(ENTITY_NAMESPACE,
						ENTITY_METHOD_NAME);
				areaRequest.addProperty("Id", owner.area.getId());
				areaRequest.addProperty("Name", owner.area.getName());
				areaRequest.addProperty("Code", owner.area.getCode());
				areaRequest.addProperty("SuperiorCode",
						owner.area.getSuperiorCode());
				request.addSoapObject(areaRequest);
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapSerializationEnvelope.VER10);
				envelope.bodyOut = request;
				// dotNet switches ksoap2 to the encoding expected by a .NET web service.
				envelope.dotNet = true;
				envelope.setOutputSoapObject(request);
				HttpTransportSE httpTransportSE = new HttpTransportSE(
						"http://pcweb.appstore.example/Webservice/ZebraWS.asmx");
				httpTransportSE.call(OUTER_NAMESPACE + METHOD_NAME, envelope);
				SoapObject soapObject = (SoapObject) envelope.bodyIn;
				// parseBoolean is true only for the text "true" in any case, so "True" counts as
				// success while "1" or any other reply counts as failure.
				returnValue = Boolean.parseBoolean(soapObject.getProperty(0)
						.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return returnValue;
		}

		protected void onResult(Boolean aBoolean) {
			progressDialog.cancel();

			if (aBoolean) {
				Toast.makeText(owner.context, "修改密码成功", Toast.LENGTH_SHORT).show();
				owner.goBack(null);
			} else {
				Toast.makeText(owner.context, "修改密码失败", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return updatePassword(params);
		}

		@Override
		protected void onCancelled() {
			progressDialog.cancel();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			onResult(result);
		}

		@Override
		protected void onPreExecute() {
			MMAssistantApplication application = (MMAssistantApplication) owner.context
					.getApplicationContext();
			if (application.checkOffiline()) {
				cancel(true);
			}
			if (!NetworkUtils2.isNetworkAvailable(owner.context)) {
				Toast.makeText(owner.context, "请开启网络连接", Toast.LENGTH_SHORT).show();
				cancel(true);
			}
			progressDialog.show();
		}
	}
