/*
 * Application subclass that keeps itself as a process-wide singleton and owns one MessagePump and
 * one MainHandler. The static register, unregister and broadcast calls all forward to that pump
 * through mApp, so they work only after onCreate has run.
 */
package cn.evledex.android;

import android.app.Application;

import cn.evledex.android.event.MainHandler;
import cn.evledex.android.message.MessageCallback;
import cn.evledex.android.message.MessagePump;
import cn.evledex.android.message.MessageType;

public class MMApplication extends Application {
    public static final String TAG = "MMApplication";

    private static MMApplication mApp;
    private MessagePump mMessagePump;
    private MainHandler mHandler;

    public static MMApplication getInstance() {
        return mApp;
    }

    public MainHandler getMainHandler() {
        return mHandler;
    }

    @Override
    public void onCreate() {
        // The null check makes a second onCreate call do nothing, so the first instance, its
        // handler and its pump stay in place.
        if (mApp == null) {
            super.onCreate();

            mApp = this;
            mHandler = new MainHandler();
            mMessagePump = new MessagePump();
        }
    }

    public static void registerMessage(MessageType what, MessageCallback func) {
        mApp.mMessagePump.register(what, func);
    }

    public static void unregisterMessage(MessageCallback func) {
        mApp.mMessagePump.unregister(func);
    }

    public static void broadcastMessage(MessageType what, Object data) {
        mApp.mMessagePump.broadcastMessage(what, data);
    }
}
