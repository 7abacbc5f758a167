/*
 * Activity that exercises the message pump. On create it subscribes itself to two of three test
 * message types. On each start a background thread broadcasts all three, one second apart, and
 * each message delivered to it is shown as a toast of its data. onDestroy unregisters it from the
 * pump.
 */
package cn.evledex.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import cn.evledex.android.message.Message;
import cn.evledex.android.message.MessageCallback;
import cn.evledex.android.message.MessageType;

public class TestActivity extends Activity implements MessageCallback {
    public static final String TAG = "TestActivity";

    /**
     * BETA is broadcast in onStart, but this activity registers only ALPHA and GAMMA.
     */
    static enum ExtendMessageType implements MessageType {
        ALPHA,
        BETA,
        GAMMA,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test);

        // 消息注册
        MMApplication.registerMessage(ExtendMessageType.ALPHA, this);
        MMApplication.registerMessage(ExtendMessageType.GAMMA, this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // test the message pump
        Runnable r = new Runnable() {
            public void run() {
                try {
                    Thread.sleep(1 * 1000);
                    MMApplication.broadcastMessage(ExtendMessageType.ALPHA, "消息a");

                    Thread.sleep(1 * 1000);
                    MMApplication.broadcastMessage(ExtendMessageType.BETA, "消息b");

                    Thread.sleep(1 * 1000);
                    MMApplication.broadcastMessage(ExtendMessageType.GAMMA, "消息c");
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };
        // A new thread is started on every onStart, so returning to the activity runs the sequence
        // again.
        new Thread(r).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 消息取消注册
        MMApplication.unregisterMessage(this);
    }

    @Override
    public void onReceivedMessage(Message msg) {
        Toast.makeText(this, msg.data.toString(), Toast.LENGTH_SHORT).show();
    }
}
