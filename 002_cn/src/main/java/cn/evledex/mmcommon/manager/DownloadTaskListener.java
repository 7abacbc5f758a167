package cn.evledex.mmcommon.manager;

/**
 * Callbacks come from DownloadTask's main-thread hooks. The error passed to errorDownload can be
 * null when the content length is unknown.
 */
public interface DownloadTaskListener {
	/**
	 * --定义成员方法-->
	 * <p>
	 * 下载前执行
	 *
	 * @param task
	 */
	void preDownload(DownloadTask task);

	/**
	 * 下载过程中执行
	 *
	 * @param task
	 */
	void updateProcess(DownloadTask task);

	/**
	 * 下载完成执行
	 *
	 * @param task
	 */
	void finishDownload(DownloadTask task);

	/**
	 * 下载暂停
	 *
	 * @param task
	 */
	void pauseDownload(DownloadTask task);

	/**
	 * 下载异常时执行
	 *
	 * @param task
	 * @param error
	 */
	void errorDownload(DownloadTask task, Throwable error);
}
