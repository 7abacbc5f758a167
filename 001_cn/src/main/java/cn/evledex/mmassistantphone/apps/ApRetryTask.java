package cn.evledex.mmassistantphone.apps;

import java.util.TimerTask;

class ApRetryTask extends TimerTask {
	final ApStateReceiver receiver;

	ApRetryTask(ApStateReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void run() {
		receiver.fragment.getActivity().runOnUiThread(new RestartApRunnable(this));
	}
}
