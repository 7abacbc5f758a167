package cn.evledex.mmcommon.download;

/**
 * 下载监听类
 */
public interface DownloadListener {

	/**
	 * 下载开始
	 * @param task
	 */
	void onStart(DownloadTask task);

	/**
	 * 下载成功
	 * @param task
	 */
	void onSuccess(DownloadTask task);

	/**
	 * 下载失败
	 * @param task
	 */
	void onError(DownloadTask task,Throwable error);

	/**
	 * 下载进度
	 * @param task
	 */
	void onProgress(DownloadTask task);
	
	/**
	 * 下载取消
	 * @param task
	 */
	void onCancel(DownloadTask task);
}
