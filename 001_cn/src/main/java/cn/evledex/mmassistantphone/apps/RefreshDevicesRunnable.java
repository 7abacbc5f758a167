package cn.evledex.mmassistantphone.apps;

import android.widget.BaseAdapter;

/**
 * 已连接设备变化后，刷新设备列表
 */
class RefreshDevicesRunnable implements Runnable {
	final ApStateReceiver receiver;

	RefreshDevicesRunnable(ApStateReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void run() {
		BaseAdapter adapter = (BaseAdapter) receiver.fragment.apList.getAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
}
