/*
 * Listens for connectivity broadcasts and, when an active network is available and checkOffiline
 * returns false, starts an InstallRecordUploadTask with the receiving context.
 */
package cn.evledex.mmassistantphone.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import cn.evledex.mmassistantphone.MMAssistantApplication;
import cn.evledex.mmassistantphone.upload.InstallRecordUploadTask;

//当网络连接发生变化且网络可用时，重新向Web端上传信息
public class NetChangeReceiver extends BroadcastReceiver{

    /**
     * Both fields are overwritten on every connectivity broadcast and are read only within that
     * same call.
     */
    private ConnectivityManager connectivityManager;
    private NetworkInfo info;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();

        if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)){
            Log.d("NetChangeReceiver", "接受网络变化的广播");
            connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            info = connectivityManager.getActiveNetworkInfo();
            
            // getActiveNetworkInfo returns null when no network is active, hence the null check
            // before isAvailable.
            if(info != null && info.isAvailable()){
            	// The upload starts only when checkOffiline returns false; each qualifying
            	// broadcast starts a new task.
            	if(! ((MMAssistantApplication)context.getApplicationContext()).checkOffiline())
            	{
            		Log.d("NetChangeReceiver", "new UploadAsynTask().execute()");
            		new InstallRecordUploadTask(context).execute();
            	}
            }
        }
    }

}
