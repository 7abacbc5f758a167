/*
 * Confirms clearing an app whose APK file is missing at push time. It resets the app's stored APK
 * state, deletes its download records by "d_app_id", then clears the in-memory path and apk-exist
 * flag and redraws, so the row falls back to the "下载" label.
 */
package cn.evledex.mmassistantphone.adapter;

import android.content.DialogInterface;

import cn.evledex.mmcommon.model.AppInfo;

class DeleteConfirmListener implements DialogInterface.OnClickListener {

    private final AppInfo appInfo;
    final ItemButtonClickListener clickListener;

    DeleteConfirmListener(ItemButtonClickListener itemButtonClickListener, AppInfo info) {
        this.clickListener = itemButtonClickListener;
        this.appInfo = info;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.clickListener.adapter.downloadDao.resetApkState(this.appInfo.getId());

        // A failed record delete is only printed; the in-memory reset below still runs.
        try {
            clickListener.adapter.downloadRecordDao.delete("d_app_id",
                    String.valueOf(appInfo.getId()));
        } catch (SQLite3.Exception e) {
            e.printStackTrace();
        }
        this.appInfo.setPath("");
        appInfo.setApkExist(0);
        this.clickListener.adapter.notifyDataSetChanged();
    }
}
