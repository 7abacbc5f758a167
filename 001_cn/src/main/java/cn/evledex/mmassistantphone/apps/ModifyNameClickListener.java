package cn.evledex.mmassistantphone.apps;

import android.view.View;

class ModifyNameClickListener implements View.OnClickListener {
	final ApConnectionFragment fragment;
	final String apName;

	ModifyNameClickListener(ApConnectionFragment fragment, String apName) {
		this.fragment = fragment;
		this.apName = apName;
	}

	@Override
	public void onClick(View v) {
		fragment.openModifyName(apName);
	}
}
