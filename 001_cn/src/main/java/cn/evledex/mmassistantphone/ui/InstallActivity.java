/*
 * Shows the install queue from the TaskQueue singleton in a list with an empty-state view, and
 * keeps it current by registering as a TaskQueue listener. initData sets the layout and obtains
 * the queue, initViews builds the adapter from the queue's install list, and bindListeners
 * registers; initData has to run first because the other two use the views and queue it sets up.
 */
package cn.evledex.mmassistantphone.ui;

import android.widget.ListView;
import android.widget.TextView;

import cn.evledex.mmassistantphone.R;
import cn.evledex.mmassistantphone.adapter.InstallListAdapter;
import cn.evledex.mmcommon.model.AppInfo;
import com.shell.adb.TaskQueue;
import com.shell.adb.TaskQueueListener;
import com.talrilio.util.log.Logger;

import java.util.List;

public class InstallActivity extends BaseActivity implements TaskQueueListener {
	
	private static final String TAG = InstallActivity.class.getSimpleName();
	private TextView emptyView;
	private InstallListAdapter appAdapter;
	private ListView listView;
	
	private TaskQueue shellManager;
	
	
	@Override
	public void initViews() {
		//列表适配器
		appAdapter = new InstallListAdapter(this, shellManager.getInstallList());
		listView.setAdapter(appAdapter);
		listView.setEmptyView(emptyView);
	}

	@Override
	public void onAppListUpdated(List<AppInfo> apps) {
		// Each update replaces the adapter's data with the delivered list.
		appAdapter.setData(apps);
	}

	@Override
	public void onPendingCountChanged(int count) {
		//应用数量，此处不关注
	}

	@Override
	public void initData() {
		setContentView(R.layout.install_activity);
		listView = (ListView) findViewById(R.id.install_list);
		emptyView = (TextView) findViewById(R.id.install_list_empty);
		
		shellManager = TaskQueue.getInstance();
	}

	@Override
	public void bindListeners() {
		findViewById(R.id.install_close).setOnClickListener(new InstallCloseListener(this));
		
		// 添加异步回调监听，此处需要关注应用安装情况
		shellManager.addListener(this);
	}

	@Override
	protected void onDestroy() {
		// The listener registered in bindListeners is removed after the default teardown.
		super.onDestroy();
		Logger.log(TAG, "onDestroy");
		
		//移除异步回调监听
		shellManager.removeListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		Logger.log(TAG, "onResume");
	}
}
