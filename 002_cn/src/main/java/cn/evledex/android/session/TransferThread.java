/*
 * Worker thread that runs queued FileTransferTasks one at a time in the order they were added,
 * skipping any task already canceled.
 */
package cn.evledex.android.session;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class TransferThread extends Thread {

    BlockingQueue<FileTransferTask> blockingQueue = new LinkedBlockingQueue<FileTransferTask>();

    volatile boolean abort = false;

    @Override
    public void run() {
        // take blocks until a task arrives; abort sets the flag and interrupts that wait, so the
        // loop ends.
        while (true && !abort) {
            try {
                FileTransferTask task = blockingQueue.take();
                if (!task.isCancel()) {
                    task.execute();
                }
            } catch (InterruptedException e) {
            }
        }
    }

    void addTransferTask(FileTransferTask task) {
        blockingQueue.add(task);
    }

    /**
     * An interrupt also breaks a running task out of its delay sleep, and that task then cancels
     * itself.
     */
    void abort() {
        abort = true;
        interrupt();
    }


}
