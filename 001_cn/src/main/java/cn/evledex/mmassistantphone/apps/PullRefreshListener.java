/*
 * Handles pull-to-refresh on the app list: pulling down only logs, while pulling up queues a
 * LoadAppsThread on the fragment's executor to load the next slice.
 */
package cn.evledex.mmassistantphone.apps;

import android.util.Log;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class PullRefreshListener implements PullToRefreshBase.OnRefreshListener2<ListView> {

	final CategoryAppFragment appFragment;

    PullRefreshListener(CategoryAppFragment appFragment) {
        this.appFragment = appFragment;
	}


    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        Log.i("CategoryAppFragment", "onPullDownToRefresh");
    }


    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        Log.i("CategoryAppFragment", "onPullUpToRefresh");
        // Pages hold 12 apps; with 27 loaded, page is 3 and the offset within it is 3.
        int page = appFragment.appAdapter.getAppList().size()/12 + 1;//当前page数
        int offsetInPage = appFragment.appAdapter.getAppList().size() % 12;
        appFragment.executor.execute(new LoadAppsThread(appFragment, page, offsetInPage));
    }

}
