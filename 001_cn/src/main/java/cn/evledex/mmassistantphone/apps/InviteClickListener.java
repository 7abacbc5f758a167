package cn.evledex.mmassistantphone.apps;

import android.view.View;

class InviteClickListener implements View.OnClickListener {
	final ApConnectionFragment fragment;

	InviteClickListener(ApConnectionFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		fragment.onInviteClick(v);
	}
}
