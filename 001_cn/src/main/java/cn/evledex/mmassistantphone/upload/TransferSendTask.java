/*
 * Sends one message about an app over a connection opened by FileTransferConnector, off the UI
 * thread, then shows a toast with the outcome. doInBackground connects, then builds a header
 * string with TransferFunc from the package name, the content, the data id, a new random UUID and
 * the caid. It converts that string to bytes and writes them to the connector's client. A failed
 * connection or any exception gives false.
 */
package cn.evledex.mmassistantphone.upload;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import cn.evledex.android.message.ByteMessageCallbak;
import cn.evledex.mmassistantphone.qrcode.FileTransferConnector;
import cn.evledex.mmcommon.deamon.function.TransferFunc;
import cn.evledex.mmcommon.model.AppInfo;

import com.talrilio.util.log.Logger;

import java.util.UUID;

public class TransferSendTask extends AsyncTask<Void, Void, Boolean> {

	AppInfo appInfo;
	String content;
	Context context;
	/**
	 * Handed to FileTransferConnector when the connection is created.
	 */
	ByteMessageCallbak callback;

	public TransferSendTask(Context context, AppInfo appInfo, String content, ByteMessageCallbak callback) {
		this.appInfo = appInfo;
		this.content = content;
		this.context = context;
		this.callback = callback;
	}

	@Override
	protected Boolean doInBackground(Void... arg0) {
		FileTransferConnector connector = new FileTransferConnector(context,callback);
		try {
			// If the connection fails, the app info is logged and nothing is sent.
			if (!connector.connect()) {
				Logger.info("SendDataToTransferTask", "failure=" + appInfo.toString(), true);
				return false;
			}
			TransferFunc messageHelper = new TransferFunc();
			// A new random UUID is generated for every send, so each message carries its own id.
			String result = messageHelper.makeHeadParam(appInfo.getPackageName(), content, appInfo.getDataId(), UUID.randomUUID().toString(),appInfo.getCaid());
			byte[] value = messageHelper.makeSendData(result);
			messageHelper.sendData(connector.getClient(), value);
			Logger.info("SendDataToTransferTask", "send=" + result, true);
		} catch (Exception e) {
			Logger.error("SendDataToTransferTask", "Exception=" + e + ",msg=" + e.getMessage(), true);
			return false;
		}
		return true;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// result is never null, because doInBackground returns only true or false.
		if (!result) {
			Toast.makeText(context, "发送信息给驻留服务失败!", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(context, "完成信息发送!", Toast.LENGTH_LONG).show();
		}
	}

}
