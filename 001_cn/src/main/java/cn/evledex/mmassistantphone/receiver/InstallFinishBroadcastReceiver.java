/*
 * Reacts to package broadcasts: a removal refreshes the application's cached list of installed
 * apps, and any other action that names this app's own package relaunches its launch activity in a
 * new task.
 */
package cn.evledex.mmassistantphone.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import cn.evledex.mmassistantphone.MMAssistantApplication;

/**
 * 
 * 类名称: InstallFinishBroadcastReceiver<br>
 * 类描述: 监听应用的安装/卸载<br>
 */
public class InstallFinishBroadcastReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // Package broadcasts carry a package: URI whose scheme-specific part is the package name.
        String packageName = intent.getData().getSchemeSpecificPart();
        String currentPkgName = context.getPackageName();
        // A null action, or any action other than removal, goes to the relaunch branch.
        if (action !=null && action.equals(Intent.ACTION_PACKAGE_REMOVED))
        {
        	//每次有应用被卸载的时候都需要更新一下本地缓存
        	MMAssistantApplication.reloadLocalInstalledApps();
        }
        else
        {
	        if (currentPkgName.equals(packageName))
	        {
		        System.out.println("");
	        
	        	PackageManager packageManager = context.getPackageManager();
		        Intent launchIntent = new Intent();
		        launchIntent = packageManager.getLaunchIntentForPackage(currentPkgName);
		        // A receiver's context is not an activity, so starting an activity from it needs
		        // FLAG_ACTIVITY_NEW_TASK.
		        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
		        context.startActivity(launchIntent);
	        }
        }
    }
}
