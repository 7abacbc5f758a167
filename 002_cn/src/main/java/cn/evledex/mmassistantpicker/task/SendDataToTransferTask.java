/*
 * Sends one app's transfer request to a resident service off the UI thread. doInBackground opens a
 * connection through ConnToDeamon and builds a header from the app's package name, the user id,
 * the data id, a fresh random UUID and the caid. It packs that header with TransferFunc and writes
 * it to the connection's transfer client. The Boolean result then drives onPostExecute, which
 * shows a long toast on the UI thread for either failure or completion.
 */
package cn.evledex.mmassistantpicker.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import cn.evledex.android.message.ByteMessageCallbak;
import cn.evledex.mmassistantpicker.util.ConnToDeamon;
import cn.evledex.mmcommon.deamon.function.TransferFunc;
import cn.evledex.mmcommon.model.AppInfo;

import com.talrilio.util.log.DebugLog;

import java.util.UUID;

public class SendDataToTransferTask extends AsyncTask<Void, Void, Boolean> {

	/**
	 * Passed as the third DebugLog argument on every log call in this task.
	 */
	final boolean SAVE_TO_LOG = true;
	Context mContext;
	AppInfo mInfo;
	String mUserId;
	ByteMessageCallbak mCallback;

	public SendDataToTransferTask(Context context, AppInfo info, String userid, ByteMessageCallbak callback) {
		this.mInfo = info;
		this.mUserId = userid;
		this.mContext = context;
		this.mCallback = callback;
	}

    @Override
    protected Boolean doInBackground(Void... params) {

        ConnToDeamon conn = new ConnToDeamon(mContext, mCallback);

        try {
            boolean isConn = conn.setupConnection();
            if (!isConn) {
                DebugLog.i("SendDataToTransferTask", "failure=" + mInfo.toString(), SAVE_TO_LOG);
                return false;
            }
            DebugLog.i("SendDataToTransferTask", "send=" + mInfo.toString(), SAVE_TO_LOG);
            TransferFunc func = new TransferFunc();
            String content = func.makeHeadParam(mInfo.getPackageName(), mUserId, mInfo.getDataId(),
                                                UUID.randomUUID().toString(), mInfo.getCaid());
            byte[] data = func.makeSendData(content);
            func.sendData(conn.getTransferClient(), data);
        } catch (Exception e) {
            DebugLog.e("SendDataToTransferTask", "Exception=" + e + ",msg=" + e.getMessage(), SAVE_TO_LOG);
            return false;
        }

        return true;

    }

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (!result) {
			Toast.makeText(mContext, "发送信息给驻留服务失败!", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(mContext, "完成信息发送!", Toast.LENGTH_LONG).show();
		}
	}

}
