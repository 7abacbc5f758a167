/*
 * Submits a password change to a SOAP web service on a background thread while a progress dialog
 * is shown. onPreExecute checks offline mode and network state. doInBackground sends the user
 * name, both encrypted passwords and the selected area. onPostExecute reports the outcome and
 * closes ModifyPwdActivity on success. The task reads the activity's input fields and selectedArea
 * directly, so those must be set before execute is called.
 */
package cn.evledex.mmassistantphone.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import cn.evledex.mmassistantphone.MMAssistantApplication;
import cn.evledex.mmassistantphone.qrcode.LoadingDialogs;
import cn.evledex.mmcommon.common.AesCipher;
import com.talrilio.util.network.NetworkUtils2;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

class ChangePasswordTask extends AsyncTask<Void, Void, Boolean> {
    final ModifyPwdActivity activity;
    private ProgressDialog progressDialog;

    public ChangePasswordTask(ModifyPwdActivity activity) {
        this.activity = activity;
        progressDialog = LoadingDialogs.createProgressDialog(activity.context);
    }

    /**
     * Builds the MMUpdateUserPass request, calls the service and turns the first response property
     * into a Boolean; any exception, including one from a null selectedArea, yields false.
     */
    protected Boolean submitPassword(Void... params) {
        Boolean flag = false;
        try {
            String userName = activity.usernameInput.getText().toString();
            // Both passwords are trimmed and encrypted with a fresh AesCipher; the user name is
            // sent untrimmed.
            String oldPass = new AesCipher().encrypt(activity.pwdInput.getText().toString().trim());
            String newPass = new AesCipher().encrypt(activity.newPwdInput.getText().toString().trim());
            String methodName = "MMUpdateUserPass";
            SoapObject request = new SoapObject("http://service.example/", methodName);
            request.addProperty("userName", userName);
            request.addProperty("oldPass", oldPass);
            request.addProperty("newpPass", newPass);
            // The selected area travels as a nested entity element with Id, Name, Code and
            // SuperiorCode.
            SoapObject entity = new SoapObject("http://service.example/", "entity");
            entity.addProperty("Id", activity.selectedArea.getId());
            entity.addProperty("Name", activity.selectedArea.getName());
            entity.addProperty("Code", activity.selectedArea.getCode());
            entity.addProperty("SuperiorCode", activity.selectedArea.getSuperiorCode());
            request.addSoapObject(entity);
            SoapSerializationEnvelope envelop = new SoapSerializationEnvelope(100);
            envelop.bodyOut = request;
            envelop.dotNet = true;
            envelop.setOutputSoapObject(request);
            HttpTransportSE ht = new HttpTransportSE("http://webservice.example/Webservice/ZebraWS.asmx");
            // The SOAP action is the namespace followed by the method name.
            ht.call((new StringBuilder("http://service.example/")).append(methodName).toString(), envelop);
            SoapObject object = (SoapObject) envelop.bodyIn;
            Object result = object.getProperty(0);
            // parseBoolean gives true only for the text true in any letter case, so a reply such
            // as 1 counts as failure.
            flag = Boolean.valueOf(Boolean.parseBoolean(result.toString()));
        } catch (Exception e) {
            e.printStackTrace();
            flag = false;
        }
        return flag;
    }

    protected void onPasswordSubmitted(Boolean result) {
        progressDialog.cancel();
        if (result.booleanValue()) {
            Toast.makeText(activity.context, "修改密码成功", Toast.LENGTH_SHORT).show();
            activity.finish();
        } else {
            Toast.makeText(activity.context, "修改密码失败", Toast.LENGTH_SHORT).show();
        }
    }

    protected Boolean doInBackground(Void... args) {
        return submitPassword(args);
    }

    protected void onCancelled() {
        progressDialog.cancel();
    }

    protected void onPostExecute(Boolean result) {
        onPasswordSubmitted(result);
    }

    protected void onPreExecute() {
        MMAssistantApplication app = (MMAssistantApplication) activity.context.getApplicationContext();
        // cancel(true) here makes onCancelled run instead of onPostExecute, and onCancelled
        // dismisses the dialog shown below.
        if (app.checkOffiline())
            cancel(true);
        if (!NetworkUtils2.isNetworkAvailable(activity.context)) {
            Toast.makeText(activity.context, "请开启网络连接", Toast.LENGTH_SHORT).show();
            cancel(true);
        }
        progressDialog.show();
    }
}
