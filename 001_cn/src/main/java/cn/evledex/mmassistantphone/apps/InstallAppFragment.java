/*
 * Shows the install queue of the shared TaskQueue singleton in a list with an empty-state view.
 * The fragment joins the queue's listeners when its view is created, redraws from the queue's
 * install list on refreshItems() and from the list passed in on onAppListUpdated(), and leaves the
 * listeners in onDestroy().
 */
package cn.evledex.mmassistantphone.apps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.evledex.mmassistantphone.R;
import cn.evledex.mmassistantphone.adapter.InstallListAdapter;
import cn.evledex.mmcommon.model.AppInfo;
import com.shell.adb.TaskQueue;
import com.shell.adb.TaskQueueListener;
import com.talrilio.util.log.Logger;

import java.util.List;

/**
 * 安装管理Fragment
 */
public class InstallAppFragment extends BaseAppFragment implements TaskQueueListener {

    private TaskQueue shellManager;
    private ListView listView;
    private InstallListAdapter installAdapter;

    @Override
    public void refreshItems() {
        // The rows are rebuilt from the queue's current install list, not from any copy held by
        // the fragment.
        listView.invalidateViews();
        installAdapter.setData(shellManager.getInstallList());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.log("InstallFragment", "onCreateView", true);
        View rootView = inflater.inflate(R.layout.install_fragment, null);
        listView = (ListView) rootView.findViewById(R.id.install_list);

        // The listener is added each time the view is created and removed in onDestroy().
        shellManager = TaskQueue.getInstance();
        shellManager.addListener(this);
        // The adapter starts with the queue's install list as it is at view creation.
        installAdapter = new InstallListAdapter(getActivity(), shellManager.getInstallList());

        View emptyView = rootView.findViewById(R.id.install_list_empty_layout);
        // The list shows this view by itself whenever the adapter has no rows.
        listView.setEmptyView(emptyView);
        listView.setAdapter(installAdapter);
        return rootView;
    }

    @Override
    public void onAppListUpdated(List<AppInfo> updatedList) {
        // Uses the list handed over by the queue in place of fetching the install list again.
        listView.invalidateViews();
        installAdapter.setData(updatedList);
    }

    @Override
    public void onPendingCountChanged(int pendingCount) {
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onDestroy() {
        Logger.log("InstallFragment", "onDestroy", true);
        super.onDestroy();
        shellManager.removeListener(this);
    }

}
