/*
 * Runs when the user confirms the missing-file dialog. It resets the app's APK state, deletes the
 * download rows with the app's path, marks the app as having no file and redraws the list.
 */
package cn.evledex.mmassistantphone.adapter;

import android.content.DialogInterface;

import cn.evledex.mmcommon.model.AppInfo;

class DeleteConfirmListener2 implements android.content.DialogInterface.OnClickListener {
	final AppActionClickListener parent;
	private final AppInfo appInfo;

	DeleteConfirmListener2(AppActionClickListener cl, AppInfo aif) {
		this.parent = cl;
		appInfo = aif;
	}

	public void onClick(DialogInterface dialog, int which) {
		parent.adapter.fileHelper.resetApkState(appInfo.getId());
		try {
			parent.adapter.downloadDao.delete("d_apk_path",
					appInfo.getPath());
		} catch (SQLite3.Exception e) {
			e.printStackTrace();
		}
		// The path is cleared only after the delete, because the delete matches rows by this path.
		appInfo.setPath("");
		appInfo.setApkExist(0);
		parent.adapter.notifyDataSetChanged();
	}

}
