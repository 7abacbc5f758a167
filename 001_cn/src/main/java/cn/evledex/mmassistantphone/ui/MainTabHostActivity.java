/*
 * Hosts the main screen: a FragmentTabHost with its tab widget hidden, whose tabs are switched by
 * two RadioGroups, a back button, a user button and a popup menu opened from the menu key. Device
 * and task events reach this one instance on other threads and are passed to the UI thread through
 * runOnUiThread runnables or through the ProxyStatusHandler. The shared application object holds
 * connection state, device info, installed apps and the current user. Lifecycle order matters:
 * onCreate builds views, listeners and receivers; onStart registers receivers and starts the
 * download service; onResume re-reads the ADB device; onPause writes an encrypted backup of
 * install records; onStop and onDestroy undo this.
 */
package cn.evledex.mmassistantphone.ui;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.evledex.mmassistantphone.MMAssistant;
import cn.evledex.mmassistantphone.MMAssistantApplication;
import cn.evledex.mmassistantphone.R;
import cn.evledex.mmassistantphone.adapter.DownloadListAdapter3;
import cn.evledex.mmassistantphone.apps.ApConnectionFragment;
import cn.evledex.mmassistantphone.apps.BaseAppFragment;
import cn.evledex.mmassistantphone.apps.CategoryTabFragment;
import cn.evledex.mmassistantphone.apps.DeviceInfoFragment;
import cn.evledex.mmassistantphone.apps.DownloadManagerFragment;
import cn.evledex.mmassistantphone.apps.InstallAppFragment;
import cn.evledex.mmassistantphone.apps.ProvinceCityFragment;
import cn.evledex.mmassistantphone.apps.RecommendFragment;
import cn.evledex.mmassistantphone.apps.RecommendFragment2;
import cn.evledex.mmassistantphone.apps.RecommendSectionFragment;
import cn.evledex.mmassistantphone.apps.RecommendTabFragment;
import cn.evledex.mmassistantphone.apps.ReportTabFragment;
import cn.evledex.mmassistantphone.apps.SearchFragment;
import cn.evledex.mmassistantphone.apps.UserInfoFragment;
import cn.evledex.mmassistantphone.receiver.NetChangeReceiver;
import cn.evledex.mmassistantphone.service.APHostService;
import cn.evledex.mmassistantphone.service.DeamonCallback;
import cn.evledex.mmassistantphone.service.DeamonInfoService;
import cn.evledex.mmassistantphone.service.DownloadServiceConnection;
import cn.evledex.mmassistantphone.service.PickAppInfoService;
import cn.evledex.mmassistantphone.upload.InstallRecordUploadTask;
import cn.evledex.mmcommon.common.ApkFileHelper;
import cn.evledex.mmcommon.common.AesCipher;
import cn.evledex.mmcommon.dao2.DownloadRecordDAO2;
import cn.evledex.mmcommon.dao2.InstallRecordDAO;
import cn.evledex.mmcommon.model.AppInfo;
import cn.evledex.mmcommon.model.DeviceInfo;
import cn.evledex.mmcommon.model.DownloadRecord;
import cn.evledex.mmcommon.model.InstallRecord;
import cn.evledex.mmcommon.model.UserInfo;
import cn.evledex.mmcommon.storage.StoragePaths;
import com.shell.adb.AdbMonitor;
import com.shell.adb.DeviceInfo2;
import com.shell.adb.DeviceState;
import com.shell.adb.DeviceStateListener;
import com.shell.adb.NetworkRedirector;
import com.shell.adb.TaskQueue;
import com.shell.adb.TaskQueueListener;
import com.talrilio.util.dialog.DialogUtils;
import com.talrilio.util.log.Logger;
import com.talrilio.util.storage.preference.ApNameStore;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves as click listener, DeamonCallback, TaskQueueListener and
 * DeviceStateListener. onCreate hands it to AdbMonitor.init and TaskQueue.addListener, and
 * onDeviceConnected hands it to DeamonInfoService.setCallback.
 */
public class MainTabHostActivity extends FragmentActivity implements
        View.OnClickListener, DeamonCallback, TaskQueueListener, DeviceStateListener {
    static final String TAG = MainTabHostActivity.class.getSimpleName();
    private MMAssistantApplication app;
    /**
     * Static reference set in onCreate and cleared in onDestroy. setTitle reads it, so a title set
     * while no activity exists is dropped.
     */
    public static MainTabHostActivity instance = null;
    /**
     * The same TaskQueue singleton that onCreate clears. onDestroy removes this activity from its
     * listeners.
     */
    private TaskQueue shellManager;
    FragmentTabHost tabHost;
    /**
     * Filled by onAttachFragment with no duplicates. onDestroy sets it to null, and
     * onAttachFragment checks for that.
     */
    List<BaseAppFragment> fragmentList;  // 已加载的功能Fragment列表
    Context context;
    TextView downloadCountTip;
    TextView connectTips;
    private View bottomLayout;
    // 主导航栏
    RadioGroup mainTabGroup;
    // 顶部标题栏
    RadioGroup topBarGroup;
    TextView topBarTitle;
    // 更新信息提示
    TextView installTips;
    
    private ExecutorService executor;
    private ApNameStore preferences;
    PopupWindow menuPopup;

    /**
     * A DownloadReceiver for the DownloadReceiver action in downloadFilter. It is registered in
     * onStart and unregistered in onStop.
     */
    private DownloadReceiver installReceiver;
    private IntentFilter downloadFilter;

    /**
     * Device read from AdbMonitor in onResume; onDeviceRemoved sets it to null.
     */
    private DeviceInfo2 connectedDevice;

    private AdbMonitor shellConnector;

    /**
     * Fetched in onStart, given a MainServiceListener callback and started through the
     * application. onDestroy passes it to app.closeService.
     */
    public DownloadServiceConnection hostService;
    /**
     * InitFinishReceiver for the finish_pull_data action. It is registered only while the activity
     * is started.
     */
    private BroadcastReceiver pullDataReceiver;

    private IntentFilter pullDataFilter;

    private Button backButton;
    private Button userButton;
    private View backgroundShadow;

    /**
     * Registered for connectivity changes from onCreate and unregistered in onDestroy, so it stays
     * active while the activity is stopped.
     */
    private NetChangeReceiver connectivityReceiver = new NetChangeReceiver();

    /**
     * Created in onCreate. onStarted, onStartFailed and onInstallFailed call it without a null
     * check, so they rely on createHandler having run.
     */
    private Handler handler;

    AlertDialog dialog = null;

    /**
     * Static so getInstallRecordManager can return it without an activity reference. Each onCreate
     * replaces it; onDestroy releases it and sets it to null.
     */
    static DownloadListAdapter3 installRecordManager;

    DownloadRecordDAO2 downloadRecordQuery;

    /**
     * Posts an empty Message whose what field is type. Before createHandler has run, the message
     * is dropped. updateConnectState and onDeviceRemoved pass 0 for offline and 1 for online.
     */
    private void sendHandlerMessage(int type){
        if (handler != null) {
            Message msg = Message.obtain(handler, type);
            handler.sendMessage(msg);
        }
    }

    /**
     * Copies device data from an Intent into the application. dataBA, a serialized DeviceInfo,
     * supplies only model, brand, SDK version and IMEI. dataIAL becomes the installed-app list.
     * dataALL is a JSON string that fills a fresh DeviceInfo. When both dataBA and dataALL are
     * present, the dataALL result is set second and replaces the first.
     */
    void handleIntentData(Intent intent) {
        if (intent != null) {
            Serializable obj = intent.getSerializableExtra("dataBA");
            ArrayList dataIAL = (ArrayList) intent
                    .getSerializableExtra("dataIAL");
            String dataALL = intent.getStringExtra("dataALL");

            DeviceInfo info;
            if (obj != null) {
                // A new DeviceInfo is built, so only these four fields carry over from the extra.
                DeviceInfo info1 = (DeviceInfo) obj;
                info = new DeviceInfo();
                info.setPhone_model(info1.getPhone_model());
                info.setPhone_brand(info1.getPhone_brand());
                info.setSDK_version(info1.getSDK_version());
                info.setImei(info1.getImei());
                Logger.debug(TAG, info + "", true);
                app.setDeviceInfo(info);
            }
            if (dataIAL != null) {
                app.setInstallApps(dataIAL);
            }

            // optString and optInt return defaults for missing keys, so partial JSON still gives a
            // DeviceInfo. Only malformed JSON skips setDeviceInfo, and the raw string is logged
            // either way.
            if (!TextUtils.isEmpty(dataALL)) {
                try {
                    JSONObject infoJson = new JSONObject(dataALL);
                    info = new DeviceInfo();
                    info.setSDK_version(infoJson.optString("SDK_version"));
                    info.setBattery_low(infoJson.optString("battery_low"));
                    info.setBattery_state(infoJson.optString("battery_state"));
                    info.setImei(infoJson.optString("imei"));
                    info.setImsi(infoJson.optString("imsi"));
                    info.setMacAddress(infoJson.optString("macAddress"));
                    info.setPhoneNumber(infoJson.optString("phoneNumber"));
                    info.setSd_memory(infoJson.optString("sd_memory"));
                    info.setPhone_available_memory(infoJson
                            .optString("phone_available_memory"));
                    info.setPhone_brand(infoJson.optString("phone_brand"));
                    info.setSd_available_memory(infoJson
                            .optString("sd_available_memory"));
                    info.setPhone_memory(infoJson.optString("phone_memory"));
                    info.setPhone_model(infoJson.optString("phone_model"));

                    info.setPhone_connect_num(infoJson
                            .optInt("phone_connect_num"));
                    info.setPhone_SMS_number(infoJson
                            .optInt("phone_SMS_number"));
                    app.setDeviceInfo(info);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Logger.debug(TAG, dataALL + "", true);
            }
        }

    }
    
    /**
     * GONE rather than INVISIBLE, so the hidden shadow takes no layout space. onPause shows it and
     * onResume hides it.
     */
    private void setShadowVisible(boolean isVisible) {
        int visible = isVisible ? View.VISIBLE : View.GONE;
        backgroundShadow.setVisibility(visible);
    }
    
    /** 更新下载任务个数提示 */
    void updateDownloadCount(int count) {
        // Zero hides the badge. Counts above 99 are capped: 150 shows "99+", while 42 shows "42".
        if (count == 0) {
            downloadCountTip.setVisibility(View.GONE);
        } else {
            downloadCountTip.setVisibility(View.VISIBLE);
            String displayText = count>99?"99+":(""+count);
            downloadCountTip.setText(displayText);
        }
    }
    
    /**
     * OffLINE sets mConnectState to -1, posts message 0 and shows ConnectionTipRunnable. Any other
     * state sets 1, posts message 1 and runs ConnectionTabRunnable. View work goes through
     * runOnUiThread so this can be called from any thread.
     */
    private void updateConnectState(DeviceInfo2 connectedDevice){
        if (connectedDevice.getState() == DeviceState.OffLINE) {
            app.mConnectState = -1;
            sendHandlerMessage(0);
            runOnUiThread(new ConnectionTipRunnable(this));
        } else {
            app.mConnectState = 1;
            sendHandlerMessage(1);
            runOnUiThread(new ConnectionTabRunnable(this));
        }
    }
    
    /** Adb连接成功后初始化任务 */
    private void onDeviceConnected(DeviceInfo2 connectedDevice) {
        updateConnectState(connectedDevice);
        MMAssistantApplication.mConnectedDeviceSerialNumber = connectedDevice.getSerialNumber();
        startService(new Intent(this, PickAppInfoService.class));
        // 启动守护服务
        DeamonInfoService
                .setCallback(this);
        startService(new Intent(this,
                DeamonInfoService.class));
        Logger.trace(TAG,
        "service_opem");
        refreshViews();
    }

    /**
     * Static so fragments can change the top bar title without holding the activity. It does
     * nothing while no instance exists.
     */
    public static void setTitle(String title){
        if (instance != null) {
            instance.topBarTitle.setText(title);
        }
    }

    public static DownloadListAdapter3 getInstallRecordManager(){
        return installRecordManager;
    }

    /**
     * The pull-data receiver and filter are only built here; onStart registers them. The
     * connectivity receiver is registered at once and stays registered until onDestroy.
     */
    private void registerReceivers() {
        pullDataReceiver = new InitFinishReceiver(this);
        pullDataFilter = new IntentFilter();
        pullDataFilter.addAction("cn.evledex.mmassistant.finish_pull_data");
        IntentFilter filterConnectivity = new IntentFilter();
        filterConnectivity.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, filterConnectivity);
    }

    private void createHandler() {
        handler = new ProxyStatusHandler(this);
    }
    
    /** 在UI线程刷新界面 */
    final void refreshViews() {
        runOnUiThread(new RefreshItemsRunnable(this));
    }

    /** The device's data has been pulled: the tabs show it. */
    final void onDeviceInitFinished() {
        refreshViews();
    }
    
    /** 在主界面弹出的菜单，用于处理“关于”、“刷新”、“退出”等功能 */
    private void initMenu() {
        // Full width and content height. onMenuOpened shows it anchored to bottomLayout.
        int menuWidth = LayoutParams.MATCH_PARENT;
        int menuHeight = LayoutParams.WRAP_CONTENT;
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View menu = inflater.inflate(R.layout.main_menu, null);
        menuPopup = new PopupWindow(menu, menuWidth, menuHeight);
        // Outside touch plus focusable lets taps outside dismiss the popup and gives it key
        // events. The inflated view is made focusable in touch mode so MenuKeyListener receives
        // keys.
        menuPopup.setOutsideTouchable(true);
        menuPopup.setAnimationStyle(R.style.PopupAnimation);
        menuPopup.update();
        menuPopup.setTouchable(true);
        menuPopup.setFocusable(true);
        menu.setFocusableInTouchMode(true);
        menu.setOnKeyListener(new MenuKeyListener(this));
        // 菜单按钮
        Button aboutButton = (Button) menu.findViewById(R.id.btn_about);
        Button refleshButton = (Button) menu.findViewById(R.id.btn_reflesh);
        Button versionButton = (Button) menu
                .findViewById(R.id.btn_check_new_version);
        Button helpButton = (Button) menu.findViewById(R.id.btn_help);
        Button feedBackButton = (Button) menu.findViewById(R.id.btn_feedback);
        Button exitButton = (Button) menu.findViewById(R.id.btn_exit);
        // 监听器
        aboutButton.setOnClickListener(new MainMenuClickListener(this));
        refleshButton.setOnClickListener(new MainMenuClickListener(this));
        versionButton.setOnClickListener(new MainMenuClickListener(this));
        helpButton.setOnClickListener(new MainMenuClickListener(this));
        feedBackButton.setOnClickListener(new MainMenuClickListener(this));
        exitButton.setOnClickListener(new MainMenuClickListener(this));
    }

    /**
     * Runs AppInfoSyncRunnable on the single-thread executor made in onCreate, so these tasks run
     * one at a time in the order submitted. After onDestroy shuts the executor down, the default
     * policy rejects new tasks with an exception.
     */
    final void runBackgroundTask() {
        executor.execute(new AppInfoSyncRunnable(this));
    }
    
    /**
     * Exports every install record as CSV and encrypts it. Rows go to bk.mm_ in
     * StoragePaths.dbDir. If that file is valid, AesCipher writes an encrypted copy to bk.mm and
     * the CSV is deleted. It runs from onPause on the UI thread. Query and I/O errors are only
     * printed, and a failure before encryption leaves any earlier bk.mm unchanged.
     */
    private void backupInstallRecords() {
        InstallRecordDAO dao = new InstallRecordDAO(context);
        try {
            List<InstallRecord> records = dao.query();
            List<String[]> csvRecords = new ArrayList<String[]>();
            for (InstallRecord record : records) {
                // This array order defines the 17-column CSV layout. Anything that reads the
                // backup must expect the same fields in this order.
                csvRecords.add(new String[] { 
                        record.getColumn_work_id(),
                        record.getColumn_imei(),
                        record.getColumn_mac(),
                        record.getColumn_app_name(),
                        record.getColumn_page_name(),
                        record.getColumn_inst_time(),
                        record.getColumn_serial(),
                        record.getColumn_app_type(),
                        record.getColumn_phone_brand(),
                        record.getColumn_phone_model(),
                        record.getColumn_phone_number(),
                        record.getColumn_upload(),
                        record.getColumn_app_version(),
                        record.getColumn_mm_version(),
                        record.getColumn_resource_id(),
                        record.getColumn_area_code(),
                        record.getColumn_username()});
            }
            // The suffixed file holds the plain CSV only briefly. decryptedFile is the file that
            // receives the encrypted output.
            File csvFile = new File(StoragePaths.dbDir + "/" + "bk.mm" + "_");
            File decryptedFile = new File(StoragePaths.dbDir + "/" + "bk.mm");
            // Creates dbDir if it is missing, so writeCsv can open the file.
            csvFile.getParentFile().mkdirs();
            ApkFileHelper.writeCsv(csvRecords, csvFile);
            boolean isFileExists = ApkFileHelper.isValidFile(csvFile.getAbsolutePath());
            if (isFileExists) {
                // The key is Base64 text from MMAssistant.getDatabaseKey. Its decoded bytes are
                // turned into a String with the platform charset for AesCipher.
                byte[] key = Base64.decode(MMAssistant.getDatabaseKey(), Base64.DEFAULT);
                String strKey = new String(key);
                AesCipher fileEnc = new AesCipher(strKey);
                fileEnc.cryptFile(csvFile, decryptedFile, Cipher.ENCRYPT_MODE);
                // Removing the plain CSV leaves only the encrypted copy on disk.
                csvFile.delete();
            }
        } catch (SQLite3.Exception e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof BaseAppFragment) {
            BaseAppFragment appFragment = (BaseAppFragment)fragment;
            if (fragmentList != null && !fragmentList.contains(appFragment)) {
                fragmentList.add(appFragment);
            }
            updateBottomButtons();
        }
    }

    @Override
    public void onDeviceAdded(DeviceInfo2 connectedDevice) {
        onDeviceConnected(connectedDevice);
    }

    @Override
    public void onDeviceRemoved(DeviceInfo2 oldDevice) {
        app.mConnectState = -1;
        sendHandlerMessage(0);
        app.clear();
        MMAssistantApplication.mConnectedDeviceSerialNumber = null;

        stopService(new Intent(this, PickAppInfoService.class));
        stopService(new Intent(this, DeamonInfoService.class));

        connectedDevice = null;
        refreshViews();
        onPendingCountChanged(0);
    }

    @Override
    public void onStarted(String intentAction) {
        // ProxyStatusHandler interprets codes 513, 257 and 258, which these three callbacks send.
        handler.sendEmptyMessage(513);
    }

    @Override
    public void onStartFailed(String intentAction) {
        handler.sendEmptyMessage(257);
    }

    @Override
    public void onInstallFailed(String intentAction) {
        handler.sendEmptyMessage(258);
    }

    @Override
    public void onPendingCountChanged(int pendingCount) {
        // The badge update runs on the UI thread; onDeviceRemoved calls this with 0 to hide it.
        runOnUiThread(new BadgeUpdateRunnable(this, pendingCount));
    }

    @Override
    public void onAppListUpdated(List<AppInfo> groupApps) {
    }

    /**
     * While the current tab's fragment has sub-pages, the back button replaces the user button. A
     * count of 2 shows back; a count of 0, or no fragment under the tag, shows the user button.
     * The fragment under the current tag is cast to BaseAppFragment.
     */
    public void updateBottomButtons() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tabHost.getCurrentTabTag());
        if (fragment != null && ((BaseAppFragment)fragment).getSubPageCount() > 0) {
            backButton.setVisibility(View.VISIBLE);
            userButton.setVisibility(View.GONE);
        } else {
            backButton.setVisibility(View.GONE);
            userButton.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0 finishes the activity when the result is RESULT_CANCELED. Any other result
        // starts the install record upload.
        if (requestCode == 0) {
            if (resultCode == RESULT_CANCELED) {
                finish();
            } else {
                new InstallRecordUploadTask(this).execute();
            }
        } else if (requestCode == 256) {
            if (data != null) {
                String apName = data.getStringExtra("ap_name");
                if (apName != null) {
                    preferences.putString("ap_name", apName);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        Logger.info(TAG, "onBackPressed", true);
        Fragment currentFragment = getSupportFragmentManager().findFragmentByTag(tabHost.getCurrentTabTag());
        if (((BaseAppFragment)currentFragment).getSubPageCount() > 0) {
            ((BaseAppFragment)currentFragment).backToPrevious();
        } else {
            DialogUtils.confirmExit(this);
        }
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
        // 返回按钮
        case R.id.btn_back:
            onBackPressed();
            break;

        // 用户信息
        case R.id.btn_user:
            // Both radio groups are cleared because UserInfo has no button in either. The title is
            // set by hand because no checked-change listener fires.
            topBarGroup.clearCheck();
            mainTabGroup.clearCheck();
            tabHost.setCurrentTabByTag("UserInfo");
            topBarTitle.setText(R.string.tab_user_info);
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.info(TAG, "MainTabHostActivity oncreate", true);
        // The redirect applied here is removed in onDestroy.
        NetworkRedirector redirector = new NetworkRedirector(getApplicationContext());
        redirector.applyRedirect();
        
        try {
            context = this;
            instance = this;

            preferences = ApNameStore.getInstance(this);

            // 初始化adbshell
            TaskQueue shellTaskQueue = TaskQueue.getInstance();
            // Tasks left from an earlier session are cleared before this activity adds itself as a
            // listener.
            shellTaskQueue.clear();

            app = (MMAssistantApplication) getApplication();
            setContentView(R.layout.main_tab_host_activity);

            // 创建Fragment
            fragmentList = new ArrayList<BaseAppFragment>();
            tabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
            // Tabs are found by tag: onClick, updateBottomButtons and onBackPressed look up
            // fragments by the current tab tag, so tags must stay unique.
            tabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
            // 推荐
            tabHost.addTab(tabHost.newTabSpec("Recommend").setIndicator(
                    getString(R.string.tab_recommend)), RecommendFragment2.class, null);
            // 应用列表
            tabHost.addTab(tabHost.newTabSpec("Category").setIndicator(
                            getString(R.string.tab_app_list)), CategoryTabFragment.class,
                    null);
            // 分省地市
            tabHost.addTab(tabHost.newTabSpec("ProvinceAndCity").setIndicator(
                            getString(R.string.tab_province)), ProvinceCityFragment.class,
                    null);
            // 安装记录
            tabHost.addTab(tabHost.newTabSpec("InstallRecord").setIndicator(
                            getString(R.string.tab_install_record)), ReportTabFragment.class,
                    null);
            // 手机信息
            tabHost.addTab(tabHost.newTabSpec("DeviceInfo").setIndicator(
                            getString(R.string.tab_device_info)), DeviceInfoFragment.class,
                    null);
            // 热点连接（没有USB设备时的连接页）
            tabHost.addTab(tabHost.newTabSpec("ApConnection").setIndicator(
                            getString(R.string.connection)), ApConnectionFragment.class,
                    null);
            // 下载管理
            tabHost.addTab(tabHost.newTabSpec("DownloadManager").setIndicator(
                            getString(R.string.tab_download)), DownloadManagerFragment.class,
                    null);
            // 发送
            tabHost.addTab(tabHost.newTabSpec("SEND").setIndicator(
                            getString(R.string.tab_send)), InstallAppFragment.class, null);
            // 应用搜索
            tabHost.addTab(tabHost.newTabSpec("SEARCH").setIndicator(
                            getString(R.string.tab_search)), SearchFragment.class, null);

            // 用户
            tabHost.addTab(tabHost.newTabSpec("UserInfo").setIndicator(
                            getString(R.string.tab_user_info)), UserInfoFragment.class,
                    null);
            // 刷新
            tabHost.addTab(tabHost.newTabSpec("reflesh").setIndicator(
                    getString(R.string.tab_reflesh)), RecommendTabFragment.class, null);
            // 帮助
            tabHost.addTab(tabHost.newTabSpec("help").setIndicator(
                    getString(R.string.tab_help)), RecommendSectionFragment.class, null);
            // 反馈
            tabHost.addTab(tabHost.newTabSpec("feedback").setIndicator(
                    getString(R.string.tab_feedback)), RecommendFragment.class, null);
            
            tabHost.setCurrentTabByTag("ProvinceAndCity");
            // The tab widget is hidden because the RadioGroups and buttons drive tab changes.
            tabHost.getTabWidget().setVisibility(View.GONE);

            bottomLayout = findViewById(R.id.bottom_layout);

            // 索引标签实例化
            mainTabGroup = (RadioGroup) findViewById(R.id.rgroup_main_tab);
            topBarGroup = (RadioGroup) findViewById(R.id.rgroud_top_bar);
            // 顶栏标题
            topBarTitle = (TextView) findViewById(R.id.tv_top_bar_title);

            connectTips = (TextView) findViewById(R.id.tv_connect_tips);
            
            // 返回键
            backButton = (Button) findViewById(R.id.btn_back);
            // 个人信息
            userButton = (Button) findViewById(R.id.btn_user);
            
            backgroundShadow = findViewById(R.id.backgroud_shadow);
            // 下载状态
            downloadCountTip = (TextView) findViewById(R.id.tv_download_count_tip);

            // 更新提示信息
            installTips = (TextView) findViewById(R.id.tv_intall_tips);

            // 默认为分省地市页面
            topBarTitle.setText(getString(R.string.tab_province));

            // 事件监听
            backButton.setOnClickListener(this);
            userButton.setOnClickListener(this);
            executor = Executors.newSingleThreadExecutor();

            // 导航监听
            mainTabGroup.setOnCheckedChangeListener(new TabCheckedListener(this));
            topBarGroup.setOnCheckedChangeListener(new MainTabCheckedListener(this));

            // The receivers and handler exist before the ADB monitor and task queue get this
            // activity as a listener, and the callbacks from both post to the handler.
            registerReceivers();
            createHandler();

            // 创建ADB监听器
            shellConnector = AdbMonitor.getInstance();
            // Registers with the AdbMonitor singleton. onStart resumes it and onStop pauses it.
            shellConnector.init(this, this, null);
            shellManager = TaskQueue.getInstance();
            shellManager.addListener(this);

            installReceiver = new DownloadReceiver(this);
            downloadFilter = new IntentFilter();
            downloadFilter.addAction("cn.evledex.mmassistantphone.DownloadReceiver");
            // The static adapter is replaced on every onCreate.
            installRecordManager = new DownloadListAdapter3(this);
            downloadRecordQuery = new DownloadRecordDAO2(this);
            // Records are queried twice: once to log the count, once to log each record.
            Log.i(TAG, "----Main DownloadRecord="
                    + downloadRecordQuery.query().size());
            List<DownloadRecord> downloadList = downloadRecordQuery.query();
            for (DownloadRecord record : downloadList) {
                Log.i(TAG, "----Main DownloadRecord=" + record.toString());
            }
            initMenu();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add("menu");// 必须创建一个items,否则onME里面的东西不回显示
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        Logger.info(TAG, "MainTabHostActivity onDestroy", true);
        super.onDestroy();
        NetworkRedirector redirector = new NetworkRedirector(getApplicationContext());
        redirector.removeRedirect();
        instance = null;
        
        fragmentList.clear();
        fragmentList = null;
        tabHost = null;
        if (executor != null) {
            executor.shutdown();
        }
        ((MMAssistantApplication) this.getApplication()).setCurrentUser(null);
        shellManager.removeListener(this);

        app.mConnectState = -1;
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
        }
        Intent pullService = new Intent(this, APHostService.class);
        stopService(pullService);
        
        Intent deamon = new Intent(this, DeamonInfoService.class);
        stopService(deamon);
        installRecordManager.release();
        installRecordManager = null;
        app.closeService(hostService);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        if (menuPopup != null && !menuPopup.isShowing()) {
            menuPopup.showAtLocation(
                    bottomLayout,
                    Gravity.BOTTOM, 0, 0);
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.info(TAG, "MainTabHostActivity onPause", true);
        // The shadow covers the screen while paused, and install records are backed up on every
        // pause.
        setShadowVisible(true);
        backupInstallRecords();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Reads the user saved under "user" in onSaveInstanceState. A null user is also set, which
        // clears the application's current user.
        UserInfo userInfo = (UserInfo) savedInstanceState.get("user");
        if (userInfo != null) {
            Logger.info(TAG, "@@USER MainTab.onRestoreInstanceState(): id="
                    + userInfo.getId() +
                    " name= " + userInfo.getUserName() + "area=[" + userInfo.getArea() + "]",
                    true);
        } else {
            Logger.info(TAG,
                    "@@USER MainTab.onRestoreInstanceState(): user=null", true);
        }
        app.setCurrentUser(userInfo);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.info(TAG, "MainTabHostActivity onResume", true);
        setShadowVisible(false);
        // Because AdbMonitor is paused in onStop, the device is re-read here. A connected device
        // runs onDeviceConnected again; an offline or absent device leaves the state as it was.
        connectedDevice = shellConnector.getCurrentState();
        if (connectedDevice != null && connectedDevice.getState() != DeviceState.OffLINE) {
            onDeviceConnected(connectedDevice);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the application's current user, which may be null, under "user" for
        // onRestoreInstanceState.
        UserInfo userInfo = ((MMAssistantApplication) this
                .getApplication()).getCurrentUser();
        if (userInfo != null) {
            Logger.info(TAG, "@@USER MainTab.onSaveInstanceState: id=" + userInfo.getId() +
                    " name= " + userInfo.getUserName() + "area=[" + userInfo.getArea() + "]",
                    true);
        } else {
            Logger.info(TAG,
                    "@@USER MainTab.onRestoreInstanceState(): user=null", true);
        }
        outState.putSerializable("user", userInfo);// 保存用户信息
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.info(TAG, "MainTabHostActivity onStart " + pullDataReceiver
                + installReceiver, true);
        shellConnector.resume();
        // The null checks skip receivers that onCreate did not reach. Each registration here is
        // matched by an unregistration in onStop.
        if (pullDataReceiver != null) {
            registerReceiver(pullDataReceiver, pullDataFilter);
        }
        if (installReceiver != null) {
            registerReceiver(installReceiver, downloadFilter);
        }
        // The connection is fetched and its callback replaced at every start.
        hostService = DownloadServiceConnection.getInstance(getApplicationContext());
        hostService.setCallback(new MainServiceListener(this));
        app.startService(hostService);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.info(TAG, "MainTabHostActivity onStop", true);
        // Pauses the monitor and unregisters the receivers from onStart. The service connection
        // stays open until onDestroy.
        shellConnector.pause();
        if (pullDataReceiver != null) {
            unregisterReceiver(pullDataReceiver);
        }
        if (installReceiver != null) {
            unregisterReceiver(installReceiver);
        }
        Log.i(TAG, "--===--- main stop");
    }
}
