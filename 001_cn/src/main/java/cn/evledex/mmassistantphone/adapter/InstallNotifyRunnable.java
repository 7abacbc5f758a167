/*
 * Runs on the UI thread after a push result, redrawing the list and then calling the push queue's
 * notifyListeners.
 */
package cn.evledex.mmassistantphone.adapter;

class InstallNotifyRunnable implements Runnable {
    final InstallResultListener installListener;

    InstallNotifyRunnable(InstallResultListener installResultListener) {
        this.installListener = installResultListener;
    }

    @Override
    public void run() {
        this.installListener.adapter.notifyDataSetChanged();
        this.installListener.adapter.pushQueue.notifyListeners();
    }
}
