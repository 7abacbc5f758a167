// The phone's push queue (the project's own code, not the adb library's). InstallTasks run one at a
// time on a worker thread; each app goes to state 1 while it installs, then 2 (installed) or 3
// (failed), and its callback is told. The install list keeps every queued app until it is cancelled
// or the queue is cleared; size() counts those waiting or installing. Listeners are told on the main
// thread.
package com.shell.adb;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import cn.evledex.mmcommon.model.AppInfo;

public class TaskQueue {
	private static TaskQueue instance;

	private final List<AppInfo> installList = new ArrayList<AppInfo>();
	private final LinkedList<InstallTask> pending = new LinkedList<InstallTask>();
	private InstallTask running;
	private final CopyOnWriteArrayList<TaskQueueListener> listeners = new CopyOnWriteArrayList<TaskQueueListener>();
	private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "TaskQueue");
			t.setDaemon(true);
			return t;
		}
	});

	public static synchronized TaskQueue getInstance() {
		if (instance == null) {
			instance = new TaskQueue();
		}
		return instance;
	}

	public void addListener(TaskQueueListener listener) {
		listeners.addIfAbsent(listener);
	}

	public void removeListener(TaskQueueListener listener) {
		listeners.remove(listener);
	}

	/** Apps waiting or installing. */
	public synchronized int size() {
		return pending.size() + (running == null ? 0 : 1);
	}

	public synchronized List<AppInfo> getInstallList() {
		return new ArrayList<AppInfo>(installList);
	}

	/** False when the app is already waiting or installing. */
	public boolean enqueue(InstallTask task) {
		synchronized (this) {
			if (running != null && running.app.equals(task.app)) {
				return false;
			}
			for (InstallTask t : pending) {
				if (t.app.equals(task.app)) {
					return false;
				}
			}
			pending.add(task);
			int i = installList.indexOf(task.app);
			if (i < 0) {
				installList.add(task.app);
			} else {
				installList.set(i, task.app);
			}
		}
		notifyListeners();
		scheduleNext();
		return true;
	}

	public void enqueueAll(List<InstallTask> tasks) {
		for (InstallTask task : tasks) {
			enqueue(task);
		}
	}

	/** Takes a waiting or failed app off the list; one that is installing can't be stopped. */
	public boolean cancel(AppInfo app) {
		synchronized (this) {
			if (running != null && running.app.equals(app)) {
				return false;
			}
			for (InstallTask t : pending) {
				if (t.app.equals(app)) {
					pending.remove(t);
					break;
				}
			}
			installList.remove(app);
		}
		notifyListeners();
		return true;
	}

	/** Drops every waiting task and the list; an install under way still finishes. */
	public void clear() {
		synchronized (this) {
			pending.clear();
			installList.clear();
		}
		notifyListeners();
	}

	/** Starts the next waiting install unless one is under way. */
	public void scheduleNext() {
		final InstallTask task;
		synchronized (this) {
			if (running != null || pending.isEmpty()) {
				return;
			}
			task = running = pending.removeFirst();
			task.app.setState(1);
		}
		notifyListeners();
		worker.execute(new Runnable() {
			public void run() {
				boolean ok = task.install();
				task.app.setState(ok ? 2 : 3);
				synchronized (TaskQueue.this) {
					running = null;
				}
				task.callback.onInstallResult(task.app, ok);
				notifyListeners();
				scheduleNext();
			}
		});
	}

	public void notifyListeners() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				List<AppInfo> apps = getInstallList();
				int count = size();
				for (TaskQueueListener l : listeners) {
					l.onAppListUpdated(apps);
					l.onPendingCountChanged(count);
				}
			}
		});
	}
}
