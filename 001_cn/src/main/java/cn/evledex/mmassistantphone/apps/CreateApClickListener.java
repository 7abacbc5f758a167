package cn.evledex.mmassistantphone.apps;

import android.view.View;

class CreateApClickListener implements View.OnClickListener {
	final ApConnectionFragment fragment;

	CreateApClickListener(ApConnectionFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.onCreateApClick(v);
	}
}
