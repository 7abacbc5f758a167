package cn.evledex.mmassistantphone.apps;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.evledex.mmassistantphone.service.APHostService;
import cn.evledex.mmcommon.ap.SessionDeviceInfo;
import cn.evledex.mmcommon.model.DeviceInfo;

import java.net.InetSocketAddress;

/**
 * 连到热点的设备（APHostService.connectedDevices）：型号与IP
 */
class ApListAdapter extends BaseAdapter {
	final ApConnectionFragment fragment;

	ApListAdapter(ApConnectionFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public int getCount() {
		return APHostService.connectedDevices.size();
	}

	@Override
	public SessionDeviceInfo getItem(int position) {
		return APHostService.connectedDevices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		SessionDeviceInfo device = getItem(position);
		DeviceInfo info = device.getDeviceInfo();
		// 设备信息上报之前只显示IP
		String name = info == null ? "未知设备" : info.getPhone_brand() + " " + info.getPhone_model();
		((TextView) convertView.findViewById(android.R.id.text1)).setText(name);
		((TextView) convertView.findViewById(android.R.id.text2))
				.setText(((InetSocketAddress) device.getSession().getRemoteAddress()).getAddress().getHostAddress());
		return convertView;
	}
}
