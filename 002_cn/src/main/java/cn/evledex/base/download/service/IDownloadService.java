package cn.evledex.base.download.service;

import cn.evledex.mmcommon.model.AppInfo;

/**
 * 下载服务接口
 *
 */
interface IDownloadService {

	/** * 开始下载 */
	void startManage();

	/** * 添加下载任务 */
	void addTask(AppInfo appInfo);

	/** * 暂停下载 */
	void pauseTask(AppInfo appInfo);

	/** * 删除下载任务 */
	void deleteTask(AppInfo appInfo);

	/** * 重新开始下载 */
	void continueTask(AppInfo appInfo);
}
