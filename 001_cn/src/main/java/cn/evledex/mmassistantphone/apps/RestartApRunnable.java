package cn.evledex.mmassistantphone.apps;

/**
 * 获取热点IP失败5秒后，重新开启热点
 */
class RestartApRunnable implements Runnable {
	final ApRetryTask task;

	RestartApRunnable(ApRetryTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		task.receiver.fragment.onCreateApClick(null);
	}
}
