package cn.evledex.mmassistantphone.apps;

import android.view.View;

class StopApClickListener implements View.OnClickListener {
	final ApConnectionFragment fragment;

	StopApClickListener(ApConnectionFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.onStopClick(v);
	}
}
