/*
 * Receives the events of one download task: before it starts, as it progresses, when it finishes,
 * when it fails with its cause, and when it pauses.
 */
package cn.evledex.base.download.manager;

public interface DownloadTaskListener {
	public void preDownload(DownloadTask task);

	public void updateProcess(DownloadTask downloadTask);

	public void finishDownload(DownloadTask task);

	public void errorDownload(DownloadTask task, Throwable error);
	
	public void pauseDownload(DownloadTask task); 
}
