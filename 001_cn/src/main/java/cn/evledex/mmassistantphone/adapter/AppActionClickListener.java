/*
 * Handles the action button on an AppListAdapter2 row. It chooses between opening, updating and
 * installing the app based on the button's label.
 */
package cn.evledex.mmassistantphone.adapter;

import android.view.View;
import android.widget.Button;

import cn.evledex.mmcommon.model.AppInfo;
import cn.evledex.mmcommon.common.ApkFileHelper;
import com.talrilio.util.dialog.DialogUtils;

/**
 * 本地应用操作按钮点击监听（打开、更新、安装）
 */
class AppActionClickListener implements android.view.View.OnClickListener {
	final AppListAdapter2 adapter;
	private final AppInfo appInfo;

	AppActionClickListener(AppListAdapter2 adapter, AppInfo aif) {
		this.adapter = adapter;
		appInfo = aif;
	}

	@Override
	public void onClick(View arg0) {
		// The action is chosen by the button's current label, so labels set elsewhere must match
		// these strings exactly.
		if (((Button) arg0).getText().equals("打开")) {
			adapter.openApp(appInfo);
		} else if (((Button) arg0).getText().equals("更新")) {
			adapter.installLocal((AppInfo) arg0.getTag());
		} else if (ApkFileHelper.isValidFile(appInfo.getPath())) {
			adapter.installLocal(appInfo);
		} else {
			DialogUtils.showConfirm(adapter.activity, "文件已经被删除请重新下载！",
					new DeleteConfirmListener2(this, appInfo));
		}
	}
}
