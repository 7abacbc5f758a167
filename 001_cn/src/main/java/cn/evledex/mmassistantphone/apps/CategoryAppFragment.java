/*
 * Shows a pull-to-refresh list of apps for one app category and keeps its rows in step with
 * download broadcasts and the shared install task queue. onCreate() must run first: it reads the
 * category from the arguments, joins the TaskQueue listeners, registers the download receiver and
 * creates the executor. onCreateView() then calls initViews() before initData(), which builds the
 * adapter and queues the first load on that executor. refreshItems(), onAppListUpdated(),
 * onResume() and onActivityResult() only redraw rows from the adapter. onDestroy() undoes each
 * registration and stops the executor.
 */
package cn.evledex.mmassistantphone.apps;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.evledex.mmassistantphone.MMAssistantApplication;
import cn.evledex.mmassistantphone.R;
import cn.evledex.mmassistantphone.adapter.AppListAdapter2;
import cn.evledex.mmassistantphone.qrcode.LoadingDialogs;
import cn.evledex.mmassistantphone.ui.MainTabHostActivity;
import cn.evledex.mmcommon.dao2.AppTypeDao;
import cn.evledex.mmcommon.dao2.PreloadAppInfoDAO2;
import cn.evledex.mmcommon.download.AppDataManager;
import cn.evledex.mmcommon.model.AppInfo;
import cn.evledex.mmcommon.model.AppType;
import com.shell.adb.TaskQueue;
import com.shell.adb.TaskQueueListener;
import com.talrilio.util.log.Logger;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 应用商店列表
 */
public class CategoryAppFragment extends BaseAppFragment implements TaskQueueListener {

    /**
     * Handler bound to this fragment, so messages posted to it can reach the fragment's fields on
     * the UI thread.
     */
    Handler uiHandler = new CategoryHandler(this);

    AppTypeDao appInfoDao;//应用数据访问类

    PreloadAppInfoDAO2 appSettingsDao;

    AppDataManager appInfoLoader;

    PullToRefreshListView listView;
    AppListAdapter2 appAdapter;
    AppType appType;
    /**
     * Single-thread executor, so queued list loads run one at a time in the order they were
     * submitted.
     */
    ExecutorService executor;

    /**
     * Receiver for the download broadcast action; it is registered on the host activity, so it
     * must be unregistered there too.
     */
    private DownloadReceiver2 downloadReceiver;
    /** 进度条 */
    ProgressDialog progressDialog;

    /**
     * Must run after initViews, since it reads listView. The first load is queued on the executor
     * that onCreate() creates.
     */
    private void initData() {

        MainTabHostActivity activity = (MainTabHostActivity) getActivity();
        appInfoDao = new AppTypeDao(activity);
        appSettingsDao = new PreloadAppInfoDAO2(activity);
        appInfoLoader = new AppDataManager(activity);
        ListView lv = listView.getRefreshableView();
        appAdapter = new AppListAdapter2(activity, this);
        lv.setAdapter(appAdapter);

        progressDialog = LoadingDialogs.createProgressDialog(getActivity());
        // Runs off the UI thread, which is why onCreate() has to create the executor before the
        // view is built.
        executor.execute(new LoadAppsThread(this, 1, 0));
    }

    private void initViews(View rootView) {
     

         // Requires appType, which is read from the "arg_app_type" argument in onCreate().
         MainTabHostActivity.setTitle(appType.getTypeName());

        listView = (PullToRefreshListView) rootView.findViewById(R.id.app_list);
        listView.setOnRefreshListener(new PullRefreshListener(this));
    }

    @Override
    public void refreshItems() {
        // A connection state of -1 resets every listed app's state to 0, so no row keeps showing
        // progress from the lost connection; any other state only triggers the redraw below.
        switch (application.mConnectState) {
            case -1:
                // 连接失败时重置应用状态
                List<AppInfo> list2 = appAdapter.getAppList();
                for (AppInfo app : list2) {
                    app.setState(0);
                }
                break;
            default:
                break;
        }
        if (appAdapter != null) {
            appAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onHidden() {
        super.onHidden();
        // Stops the pull-to-refresh indicator, so a hidden page does not keep spinning.
        listView.onRefreshComplete();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            Serializable appTypeObj = bundle.getSerializable("arg_app_type");
            if (appTypeObj != null) {
                appType = (AppType) appTypeObj;
            }
        }
        shellManager = TaskQueue.getInstance();
        // The queue listener and the receiver registered here are both removed again in onDestroy().
        shellManager.addListener(this);
       
        downloadReceiver = new DownloadReceiver2(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cn.evledex.mmassistantphone.DownloadReceiver");
        activity.registerReceiver(downloadReceiver, intentFilter);

        // Created only once, so repeated calls keep the same executor. onDestroy() shuts it down.
        if (executor == null) {
        	
            executor = Executors.newSingleThreadExecutor();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        ListView lv = listView.getRefreshableView();
        // Both calls are needed: invalidateViews() rebuilds the visible rows, and
        // notifyDataSetChanged() tells the list that the adapter data may have changed while
        // paused.
        lv.invalidateViews();
        appAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.log("CategoryAppFragment", "CategoryAppFragment: onCreateView", true);
        View rootView = inflater.inflate(R.layout.category_app_list, null);
        initViews(rootView);
        initData();   
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request code 120, the locally installed apps are reloaded before redrawing, so rows
        // can show whether each app is now installed.
        if (requestCode == 120) {
            MMAssistantApplication.reloadLocalInstalledApps();
            if (appAdapter != null) {
                ListView lv = listView.getRefreshableView();
                lv.invalidateViews();
                appAdapter.notifyDataSetChanged();
            }
        }
    }

    /** 下载Task管理器 */
    private TaskQueue shellManager;
    @Override
    public void onAppListUpdated(List<AppInfo> fullData) {
        if (appAdapter != null) {
            // fullData is not read here; the adapter is only told to redraw the rows it already
            // holds.
            appAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPendingCountChanged(int pendingCount) {

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        shellManager.removeListener(this);
      
        activity.unregisterReceiver(downloadReceiver);

        // shutdownNow() drops any load still queued and interrupts the one running.
        executor.shutdownNow();
        List<AppInfo> appList = appAdapter.getAppList();
        int size = appList.size();
        ListView listView2 = listView.getRefreshableView();
        // Posted to the list view instead of run directly, so the runnable executes later on the
        // UI thread with the row count taken at this moment.
        listView2.post(new AppListSelectRunnable(this, listView2, size));

		listView.onRefreshComplete();
        
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            // Cleared after dismissing, so a second pass through here skips the dialog.
            progressDialog = null;
        }
    }
}
