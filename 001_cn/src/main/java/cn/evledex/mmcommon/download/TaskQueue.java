/*
 * Wraps a LinkedBlockingQueue of at most 500 download tasks for DownloadManager2. add skips
 * duplicates and makes sure a download record exists before offering the task. take waits by
 * polling rather than blocking on the queue, and it leaves the head in place so the manager's
 * run() can remove it under its locks. get(i) and size() let the manager walk the queue by index,
 * and getQueue exposes the queue so the manager can remove tasks through its iterator.
 */
package cn.evledex.mmcommon.download;

import android.util.Log;

import cn.evledex.mmcommon.model.AppInfo;
import cn.evledex.mmcommon.storage.StoragePaths;

import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

class TaskQueue
{

    // 运行中的任务少于2个时才从队列取出，否则等待
    public DownloadTask take()
    {
        DownloadTask head;
        // Polls every 500 ms and looks at nothing while two or more tasks are active. The head is
        // left in the queue for the manager's run() to remove. An interrupt is logged and waiting
        // continues, so this never returns null.
        while (manager.activeTasks.size() >= 2 || (head = queue.peek()) == null)
            try
            {
                Thread.sleep(500L);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        return head;
    }

    /**
     * Walks the iterator from the head, so index i costs i steps; an index at or past size() gives
     * null.
     */
    public DownloadTask get(int i)
    {
        DownloadTask r;
        Iterator<DownloadTask> iterator;
        int j;
        if (i < size())
        {
            j = 0;
            iterator = queue.iterator();
            do
            {
                if (!iterator.hasNext())
                {
                    r = null;
                    break;
                }
                r = iterator.next();
                if (i == j)
                {
                    break;
                }
                j++;
            } while (true);
        }
        else
        {
            r = null;
        }
        return r;
    }

    public void add(DownloadTask r)
    {
        Log.i("DownloadManager", "----Main Dm offer " + r.getAppInfo().hashCode() + " "
                + r.getAppInfo().getAppName() + " " + r.getAppInfo().getPath());
        // A task the queue already contains, by DownloadTask.equals, is ignored, so a repeated add
        // inserts no second record.
        if ((r == null) || (queue.contains(r)))
            return;
        AppInfo r1 = r.getAppInfo();
        if (r1 != null)
        {
            manager.recordStore.insertIfNotExist(
                    r1.getPath().replaceAll(
                            StoragePaths.apkDir + "/", ""), r1.getId());
        }

        // offer does not block: with 500 tasks already queued it returns false and the task is not
        // added.
        queue.offer(r);

    }

    public BlockingQueue<DownloadTask> getQueue()
    {
        return queue;
    }

    public int size()
    {
        return queue.size();
    }

    public void clear()
    {
        queue.clear();
    }

    final DownloadManager2 manager;
    private BlockingQueue<DownloadTask> queue;

    public TaskQueue(DownloadManager2 downloadmanager)
    {
        manager = downloadmanager;

        queue = new LinkedBlockingQueue<DownloadTask>(500);
    }
}
