/*
 * Loads the next slice of apps for one app type off the UI thread and posts it to the fragment's
 * uiHandler as message 1. Rows come from the local settings table first; when online and fewer
 * than a full page of 12 is found, it fetches one more page for the type's two levels and queries
 * again.
 */
package cn.evledex.mmassistantphone.apps;

import android.os.Message;

import cn.evledex.mmassistantphone.MMAssistantApplication;
import cn.evledex.mmcommon.model.AppInfo;

import java.util.List;

class LoadAppsThread extends Thread {

	final CategoryAppFragment appFragment;
	int page;
	int offset;

    public LoadAppsThread(CategoryAppFragment appFragment, Integer...params) {
        super();
        this.appFragment = appFragment;
		this.page = params[0].intValue();
		this.offset = params[1].intValue();
	}


    @Override
    public void run() {
        // With 27 apps shown, page 3 and offset 3 give numLoad 9 and offsetInPage 27, so rows 27
        // to 35 complete page 3.
        int numLoad = 12 - offset;
        int offsetInPage = (page - 1) * 12 + offset;
        // 单引号转义，防止类型名破坏查询条件
        List<AppInfo> appInfos = appFragment.appSettingsDao.queryPage("pa_type='"
                + String.valueOf(appFragment.appType.getTypeName()).replace("'", "''") + "'", numLoad, offsetInPage);
        boolean offline = ((MMAssistantApplication) appFragment.getActivity().getApplicationContext())
                .isOfflineUse();
        // 如果小于1页，应该在网络上加载下一页
        if (!offline && appInfos.size() < 12) {
            try {
                // The page after the last one recorded for this two-level type is the one fetched.
                int nextPage = appFragment.appInfoDao.getLoadPage2(appFragment.appType.getTwoLevel());
                appFragment.appInfoLoader.fetchAndSyncPage(appFragment.appType.getOneLevel(), appFragment.appType.getTwoLevel(),
                        nextPage + 1);
                appInfos = appFragment.appSettingsDao.queryPage("pa_type='"
                        + String.valueOf(appFragment.appType.getTypeName()).replace("'", "''") + "'", numLoad, offsetInPage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        Message msg = new Message();
        msg.obj = appInfos;
        msg.what = 1;
        appFragment.uiHandler.sendMessage(msg);
	}

}
