/*
 * Background service that sends a JSON description of the device to a host over the app's
 * file-transfer sessions. Each start command submits a task to a worker pool that restarts a
 * transfer server on a local port, rooted at an info folder on external storage. Session events
 * arrive in onReceivedMessage through the MMApplication registry set up in onCreate. When a host
 * connects, the device file is sent; the server is stopped once the finish file completes or a
 * transfer on this session is canceled. A battery receiver keeps the battery fields of the shared
 * DeviceInfo current, so they appear in that JSON.
 */
package cn.evledex.mmassistantpicker.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.evledex.android.message.MessageCallback;
import cn.evledex.android.session.FileTransferServer;
import cn.evledex.android.session.FileTransferTask;
import cn.evledex.android.session.SessionConfig;
import cn.evledex.android.session.SessionMessageType;
import cn.evledex.android.session.TransferInfo;
import cn.evledex.mmassistantpicker.MMApplication;
import cn.evledex.mmassistantpicker.bean.DeviceInfo;
import cn.evledex.mmassistantpicker.util.ApkUtil;
import cn.evledex.mmcommon.model.AppInfo;

import com.google.gson.Gson;
import com.talrilio.util.digest.MessageDigestUtil;
import cn.evledex.mmcommon.util.FileUtil;
import com.talrilio.util.log.DebugLog;
import com.talrilio.util.system.SystemUtil;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.sf.fentalor.Session;

/** 
 * @category 守护进程
 */
public class WatcherService extends Service implements MessageCallback {

    private static final String TAG = WatcherService.class.getSimpleName();

    private static final String APP_FILE_NAME = "app_info.txt";

    private static final String DEVICE_FILE_NAME = "device_info.txt";

    private static final String PICKER_FINISH_FILE_NAME = "finish.dat";

    private static final String VERSION_CODE = "version_code.txt";

    private static final String SDCARD_PATH = FileUtil.getSDCardBasePath() + "/MMAssistant/info";

    private static final String BEGIN_TRANSFER = "begin_transfer.txt";

    /**
     * Maps the MD5 name written into each AppInfo's path to that app's icon, and is rebuilt on
     * every getInstalledInfo call.
     */
    private Map<String, Drawable> mDrawableMap;

    private ArrayList<AppInfo> mAppInfos;

    private DeviceInfo mInfo;

    private SystemUtil mSu;

    private BatteryBroadcastReceiver mBattery;

    private ExecutorService mExecutorService;

    private FileTransferServer mTransferServer;

    /**
     * Session of the most recent host connection. It addresses the device file and tells this
     * service's cancels apart from others.
     */
    private Session mSession;

    /**
     * 用于显示Toast的Handler
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // A Handler built with no Looper binds to the thread that created the service (the
            // main thread), so toasts run on the UI thread. Only what == 0 with a String obj is
            // handled.
            switch (msg.what) {
                case 0:
                    Toast.makeText(WatcherService.this, (String)msg.obj, Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }
        };
    };

    public void showToast(final String toast) {
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current state
        // soon after registration, not only on the next change.
        mBattery = new BatteryBroadcastReceiver();
        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(mBattery, batteryFilter);
        mAppInfos = new ArrayList<AppInfo>();
        // The receiver registered above runs on the main thread only after onCreate returns, so
        // mInfo already exists when it writes into it.
        mInfo = new DeviceInfo();
        mSu = SystemUtil.getInstance(getApplicationContext());

        // These four types are the ones onReceivedMessage acts on. onDestroy removes them all with
        // one unregisterMessage call.
        MMApplication.registerMessage(SessionMessageType.SERVER_ACCEPTED_NEW_CONNECTION, this);
        MMApplication.registerMessage(SessionMessageType.FILE_TRANSFER_COMPLETED, this);
        MMApplication.registerMessage(SessionMessageType.FILE_TRANSFER_CANCELED, this);
        MMApplication.registerMessage(SessionMessageType.FILE_RECEIVED, this);
    }

    private void unRegisterBroadcase() {
        // The null check and reset let this run more than once without a second
        // unregisterReceiver, which would throw IllegalArgumentException.
        if (mBattery != null) {
            unregisterReceiver(mBattery);
            mBattery = null;
        }
    }

    @Override
    public void onDestroy() {
        unRegisterBroadcase();
        // Passing 0 skips the sleep so teardown is not delayed.
        stopServerIfNecessary(0);
        if (mExecutorService != null) {
            // shutdown lets submitted tasks finish but rejects new ones.
            mExecutorService.shutdown();
        }
        super.onDestroy();
        MMApplication.unregisterMessage(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        showToast("启动驻留程序服务");

        // The pool is created once and reused. Every start command submits one more server-restart
        // task.
        if (mExecutorService == null) {
            mExecutorService = Executors.newFixedThreadPool(10);
        }
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                // Stops a server left from an earlier start before the new one listens on the same
                // port. The argument is passed to Thread.sleep in milliseconds, so 4 * 60 waits
                // 240 ms.
                stopServerIfNecessary(4 * 60);
                mTransferServer = FileTransferServer.createServer(SDCARD_PATH);
                try {
                    // 在手机本地端口上监听
                    mTransferServer.listenOn(31112);
                    showToast("开始监听");
                } catch (Exception e) {
                    // If listen throws, mTransferServer still holds the new, non-listening server
                    // until the next stop.
                    showToast(e.getMessage());
                    e.printStackTrace();
                }
            }

        });

        // START_NOT_STICKY: if the process is killed, the system does not restart this service
        // until another explicit start.
        return START_NOT_STICKY;
    }

    /**
     * 关闭发送文件服务。
     * 
     * @param awaitStoppedTime
     */
    private synchronized void stopServerIfNecessary(long awaitStoppedTime) {
        // Synchronized because it is reached from pool threads, the message callback and
        // onDestroy. With no server it does nothing.
        if (mTransferServer != null) {
            mTransferServer.stop();
            // Only positive values sleep, and an interrupt just ends the sleep early.
            if (awaitStoppedTime > 0) {
                try {
                    Thread.sleep(awaitStoppedTime);
                } catch (InterruptedException e) {
                }
            }
            // Clearing the field makes a second call a no-op.
            mTransferServer = null;
        }
    }

    @Override
    public void onReceivedMessage(cn.evledex.android.message.Message message) {
        // The cast relies on onCreate registering only SessionMessageType values.
        final SessionMessageType type = (SessionMessageType)message.type;
        final Object obj = message.data;

        // Logs the path for any event carrying TransferInfo. The switch then casts data to the
        // type each event is expected to carry.
        if (obj instanceof TransferInfo) {
            TransferInfo info = (TransferInfo)obj;
            showToast("onReceivedMessage file path = " + info.getFilePath());
            DebugLog.d(TAG, "onReceivedMessage filePath = " + info.getFilePath());
        }

        switch (type) {

            case SERVER_ACCEPTED_NEW_CONNECTION:

                showToast("收到助手连接,发送当前版本号给host");
                // The reply runs on the pool, and exceptions there are only printed, so a failed
                // send leaves the host without a device file.
                mExecutorService.submit(new Runnable() {
                    @Override
                    public void run() {

                        try {
                            TransferInfo transferInfo = (TransferInfo)obj;
                            // Stored before sending so that a later cancel on this session can be
                            // matched.
                            mSession = transferInfo.getSession();
                            String jsonDevice = getDeviceInfo();
                            // Encoded with the session charset and sent from memory with its exact
                            // byte length, without writing a file to disk.
                            final byte[] deviceData = jsonDevice.getBytes(SessionConfig.getCharset());
                            final InputStream deviceIn = new ByteArrayInputStream(deviceData);

                            mTransferServer.transferFileTo(mSession, deviceIn, DEVICE_FILE_NAME, deviceData.length);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;

            case FILE_TRANSFER_COMPLETED:
                FileTransferTask task = (FileTransferTask)obj;
                Log.d(TAG, task.getFileName());

                // Only the device and app-info files produce a notice. The finish file below is
                // what ends the session.
                if (task.getFileName().equals(DEVICE_FILE_NAME) || task.getFileName().equals(APP_FILE_NAME)) {
                    showToast("文件" + task.getFileName() + "传送完毕");
                }
                // 最后一个文件传送完毕之后，关闭服务
                if (task.getFileName().equals(PICKER_FINISH_FILE_NAME)) {
                    showToast("发完最后一个文件，关闭服务");
                    // Once stopped, a new host connection needs another start command before
                    // anything listens again.
                    stopServerIfNecessary(0);
                }
                break;
            case FILE_TRANSFER_CANCELED:
                // 只有本服务会话上的取消才关闭服务，Wi-Fi连接也使用同一消息泵
                if (mSession != null && ((FileTransferTask)obj).getAddress().equals(mSession.getRemoteAddress())) {
                    showToast("有文件取消，通信失败，关闭服务");
                    stopServerIfNecessary(0);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 将当前手机中已安装的应用信息转化成Json
     */
    private String getInstalledInfo() {
        // A fresh map on each call, so icons from an earlier scan are dropped.
        mDrawableMap = new HashMap<String, Drawable>();
        Gson g = new Gson();
        mAppInfos = ApkUtil.getInstalledApplication(this, true);
        String fileName;
        for (AppInfo info : mAppInfos) {
            // The key is the MD5 of the app name followed by the version code: name "Notes" with
            // version 12 hashes "Notes12". Two apps sharing both values get one key, and the later
            // icon replaces the earlier one.
            fileName = MessageDigestUtil.getMD5Str(info.getAppName() + info.getVersionCode());
            mDrawableMap.put(fileName, info.getAppIcon());
            info.setAppIcon(null);// 转化成json时不能转化icon。
            // The path field is overwritten with the key, so the JSON carries the key in its
            // place.
            info.setPath(fileName);
        }
        String json = g.toJson(mAppInfos);
        Log.d("debug", "json = " + json);
        return json;
    }

    /**
     * 将当前手机的所有信息转换成Json格式的字符串
     * 
     * @return 设备信息的Json字符串
     */
    private String getDeviceInfo() {
        // Each call refreshes the identity, memory and OS fields and reuses mInfo, so the battery
        // fields last set by the receiver are included.
        String imei = mSu.getIMEI();
        String imsi = mSu.getIMSI();
        String macAddress = mSu.getMacAddress();
        String phoneNumber = mSu.getPhoneNumber();

        String phone_model = mSu.getPhoneModel();

        String phone_brand = mSu.getPhoneBrand();

        String phone_memory = mSu.getTotalInternalMemorySize();

        String phone_available_memory = mSu.getAvailableInternalMemorySize();

        String SD_memory = mSu.getTotalExternalMemorySize();

        String SD_available_memory = mSu.getAvailableExternalMemorySize();

        String SDK_version_ID = String.valueOf(mSu.getDeviceOSVersion());

        // SMS_num and Connector_num are always 0 in this method.
        int SMS_num = 0;

        int Connector_num = 0;

        mInfo.setImei(imei);
        mInfo.setMacAddress(macAddress);
        mInfo.setImsi(imsi);
        mInfo.setPhoneNumber(phoneNumber);
        mInfo.setPhone_model(phone_model);
        mInfo.setPhone_memory(phone_memory);
        mInfo.setPhone_available_memory(phone_available_memory);
        mInfo.setSd_available_memory(SD_available_memory);
        mInfo.setSd_memory(SD_memory);
        mInfo.setPhone_SMS_number(SMS_num);
        mInfo.setPhone_connect_num(Connector_num);
        mInfo.setPhone_brand(phone_brand);
        mInfo.setSDK_version(SDK_version_ID);

        Gson g = new Gson();
        String json = g.toJson(mInfo);
        Log.d("debug", "json = " + json);

        return json;
    }

    /**
     * An inner class so it can write into the service's mInfo. Its fields keep the last values
     * between broadcasts.
     */
    class BatteryBroadcastReceiver extends BroadcastReceiver {
        boolean isChange;

        int level;

        int scale;

        int chargePlug;

        @Override
        public void onReceive(Context context, Intent intent) {
            // For any other action the fields keep their old values, and the lines below still
            // write those values into mInfo.
            if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
                level = intent.getExtras().getInt(BatteryManager.EXTRA_LEVEL);// 当前时刻的电量
                scale = intent.getExtras().getInt(BatteryManager.EXTRA_SCALE);// 获取上限
                // -1 when the extra is missing, which matches neither USB nor AC.
                chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);// 电池usb连接还是交流电源
                boolean usbChange = (chargePlug == BatteryManager.BATTERY_PLUGGED_USB);// 判断usb连接充电
                boolean acChange = (chargePlug == BatteryManager.BATTERY_PLUGGED_AC);// 判断交流电源充电
                // Only USB and AC count as charging. Other plug types, such as wireless, read as
                // not charging.
                isChange = (usbChange || acChange) ? true : false;
            }
            // Stores the raw level and ignores scale: level 45 with scale 100 stores "45".
            mInfo.setBattery_low(String.valueOf(level));
            mInfo.setBattery_state(isChange ? "正在充电" : "没有连接充电器");
        }
    }
}
