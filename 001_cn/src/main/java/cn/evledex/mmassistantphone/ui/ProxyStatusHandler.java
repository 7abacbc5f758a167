/*
 * Handler that turns integer message codes into UI feedback on MainTabHostActivity. Codes 0 and 1
 * hide or show the connectTips view. Codes 257 and 258 show long toasts and 513 shows a short one.
 * Any other code does nothing.
 */
package cn.evledex.mmassistantphone.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

class ProxyStatusHandler extends Handler {

    final MainTabHostActivity activity;

    ProxyStatusHandler(MainTabHostActivity maintabhostactivity) {
        // The no-argument Handler constructor binds to the creating thread's Looper, so this must
        // be built on a thread that has one; the views can only be changed if that thread is the
        // main thread.
        super();
        activity = maintabhostactivity;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
            case 0:
                activity.connectTips.setVisibility(View.GONE);
                break;
            case 1:
                activity.connectTips.setVisibility(View.VISIBLE);
                break;
            case 257:
                Toast.makeText(activity.context, "\u9a7b\u7559\u670d\u52a1\u7a0b\u5e8f\u5f00\u542f\u5931\u8d25!", Toast.LENGTH_LONG).show();
                break;
            case 258:
                Toast.makeText(activity.context, "\u9a7b\u7559\u670d\u52a1\u7a0b\u5e8f\u5b89\u88c5\u5931\u8d25!", Toast.LENGTH_LONG).show();
                break;
            case 513:
                Toast.makeText(activity.context, "\u9a7b\u7559\u670d\u52a1\u7a0b\u5e8f\u5f00\u542f\u6210\u529f!", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }
}
