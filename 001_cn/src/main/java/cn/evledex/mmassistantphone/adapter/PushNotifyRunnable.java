/*
 * Runs on the UI thread after a push result: redraws the download list, then lets the shared queue
 * start its next task.
 */
package cn.evledex.mmassistantphone.adapter;

class PushNotifyRunnable implements Runnable {
    final PushInstallCallback callback;
    PushNotifyRunnable(PushInstallCallback cb) {
        callback = cb;
    }

    @Override
    public void run() {
        callback.adapter.notifyDataSetChanged();
        callback.adapter.pushManager.scheduleNext();
    }
}
