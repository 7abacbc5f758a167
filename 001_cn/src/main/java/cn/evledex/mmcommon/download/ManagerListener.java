/*
 * Turns a DownloadTask's callbacks into manager updates and broadcasts. Progress is broadcast with
 * type 0. An error that carries a throwable moves the task to the manager's error list. A
 * cancellation saves the AppInfo into AppPrefs at the task's position in activeTasks, and success
 * hands the task to finishTask. createTask gives every task its own instance.
 */
package cn.evledex.mmcommon.download;

import android.content.Intent;

import cn.evledex.mmcommon.common.AppPrefs;
import com.talrilio.util.log.Logger;

class ManagerListener implements DownloadListener
{

    @Override
    public void onProgress(DownloadTask task)
    {

        // Progress from a stopped task is dropped, so it does not reset the state to 0; every
        // value is sent as a string.
        if (!task.isStopped())
        {
            task.getAppInfo().setDownloadState(0);
            Intent intent = new Intent(
                    "cn.evledex.mmassistantphone.DownloadReceiver");
            intent.putExtra("type", 0);
            intent.putExtra("process_speed", String.valueOf(task.getSpeed()));
            intent.putExtra("process_progress", String.valueOf(task.getProgress()));
            intent.putExtra("process_downloadsize", String.valueOf(task.getDownloadedBytes()));
            intent.putExtra("process_totalsize", String.valueOf(task.getTotalSize()));
            intent.putExtra("appinfo", task.getAppInfo());
            manager.context.sendBroadcast(intent);

        }
    }

    @Override
    public void onError(DownloadTask task, Throwable throwable)
    {
        Logger.log("DownloadManager",
                (new StringBuilder(String.valueOf(task.getAppInfo().getAppName())))
                        .append(" -> errorDownload ").toString(), true);
        // An error reported without a throwable is only logged, and the task stays in activeTasks.
        if (throwable != null)
        {
            manager.markError(task);
            return;
        }
        else
        {
            return;
        }
    }

    @Override
    public void onCancel(DownloadTask task)
    {
        // The slot is the task's current index in activeTasks. If the task has already left that
        // list, indexOf gives -1, and that is what saveAt receives.
        AppPrefs.saveAt(manager.context, manager.activeTasks.indexOf(task),
                task.getAppInfo());
    }

    @Override
    public void onSuccess(DownloadTask task)
    {
        Logger.log("DownloadManager", new StringBuilder(
                String.valueOf(task.getAppInfo().getAppName())).append(" -> finishDownload")
                .toString(), true);
        manager.finishTask(task);
    }

    @Override
    public void onStart(DownloadTask task)
    {
    }

    final DownloadManager2 manager;

    ManagerListener(DownloadManager2 manager2)
    {
        manager = manager2;
    }
}
