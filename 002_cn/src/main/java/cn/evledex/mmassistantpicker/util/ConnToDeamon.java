/*
 * Keeps one client socket to a fixed local host and port. The client is created lazily by
 * setupConnection and uses the session handler built in the constructor, so received bytes go to
 * the supplied callback. setupConnection makes up to three start attempts, each after a one-second
 * pause, and does nothing if a started client already exists. closeConnection drops the client, so
 * the next setup builds a new one.
 */
package cn.evledex.mmassistantpicker.util;

import android.content.Context;

import cn.evledex.android.message.ByteMessageCallbak;
import cn.evledex.android.session.ByteReceivedSessionHandler;
import cn.evledex.android.session.FileTransferClient;

import com.talrilio.util.log.DebugLog;

import java.util.concurrent.atomic.AtomicInteger;

import net.sf.fentalor.SessionHandler;

public class ConnToDeamon {
    final static String mIp = "127.0.0.1";
    final static int mPort = 9007;
    final int MAX_SET_UP_TIMES = 3;
    final static String TAG = ConnToDeamon.class.getName();

    Context mContext;
    ByteMessageCallbak mByteMessageCallbak;

    SessionHandler mSessionHandler;
    FileTransferClient mClient;

    AtomicInteger mCounter;

    public ConnToDeamon(Context context, ByteMessageCallbak msgReceiver) {
        mContext = context;
        mByteMessageCallbak = msgReceiver;
        mSessionHandler = new ByteReceivedSessionHandler(mByteMessageCallbak);
        mCounter = new AtomicInteger(0);
    }

    private boolean trySetupConnection() {
        boolean success = true;
        try {
            mClient.start();
        } catch (Exception e) {
            success = false;
            DebugLog.e(TAG, "trySetupConnection" + e + e.getMessage(), true);
        }
        return success;
    }

    public boolean setupConnection() throws Exception {
        boolean success = true;
        if (!isConnect()) {
            mClient = new FileTransferClient(mIp, mPort, null);
            // The handler is attached before any start attempt, so even the first received message
            // is routed to the callback.
            mClient.changeSessionHandler(mSessionHandler);
            success = false;
            mCounter.set(0);
            // The counter reads 0, 1, 2 for the three attempts. If an attempt succeeds, the next
            // pass logs and breaks. A success on the third try instead ends the loop at the 3 < 3
            // check without the log, but still returns true. Three failures return false.
            while (mCounter.getAndIncrement() < MAX_SET_UP_TIMES) {
                try {
                    if (success) {
                        DebugLog.d(TAG, "建立socket连接成功，take@" + mCounter.get(), true);
                        break;
                    } else {
                        Thread.sleep(1000);
                        DebugLog.d(TAG, "尝试socket连接： take@" + mCounter.get(), true);
                        success = trySetupConnection();
                    }
                } catch (InterruptedException e) {
                    // On interrupt, the half-built client is closed and the interrupt flag is
                    // restored for the caller; success is still false at this point.
                    closeConnection();
                    Thread.currentThread().interrupt();
                    break;
                }
            }
            return success;
        } else {
            return success;
        }
    }

    public boolean isConnect() {
        return (mClient != null) && mClient.isStarted();
    }

    public void closeConnection() {
        if (mClient != null) {
            mClient.close();
            mClient = null;
        }
    }

    public FileTransferClient getTransferClient() {
        return mClient;
    }

}
