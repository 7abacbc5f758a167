/*
 * Runs on the UI thread after an install result: redraws the adapter's list, then lets the task
 * queue start its next task.
 */
package cn.evledex.mmassistantphone.adapter;

class InstallNotifyRunnable2 implements Runnable {
    final InstallCallback3 owner;

    InstallNotifyRunnable2(InstallCallback3 cb) {
        owner = cb;
    }

    @Override
    public void run() {
        owner.adapter.notifyDataSetChanged();
        owner.adapter.pushManager.scheduleNext();
    }
}
