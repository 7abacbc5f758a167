package cn.evledex.base.download.manager;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import cn.evledex.base.download.constant.Constants;
import cn.evledex.base.download.util.ConfigUtils;
import cn.evledex.base.download.util.MyIntents;
import cn.evledex.mmcommon.model.AppInfo;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载管理：排队、同时下载数限制、暂停/继续/删除，并以广播
 * ConfigUtils.DOWNLOAD_BROADCAST_ACTION 通知界面（extra "type" 取 MyIntents.Types）。
 * 所有方法都在主线程调用（DownloadService.onStart 和 DownloadTask 的回调）。
 */
public class DownloadManager {

	private static final String TAG = DownloadManager.class.getSimpleName();

	private Context mContext;
	private boolean isRunning = false;

	private List<DownloadTask> mDownloadingTasks = new ArrayList<DownloadTask>();
	private List<DownloadTask> mWaitingTasks = new ArrayList<DownloadTask>();
	private List<DownloadTask> mPausingTasks = new ArrayList<DownloadTask>();

	public DownloadManager(Context context) {
		mContext = context;
	}

	public boolean isRunning() {
		return isRunning;
	}

	public void startManage() {
		isRunning = true;
		scheduleTasks();
	}

	public void close() {
		isRunning = false;
		pauseAllTask();
	}

	public boolean hasTask(AppInfo appInfo) {
		return findTask(appInfo) != null;
	}

	public void addTask(AppInfo appInfo) {
		if (getTaskCount() >= ConfigUtils.MAX_TASK_COUNT) {
			Log.w(TAG, "too many tasks, skip " + appInfo.getDownloadUrl());
			return;
		}
		DownloadTask task = newDownloadTask(appInfo);
		if (task == null) {
			return;
		}
		appInfo.setDownloadState(MyIntents.Types.ADD);
		mWaitingTasks.add(task);
		broadcastAddTask(appInfo, false);
		if (!isRunning) {
			startManage();
		} else {
			scheduleTasks();
		}
	}

	public void pauseTask(AppInfo appInfo) {
		DownloadTask task = findTask(mDownloadingTasks, appInfo);
		if (task != null) {
			// DownloadTask 的拷贝循环在 isInterrupt 置位后停止，随后回调 pauseDownload
			task.onCancelled();
			return;
		}
		task = findTask(mWaitingTasks, appInfo);
		if (task != null) {
			mWaitingTasks.remove(task);
			pausedTask(task);
		}
	}

	public void pauseAllTask() {
		for (DownloadTask task : new ArrayList<DownloadTask>(mWaitingTasks)) {
			mWaitingTasks.remove(task);
			pausedTask(task);
		}
		for (DownloadTask task : mDownloadingTasks) {
			task.onCancelled();
		}
	}

	public void continueTask(AppInfo appInfo) {
		DownloadTask task = findTask(mPausingTasks, appInfo);
		if (task == null) {
			return;
		}
		mPausingTasks.remove(task);
		// AsyncTask 只能执行一次：新建任务，从临时文件断点续传
		DownloadTask newTask = newDownloadTask(task.getApp());
		if (newTask == null) {
			return;
		}
		newTask.getApp().setDownloadState(MyIntents.Types.CONTINUE);
		mWaitingTasks.add(newTask);
		broadcast(MyIntents.Types.CONTINUE, newTask.getApp());
		scheduleTasks();
	}

	public void deleteTask(AppInfo appInfo) {
		DownloadTask task = findTask(appInfo);
		if (task == null) {
			return;
		}
		if (mDownloadingTasks.remove(task)) {
			task.onCancelled();
		}
		mWaitingTasks.remove(task);
		mPausingTasks.remove(task);
		new File(task.getFile().getPath() + ".download").delete();
		broadcast(MyIntents.Types.DELETE, task.getApp());
		scheduleTasks();
	}

	/** 重新广播所有任务，让新建的界面得到下载列表 */
	public void reBroadcastAddAllTask() {
		for (DownloadTask task : mDownloadingTasks) {
			broadcastAddTask(task.getApp(), false);
		}
		for (DownloadTask task : mWaitingTasks) {
			broadcastAddTask(task.getApp(), false);
		}
		for (DownloadTask task : mPausingTasks) {
			broadcastAddTask(task.getApp(), true);
		}
	}

	private int getTaskCount() {
		return mDownloadingTasks.size() + mWaitingTasks.size() + mPausingTasks.size();
	}

	/** 按下载地址查找任务 */
	private DownloadTask findTask(AppInfo appInfo) {
		DownloadTask task = findTask(mDownloadingTasks, appInfo);
		if (task == null) {
			task = findTask(mWaitingTasks, appInfo);
		}
		if (task == null) {
			task = findTask(mPausingTasks, appInfo);
		}
		return task;
	}

	private DownloadTask findTask(List<DownloadTask> tasks, AppInfo appInfo) {
		for (DownloadTask task : tasks) {
			if (task.getApp().getDownloadUrl().equals(appInfo.getDownloadUrl())) {
				return task;
			}
		}
		return null;
	}

	private void scheduleTasks() {
		while (isRunning && mDownloadingTasks.size() < ConfigUtils.MAX_DOWNLOAD_THREAD_COUNT && !mWaitingTasks.isEmpty()) {
			DownloadTask task = mWaitingTasks.remove(0);
			mDownloadingTasks.add(task);
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	private void pausedTask(DownloadTask task) {
		task.getApp().setDownloadState(MyIntents.Types.PAUSE);
		mPausingTasks.add(task);
		broadcast(MyIntents.Types.PAUSE, task.getApp());
	}

	private DownloadTask newDownloadTask(AppInfo appInfo) {
		new File(Constants.APK_PATH).mkdirs();
		try {
			return new DownloadTask(mContext, appInfo, Constants.APK_PATH, mTaskListener);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		}
	}

	private DownloadTaskListener mTaskListener = new DownloadTaskListener() {

		@Override
		public void preDownload(DownloadTask task) {
			task.getApp().setDownloadState(MyIntents.Types.PROCESS);
		}

		@Override
		public void updateProcess(DownloadTask task) {
			Intent intent = newIntent(MyIntents.Types.PROCESS, task.getApp());
			intent.putExtra(MyIntents.PROCESS_DOWNLOADSIZE, String.valueOf(task.getDownloadSize()));
			intent.putExtra(MyIntents.PROCESS_TOTALSIZE, String.valueOf(task.getTotalSize()));
			intent.putExtra(MyIntents.PROCESS_SPEED, String.valueOf(task.getDownloadSpeed()));
			intent.putExtra(MyIntents.PROCESS_PROGRESS, String.valueOf(task.getDownloadPercent()));
			mContext.sendBroadcast(intent);
		}

		@Override
		public void finishDownload(DownloadTask task) {
			if (!mDownloadingTasks.remove(task)) {
				return;
			}
			AppInfo appInfo = task.getApp();
			appInfo.setPath(task.getFile().getAbsolutePath());
			appInfo.setDownloadState(MyIntents.Types.COMPLETE);
			broadcast(MyIntents.Types.COMPLETE, appInfo);
			scheduleTasks();
		}

		@Override
		public void errorDownload(DownloadTask task, Throwable error) {
			if (!mDownloadingTasks.remove(task)) {
				return;
			}
			Log.e(TAG, "download failed: " + task.getApp().getDownloadUrl() + " " + error);
			task.getApp().setDownloadState(MyIntents.Types.ERROR);
			broadcast(MyIntents.Types.ERROR, task.getApp());
			scheduleTasks();
		}

		@Override
		public void pauseDownload(DownloadTask task) {
			// 已删除的任务不再进入暂停列表
			if (!mDownloadingTasks.remove(task)) {
				return;
			}
			pausedTask(task);
			scheduleTasks();
		}
	};

	private void broadcastAddTask(AppInfo appInfo, boolean isPaused) {
		Intent intent = newIntent(MyIntents.Types.ADD, appInfo);
		intent.putExtra(MyIntents.IS_PAUSED, isPaused);
		mContext.sendBroadcast(intent);
	}

	private void broadcast(int type, AppInfo appInfo) {
		mContext.sendBroadcast(newIntent(type, appInfo));
	}

	private Intent newIntent(int type, AppInfo appInfo) {
		Intent intent = new Intent(ConfigUtils.DOWNLOAD_BROADCAST_ACTION);
		intent.putExtra(MyIntents.TYPE, type);
		intent.putExtra(MyIntents.APP_INFO, appInfo);
		return intent;
	}
}
