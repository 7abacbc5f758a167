/*
 * Receives RecommendFragment2's worker messages and applies them on the handler's thread. Message
 * 0 prepares the loading dialog and shows the list, 2 toasts an error text, 3 closes the dialog
 * and rebuilds the bundle list, and 4 puts one bundle's apps into the adapter. Other codes are
 * ignored.
 */
package cn.evledex.mmassistantphone.apps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import cn.evledex.mmassistantphone.qrcode.LoadingDialogs;
import cn.evledex.mmcommon.model.AppBundle;
import cn.evledex.mmcommon.model.AppInfo;

import java.util.ArrayList;

class RecommendHandler extends Handler {
    final RecommendFragment2 parent;
    
    RecommendHandler(RecommendFragment2 recommendfragment2){
        parent = recommendfragment2;
    }
    
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 0:
            // The first message 0 only creates a non-cancelable dialog through LoadingDialogs;
            // later ones call show on the existing dialog.
            if (parent.loadingDialog == null) {
            	parent.loadingDialog = LoadingDialogs.createProgressDialog(parent.getActivity());
            	parent.loadingDialog.setCancelable(false);
            } else {
            	parent.loadingDialog.show();
            }
            parent.setContentVisible(true);
            break;
        case 2:
            String msgStr = (String) msg.obj;
            Toast.makeText(parent.getActivity(), msgStr, Toast.LENGTH_SHORT).show();
            break;
        case 3:
            if (parent.loadingDialog != null) {
                if (parent.loadingDialog.isShowing())
                    parent.loadingDialog.dismiss();
            }
            parent.loadBundleList();
            break;
        case 4:
            Bundle b = (Bundle) msg.obj;
            AppBundle b1 = (AppBundle) b.getSerializable("bundle");
            ArrayList<AppInfo> apps = b.getParcelableArrayList("apps");
            // The "bundle" and "apps" keys match the ones BundleLoadThread writes.
            parent.bundleAdapter.putApps(b1, apps);
            parent.bundleAdapter.notifyDataSetChanged();
            break;
        }
    }
}
