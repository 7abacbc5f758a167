/*
 * Runs one background thread that hands download tasks from a bounded queue to at most two
 * concurrent executions, and keeps every other task in one of three lists: active, pending (held
 * back, as by a pause) or failed. Public calls add, pause, resume, retry, delete or clear tasks by
 * moving DownloadTask objects between these collections. Each such move updates the AppInfo's
 * numeric download state and may write the download record store and AppPrefs. It then sends a
 * broadcast with a type code so the front end can follow. The pausing paths replace a task that
 * has started with a new DownloadTask for the same AppInfo. Completion and failure come back
 * through ManagerListener, which calls finishTask or markError.
 */
package cn.evledex.mmcommon.download;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import cn.evledex.mmcommon.common.AppPrefs;
import cn.evledex.mmcommon.dao2.DownloadRecordDAO2;
import cn.evledex.mmcommon.file.ApkUtils;
import cn.evledex.mmcommon.file.StorageUtils2;
import cn.evledex.mmcommon.model.AppInfo;
import cn.evledex.mmcommon.storage.StoragePaths;
import cn.evledex.mmcommon.util.FileUtil;
import com.talrilio.util.text.StringUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * run() never returns, so once started this thread keeps taking jobs for the life of the process.
 */
@SuppressLint("NewApi")
public class DownloadManager2 extends Thread {

    /**
     * Holds tasks waiting to run; run() takes the head only while fewer than two are active.
     * TaskQueue reads activeTasks and recordStore back through this manager.
     */
    private TaskQueue queue;
    /**
     * True between startManaging and stopManaging. run() keeps its thread waiting in take()
     * either way, because a finished Thread cannot be started again.
     */
    private Boolean running = false;
    /**
     * Tasks that run() has started and that have not yet finished, failed or been paused. It is
     * package-private because ManagerListener and TaskQueue read it, and a task's position here is
     * the index used for AppPrefs.saveAt and clearAt.
     */
    List<DownloadTask> activeTasks;

    /**
     * Tasks held out of the queue, as by pauseAll or pauseMatchingTasks, until resumePendingTask
     * or continueAll puts them back.
     */
    private List<DownloadTask> pendingTasks;
    /**
     * Failed tasks; they stay here until retryErrorTask, deleteTask or clearAll removes them.
     */
    private List<DownloadTask> errorTasks;

    /**
     * Set by pauseAll and cleared by continueAll and clearAll; only dispatchTask reads it.
     */
    private boolean paused = false;
    /**
     * pauseAll, continueAll and run() lock this object, while the other mutating methods lock the
     * manager itself. run() holds both while moving a job, so no job starts halfway through either
     * kind of change.
     */
    private Object lock = new Object();
    Context context;
    /**
     * Holds one record per download, keyed by the APK path relative to StoragePaths.apkDir and the
     * app id. TaskQueue.add inserts, finishTask updates, and the delete paths remove.
     */
    DownloadRecordDAO2 recordStore;
    /**
     * Used only by finishTask, to mark the APK as downloaded.
     */
    private AppDataManager appInfoStore;

    // 将AppInfo广播给前台
    private void broadcastWaiting(AppInfo appInfo, boolean isPause) {
        // Sets state 6 on the AppInfo object itself before sending it, so the caller's copy
        // changes too. restoreTasks passes a real isPause flag for active tasks; every other
        // caller sends false.
        appInfo.setDownloadState(6);
        Intent intent = new Intent("cn.evledex.mmassistantphone.DownloadReceiver");
        intent.putExtra("type", 6);
        intent.putExtra("appinfo", appInfo);
        intent.putExtra("is_paused", isPause);
        context.sendBroadcast(intent);
    }

    // 根据运行的任务情况，决定是否加入task队列
    private void dispatchTask(DownloadTask task) {
        // The task goes to pendingTasks only when the queue and activeTasks are both empty,
        // pendingTasks already holds something, and paused is true. For example, after pauseAll
        // with nothing running, a new download waits with the paused ones until continueAll. Every
        // other combination queues it.
        markWaiting(task.getAppInfo());
        if (queue.size() > 0 || activeTasks.size() > 0
                || pendingTasks.size() <= 0 || !paused) {
            queue.add(task);
        } else {
            pendingTasks.add(task);
        }
        // Starts the worker the first time a task is dispatched; startManaging calls start() only
        // while the thread is still NEW.
        if (!isAlive())
            startManaging();
    }

    // 将AppInfo置为等待状态，广播给前台
    private void markWaiting(AppInfo appInfo) {
        broadcastWaiting(appInfo, false);
    }

    // 创建一个DownloadTask
    private DownloadTask createTask(AppInfo appInfo)
            throws MalformedURLException {
        ManagerListener listener;
        listener = new ManagerListener(this);
        // Each task gets its own ManagerListener pointing back at this manager and writes into
        // StorageUtils2.downloadDir. A MalformedURLException from the DownloadTask constructor
        // reaches the caller.
        return new DownloadTask(context, appInfo, StorageUtils2.downloadDir,
                listener);
    }

    public DownloadManager2(Context context) {
        this.context = context;
        // TaskQueue reads activeTasks and recordStore through this reference only when take or add
        // runs, so recordStore may be set a few lines later.
        queue = new TaskQueue(this);
        activeTasks = new ArrayList<DownloadTask>();
        pendingTasks = new ArrayList<DownloadTask>();
        errorTasks = new ArrayList<DownloadTask>();
        appInfoStore = new AppDataManager(context);
        recordStore = new DownloadRecordDAO2(context);
    }

    // 开启下载线程
    public void startManaging() {
        Log.i("DownloadManager", "startManage " + running);
        // A Thread can be started only once, so a later call only sets the flag again.
        running = true;
        if (getState() == State.NEW) {
            start();
        }
    }

    // 重置任务：队列和运行中都有任务时，重新加入队列；否则加入暂停池
    public synchronized void requeueTask(DownloadTask task) {
        // Does nothing on null. This method does not take the task out of activeTasks; the caller
        // must do that. The cancelled task is replaced by a new DownloadTask for the same AppInfo.
        if (task != null) {
            task.onCancelled();
            AppInfo ai = task.getAppInfo();
            try {
                Log.d("DownloadManager", "dm-- tq=" + queue.size() + " dt="
                        + activeTasks.size());
                DownloadTask dt;
                // In pauseMatchingTasks the task was removed from activeTasks before this call. So
                // with one active and three queued tasks, activeTasks is now empty, and the new
                // task goes to the front of pendingTasks with state 3 instead of back into the
                // queue with state 6.
                if (queue.size() > 0 && activeTasks.size() > 0) {
                    ai.setDownloadState(6);
                    dt = createTask(ai);
                    queue.add(dt);
                } else {
                    ai.setDownloadState(3);
                    dt = createTask(ai);
                    pendingTasks.add(0, dt);
                }
                Intent intent = new Intent(
                        "cn.evledex.mmassistantphone.DownloadReceiver");
                // Type 3 is sent in both branches, while the AppInfo carries 6 or 3 depending on
                // where the task went.
                intent.putExtra("type", 3);
                intent.putExtra("appinfo", dt.getAppInfo());
                context.sendBroadcast(intent);

            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }

    }

    // 添加到队列
    public void addTask(AppInfo appInfo) {
        // Checks run in order, and any failure only shows a toast: SD card present, storage
        // writable, then the 500-task limit, which matches the TaskQueue capacity.
        if (!StorageUtils2.isSdCardMounted()) {
            Toast.makeText(context, "未发现SD卡", Toast.LENGTH_LONG).show();
        } else if (!StorageUtils2.isExternalStorageMounted()) {
            Toast.makeText(context, "SD卡不能读写", Toast.LENGTH_LONG).show();
        } else if (getTotalCount() >= 500) {
            Toast.makeText(context, "任务列表已满", Toast.LENGTH_LONG).show();
        } else {
            try {
                Log.i("DownloadManager", "-------ADD" + appInfo.appName);
                // An AppInfo already present in any of the four collections, compared with equals,
                // is ignored without a message.
                if (!containsTask(appInfo)) {
                    dispatchTask(createTask(appInfo));
                }

            } catch (MalformedURLException e) {
                e.printStackTrace();
                Toast.makeText(context, "下载地址无效", Toast.LENGTH_LONG).show();
            }
        }

    }

    public void stopManaging() {
        Log.i("DownloadManager", "close " + running);
        // After pauseAll the queue is empty, so run() keeps waiting in take() until another task
        // is added.
        running = false;
        pauseAll();
    }

    // 继续。将Task加入到队列
    public synchronized void resumeTask(DownloadTask task) {
        if (task != null) {
            // TaskQueue.add ignores a task already queued, yet the state change and broadcast
            // below still happen.
            queue.add(task);
            Log.e("DownloadManager",
                    "##### continue " + task.getAppInfo().appName + " "
                            + task.getAppInfo().hashCode() + " "
                            + task.getAppInfo().downloadState);
            // Only a task in state 3 is moved to 5 and announced with type 5; a task in any other
            // state is queued without a broadcast.
            if (task.getAppInfo().getDownloadState() == 3) {
                task.getAppInfo().setDownloadState(5);
                Intent intent = new Intent(
                        "cn.evledex.mmassistantphone.DownloadReceiver");
                intent.putExtra("type", 5);
                intent.putExtra("appinfo", task.getAppInfo());
                context.sendBroadcast(intent);
            }

        }

    }

    // 验证任务是否存在
    public boolean containsTask(AppInfo appInfo) {
        // Searches active, queued, pending, then failed tasks, stopping at the first AppInfo equal
        // to the argument. Unlike the mutators, it takes no lock.
        boolean contains = false;
        for (int i = 0; i < activeTasks.size(); i++) {
            if (activeTasks.get(i).getAppInfo().equals(appInfo)) {
                contains = true;
                break;
            }
        }
        if (!contains) {
            for (int i = 0; i < queue.size(); i++) {
                DownloadTask task = queue.get(i);
                if (task != null && task.getAppInfo().equals(appInfo)) {
                    contains = true;
                    break;
                }
            }
        }
        if (!contains) {
            for (int i = 0; i < pendingTasks.size(); i++) {
                DownloadTask task = pendingTasks.get(i);
                if (task != null && task.getAppInfo().equals(appInfo)) {
                    contains = true;
                    break;
                }
            }
        }
        if (!contains) {
            for (int i = 0; i < errorTasks.size(); i++) {
                DownloadTask task = errorTasks.get(i);
                if (task != null && task.getAppInfo().equals(appInfo)) {
                    contains = true;
                    break;
                }
            }
        }
        return contains;
    }

    // 完成之后处理
    public synchronized void finishTask(DownloadTask task) {
        // A task no longer in activeTasks, for example one already paused or deleted, is ignored
        // here.
        if (activeTasks.contains(task)) {
            // The index is read before remove() because it is this task's AppPrefs slot and would
            // shift once the task is gone.
            AppPrefs.clearAt(context, activeTasks.indexOf(task));
            activeTasks.remove(task);
            task.getAppInfo().setDownloadState(1);
            AppInfo dbAppInfo = appInfoStore.markApkDownloaded(task.getAppInfo().getId());
            if (dbAppInfo != null
                    && !StringUtils.isEmpty(dbAppInfo.newVersionName)) {
                // 删除旧的apk文件（更新下载完成的情况）
                FileUtil.deleteFile(dbAppInfo.getPath());
                // Record paths are stored relative to StoragePaths.apkDir, so the directory and
                // its slash are stripped first; apkDir/foo.apk becomes foo.apk.
                recordStore.deleteByPathAndAppId(
                        dbAppInfo
                                .getPath()
                                .replaceAll(StoragePaths.apkDir + "/", ""),
                        dbAppInfo.getId());
            }

            // Points the record for this app id at the newly downloaded file, again relative to
            // apkDir, passing the value 2 through to the store.
            recordStore
                    .updateApkPathAndExist(task.getAppInfo()
                            .getId(),
                            2,
                            task.getTargetFile()
                                    .getPath()
                                    .replaceAll(
                                            StoragePaths.apkDir + "/",
                                            ""));

            // Both static caches are cleared after the store changes and before the front end is
            // told.
            AppBundleManager.clearCache();
            AppDataManager.clearCache();
            Intent intent = new Intent(
                    "cn.evledex.mmassistantphone.DownloadReceiver");
            intent.putExtra("type", 1);
            intent.putExtra("appinfo", task.getAppInfo());
            context.sendBroadcast(intent);
        }
    }

    // 暂停
    public synchronized void pauseMatchingTasks(AppInfo appInfo) {
        // Queued matches have not started, so they move to pendingTasks uncancelled and with their
        // state untouched.
        Iterator<DownloadTask> i = queue.getQueue().iterator();
        while (i.hasNext()) {
            DownloadTask task = i.next();
            if ((task != null) && task.getAppInfo().equals(appInfo)) {
                i.remove();
                pendingTasks.add(task);
            }
        }

        // Active matches are removed through the iterator before requeueTask runs, so its size
        // test no longer counts them. requeueTask is also synchronized on this manager, and the
        // lock is re-entrant.
        Iterator<DownloadTask> i2 = activeTasks.iterator();
        while (i2.hasNext()) {
            DownloadTask task = i2.next();
            if ((task != null) && task.getAppInfo().equals(appInfo)) {
                i2.remove();
                requeueTask(task);
            }
        }

    }

    public boolean isRunning() {
        return running;
    }

    /**
     * Resends every task's placement. Active tasks carry their isStopped flag as is_paused; queued
     * and pending ones are sent as not paused. Every task resent, pending ones included, ends in
     * state 6 because broadcastWaiting sets it. Failed tasks are not resent.
     */
    public void restoreTasks() {
        for (int i = 0; i < activeTasks.size(); i++) {
            DownloadTask l = activeTasks.get(i);
            broadcastWaiting(l.getAppInfo(), l.isStopped());
        }
        for (int i = 0; i < queue.size(); i++) {
            markWaiting(queue.get(i).getAppInfo());
        }
        for (int i = 0; i < pendingTasks.size(); i++) {
            markWaiting(pendingTasks.get(i).getAppInfo());
        }
    }

    public synchronized void markError(DownloadTask task) {
        // Only an active task moves to errorTasks, and the same DownloadTask object is kept there;
        // retryErrorTask later queues a new one in its place.
        if (activeTasks.contains(task)) {
            activeTasks.remove(task);
            task.getAppInfo().setDownloadState(9);
            errorTasks.add(task);
            Intent intent = new Intent(
                    "cn.evledex.mmassistantphone.DownloadReceiver");
            intent.putExtra("type", 9);
            intent.putExtra("appinfo", task.getAppInfo());
            context.sendBroadcast(intent);
        }
    }

    // 删除
    public synchronized void deleteTask(AppInfo appInfo) {

        boolean found = false;
        // Removes every AppPrefs entry for this AppInfo before the search.
        AppPrefs.removeMatching(context, appInfo);

        DownloadTask task = null;

        // Looks in active, queued, pending, then failed tasks and stops at the first match, so at
        // most one task is removed per call.
        for (Iterator<DownloadTask> i = activeTasks.iterator(); i.hasNext();) {
            task = i.next();
            if ((task != null) && task.getAppInfo().equals(appInfo)) {

                // Only an active match has its partial file (downloadDir plus the APK file name)
                // deleted, is cancelled and gets state 4. Matches in the other collections are
                // only unlinked.
                File file = new File(StorageUtils2.downloadDir
                        + ApkUtils.getApkFileName(task
                        .getAppInfo()));

                if (file.exists()) {
                    file.delete();
                }

                task.onCancelled();
                // Read before i.remove() for the same reason as in finishTask: the slot shifts
                // once the task leaves the list.
                AppPrefs.clearAt(context, activeTasks.indexOf(task));
                i.remove();
                // 设置状态
                task.getAppInfo().setDownloadState(4);
                found = true;
                break;
            }
        }

        if (!found) {
            for (Iterator<DownloadTask> i = queue.getQueue().iterator(); i.hasNext();) {
                task = i.next();
                if ((task != null) && task.getAppInfo().equals(appInfo)) {

                    i.remove();
                    found = true;
                    break;
                }
            }
        }

        if (!found) {
            for (Iterator<DownloadTask> i = pendingTasks.iterator(); i
                    .hasNext();) {
                task = i.next();
                if ((task != null) && task.getAppInfo().equals(appInfo)) {

                    i.remove();
                    found = true;
                    break;
                }
            }
        }

        if (!found) {
            for (Iterator<DownloadTask> i = errorTasks.iterator(); i.hasNext();) {
                task = i.next();
                if ((task != null) && task.getAppInfo().equals(appInfo)) {

                    i.remove();
                    found = true;
                    break;
                }
            }
        }
        // task still refers to the match because each loop breaks on it. When nothing matches, no
        // record is deleted and nothing is broadcast.
        if (found && task != null) {
            recordStore
                    .deleteByPathAndAppId(
                            task.getAppInfo()
                                    .getPath()
                                    .replaceAll(
                                            StoragePaths.apkDir
                                                    + "/",
                                            ""),
                            task.getAppInfo().getId());
            Intent intent = new Intent(
                    "cn.evledex.mmassistantphone.DownloadReceiver");
            intent.putExtra("type", 4);
            intent.putExtra("appinfo", task.getAppInfo());
            context.sendBroadcast(intent);
        }

    }

    public int getQueueSize() {
        return queue.size();
    }

    public synchronized void resumePendingTask(AppInfo appInfo) {
        // Does not stop at the first match: every pending task equal to appInfo goes through
        // resumeTask, so each one in state 3 turns to 5 and is broadcast.
        Iterator<DownloadTask> i = pendingTasks.iterator();
        while (i.hasNext()) {

            DownloadTask task = i.next();
            if ((task != null) && task.getAppInfo().equals(appInfo)) {
                i.remove();
                resumeTask(task);
            }
        }

    }

    public int getActiveCount() {
        return activeTasks.size();
    }

    public synchronized void retryErrorTask(AppInfo appInfo) {
        boolean found = false;
        // The replacement is built from the appInfo argument, not from the failed task's own
        // AppInfo. It is queued directly, without dispatchTask's check of the paused flag.
        for (Iterator<DownloadTask> i = errorTasks.iterator(); i.hasNext();) {
            DownloadTask l = i.next();
            if (l.getAppInfo().equals(appInfo)) {
                i.remove();
                found = true;
                try {
                    queue.add(createTask(appInfo));
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }
                break;
            }
        }

        if (found) {
            appInfo.setDownloadState(6);
            Intent intent = new Intent(
                    "cn.evledex.mmassistantphone.DownloadReceiver");
            intent.putExtra("type", 12);
            intent.putExtra("appinfo", appInfo);
            context.sendBroadcast(intent);
        }

    }

    public int getPendingCount() {
        return pendingTasks.size();
    }

    public int getErrorCount() {
        return errorTasks.size();
    }

    /**
     * addTask compares this sum against the 500 limit. A task is counted once as long as it sits
     * in only one collection.
     */
    public int getTotalCount() {
        return getQueueSize() + getActiveCount() + getPendingCount()
                + getErrorCount();
    }

    // 全部暂停
    public void pauseAll() {
        // Locks only lock, not the manager, so it can run alongside the synchronized methods but
        // never while run() is moving a job, because run() holds both.
        synchronized (lock) {
            Log.e("DownloadManager", "DM-- pauseAll, PT size ="
                    + pendingTasks.size() + " DT size=" + activeTasks.size()
                    + " TQ size=" + queue.size() + " ET size=" + errorTasks.size());
            paused = true;
            ArrayList<AppInfo> appinfos = new ArrayList<AppInfo>();
            // Each active task is cancelled and replaced in pendingTasks by a new DownloadTask for
            // the same AppInfo, in state 3.
            for (int i = 0; i < activeTasks.size(); i++) {
                DownloadTask dt = activeTasks.get(i);
                // 取消正在运行的任务
                dt.onCancelled();

                // 修改状态为暂停
                dt.getAppInfo().setDownloadState(3);
                Log.d("DownloadManager", "DM-- dt " + dt.getAppInfo().hashCode() + "  "
                        + dt.getAppInfo().getAppName() + "  "
                        + dt.getAppInfo().getDownloadState());
                try {
                    // 加入池中，等待
                    DownloadTask t = createTask(dt.getAppInfo());
                    pendingTasks.add(t);
                    appinfos.add(t.getAppInfo());
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                }

            }
            activeTasks.clear();

            // Queued tasks have not started, so they move to pendingTasks as they are. A queued
            // task in state 5, as resumeTask or continueAll sets it, is reset to 3 and reported;
            // any other becomes 6. For example, two active tasks and one queued in state 5 give
            // three entries in the type 10 list.
            for (int i = 0; i < queue.size(); i++) {

                DownloadTask task = queue.get(i);
                Log.d("DownloadManager", "dm-- tq id=" + i + "  "
                        + task.getAppInfo().appName + "  " + task.getAppInfo().downloadState);
                if (task.getAppInfo().getDownloadState() == 5) {
                    appinfos.add(task.getAppInfo());
                    task.getAppInfo().setDownloadState(3);
                } else {
                    task.getAppInfo().setDownloadState(6);
                }

                pendingTasks.add(task);

            }
            // Cleared only after the loop, because get(i) walks the live queue.
            queue.clear();

            // No broadcast is sent when nothing was active and no queued task was in state 5.
            if (appinfos.size() > 0) {
                Intent intent = new Intent(
                        "cn.evledex.mmassistantphone.DownloadReceiver");
                intent.putExtra("type", 10);
                intent.putExtra("appinfos", appinfos);
                context.sendBroadcast(intent);
            }

        }
    }

    // 全部删除
    public synchronized void clearAll() {
        ArrayList<AppInfo> appinfos = new ArrayList<AppInfo>();
        paused = false;

        // Only active tasks lose their partial file and AppPrefs entries and get state 4; tasks in
        // the other three collections are only collected for the list.
        for (DownloadTask l : activeTasks) {

            File file = new File(StorageUtils2.downloadDir
                    + ApkUtils.getApkFileName(l.getAppInfo()));
            if (file.exists()) {
                file.delete();
            }
            l.onCancelled();
            Log.e("",
                    "----del " + l.getAppInfo().appName + " "
                            + l.getAppInfo()
                            .getPath()
                            .replaceAll(
                                    StoragePaths.apkDir
                                            + "/",
                                    "") + " "
                            + l.getAppInfo().getId());

            appinfos.add(l.getAppInfo());
            AppPrefs.removeMatching(context, l.getAppInfo());
            // indexOf still finds the task because activeTasks is cleared only after the loop.
            AppPrefs.clearAt(context, activeTasks.indexOf(l));
            // 设置状态
            l.getAppInfo().setDownloadState(4);
        }
        for (DownloadTask l : queue.getQueue()) {
            appinfos.add(l.getAppInfo());
        }
        for (DownloadTask l : pendingTasks) {
            appinfos.add(l.getAppInfo());
        }
        for (DownloadTask l : errorTasks) {
            appinfos.add(l.getAppInfo());
        }
        activeTasks.clear();
        queue.clear();
        pendingTasks.clear();
        errorTasks.clear();

        // Deletes the record of every task from all four collections, by path relative to apkDir
        // and app id.
        for (AppInfo appInfo : appinfos) {

            recordStore
                    .deleteByPathAndAppId(
                            appInfo.getPath().replaceAll(
                                    StoragePaths.apkDir + "/",
                                    ""),
                            appInfo.getId());
        }

        // Unlike pauseAll and continueAll, this sends type 11 even when the list is empty.
        Intent intent = new Intent("cn.evledex.mmassistantphone.DownloadReceiver");
        intent.putExtra("type", 11);
        intent.putExtra("appinfos", appinfos);
        context.sendBroadcast(intent);

    }

    public void continueAll() {
        synchronized (lock) {
            ArrayList<AppInfo> appinfos = new ArrayList<AppInfo>();
            Log.e("DownloadManager", "DM-- continueAll, PT size ="
                    + pendingTasks.size() + " DT size=" + activeTasks.size()
                    + " TQ size=" + queue.size() + " ET size=" + errorTasks.size());
            paused = false;
            // Moves pending tasks to the end of the queue in list order, so the task that
            // requeueTask put at index 0 runs first among them. TaskQueue.add skips any task
            // already queued.
            for (int i = 0; i < pendingTasks.size(); i++) {

                DownloadTask task = pendingTasks.get(i);
                Log.i("DownloadManager", "DM-- pt " + task.getAppInfo().hashCode() + "  "
                        + task.getAppInfo().getAppName() + "  "
                        + task.getAppInfo().getDownloadState());
                queue.add(task);

                // Only tasks in state 3 turn to 5 and are reported with type 13; tasks in state 6
                // stay as they are.
                if (task.getAppInfo().getDownloadState() == 3) {
                    task.getAppInfo().setDownloadState(5);
                    appinfos.add(task.getAppInfo());
                }
            }
            pendingTasks.clear();
            if (appinfos.size() > 0) {
                Intent intent = new Intent(
                        "cn.evledex.mmassistantphone.DownloadReceiver");
                intent.putExtra("type", 13);
                intent.putExtra("appinfos", appinfos);
                context.sendBroadcast(intent);
            }

        }
    }

    @Override
    public void run() {
        super.run();
        while (true) {
            // take() returns once fewer than two tasks are active and the queue has a head, and it
            // leaves that head in the queue.
            DownloadTask job = queue.take();
            // Moved from the queue to activeTasks under the locks of pauseAll and the synchronized
            // methods, so they find the job in one of the two and it runs only if still queued.
            synchronized (this) {
                synchronized (lock) {
                    // remove returns false if the job left the queue in the meantime, as through
                    // pauseAll or deleteTask. The job is then skipped and take() runs again.
                    if (job != null && queue.getQueue().remove(job)) {
                        activeTasks.add(job);
                        Log.w("DownloadManager", "dm----run " + job.getAppInfo().appName);
                        // From API level 11 the task goes to AsyncTask.THREAD_POOL_EXECUTOR, so
                        // both active downloads can progress at once; below that, execute() is
                        // used.
                        if (Build.VERSION.SDK_INT >= 11) {
                            job.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                    null);
                        } else {
                            job.execute();
                        }
                    }
                }
            }
        }
    }

}
