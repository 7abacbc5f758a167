package cn.evledex.mmassistantphone.apps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.evledex.mmassistantphone.MMAssistantApplication;
import cn.evledex.mmassistantphone.R;
import cn.evledex.mmcommon.model.DeviceInfo;

/**
 * 手机信息: what is known of the handset connected on USB.
 */
public class DeviceInfoFragment extends BaseAppFragment {

	private TextView infoText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.device_info_fragment, container, false);
		infoText = (TextView) rootView.findViewById(R.id.tv_device_info);
		refreshItems();
		return rootView;
	}

	@Override
	public void refreshItems() {
		if (infoText == null) {
			return;
		}
		DeviceInfo device = MMAssistantApplication.mCurrentDevice;
		if (application.mConnectState == -1 || device == null) {
			infoText.setText(application.mConnectState == -1 ? R.string.plz_connect_phone : R.string.device_info_loading);
			return;
		}
		infoText.setText("品牌：" + device.getPhone_brand() + "\n型号：" + device.getPhone_model()
				+ "\n系统版本：" + device.getSDK_version() + "\nIMEI：" + device.getImei()
				+ "\n手机号：" + device.getPhoneNumber() + "\n手机空间：" + device.getPhone_available_memory()
				+ "/" + device.getPhone_memory() + "\nSD卡空间：" + device.getSd_available_memory()
				+ "/" + device.getSd_memory() + "\n已安装应用：" + application.getInstallApps().size());
	}
}
