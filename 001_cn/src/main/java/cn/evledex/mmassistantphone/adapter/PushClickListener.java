/*
 * Handles a row's push button. If the phone is not connected it shows a toast; otherwise it starts
 * a push of the app stored as the button's tag.
 */
package cn.evledex.mmassistantphone.adapter;

import android.view.View;
import android.widget.Toast;

import cn.evledex.mmassistantphone.MMAssistantApplication;
import cn.evledex.mmassistantphone.R;
import cn.evledex.mmcommon.model.AppInfo;

class PushClickListener implements android.view.View.OnClickListener {
    final DownloadListAdapter2 adapter;
    private final DownloadViewHolder holder;
    PushClickListener(DownloadListAdapter2 da, DownloadViewHolder vh) {
        adapter = da;
        holder = vh;
    }

    @Override
    public void onClick(View arg0) {
        MMAssistantApplication application = ((MMAssistantApplication) adapter.activity
                .getApplication());
        // 手机未连接
        if (application.mConnectState == -1) {
            Toast.makeText(adapter.activity, adapter.activity.getString(R.string.plz_connect_phone),
                    Toast.LENGTH_SHORT).show();
        } else {
            adapter.startPush(holder,
                    (AppInfo) arg0.getTag());
        }
    }
}
