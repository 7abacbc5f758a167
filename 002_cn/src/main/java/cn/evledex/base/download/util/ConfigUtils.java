/*
 * Holds the download module's constants: the preference file name, task limits and the two action
 * strings. DownloadService only handles intents whose action equals DOWNLOAD_SERVER_ACTION.
 */
package cn.evledex.base.download.util;

public class ConfigUtils {

	/** 偏好设置名称 */
	public final static String PREFERENCE_NAME = "cn.evledex.mmassistant.download.download";

	/** 存在下载的最大任务个数 */
	public final static int MAX_TASK_COUNT = 100;

	/** 同一时刻正在同时下载的任务个数 */
	public final static int MAX_DOWNLOAD_THREAD_COUNT = 2;

	/** 下载文件广播的Action */
	public final static String DOWNLOAD_BROADCAST_ACTION = "cn.evledex.base.download.DownloadReceiver";

	/** 下载服务的Action */
	public static final String DOWNLOAD_SERVER_ACTION = "cn.evledex.base.download.service.IDownloadService";
	
}
