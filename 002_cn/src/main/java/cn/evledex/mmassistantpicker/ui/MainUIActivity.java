package cn.evledex.mmassistantpicker.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.evledex.android.message.ByteMessageCallbak;
import cn.evledex.android.message.Message;
import cn.evledex.android.message.MessageCallback;
import cn.evledex.android.session.SessionMessageType;
import cn.evledex.mmassistantpicker.MMApplication;
import cn.evledex.mmassistantpicker.R;
import cn.evledex.mmassistantpicker.adapter.DownloadListAdapter;
import cn.evledex.mmassistantpicker.adapter.ViewHolder;
import cn.evledex.mmassistantpicker.bean.InstallRecord;
import cn.evledex.mmassistantpicker.fragment.CategoryFragment;
import cn.evledex.mmassistantpicker.fragment.DownloadListFragment;
import cn.evledex.mmassistantpicker.fragment.ProviceCityFragment;
import cn.evledex.mmassistantpicker.service.APAccessoryService;
import cn.evledex.mmassistantpicker.service.AssistCommAPI;
import cn.evledex.mmassistantpicker.service.AssistCommManager;
import cn.evledex.mmassistantpicker.service.DeamonInfoService;
import cn.evledex.mmassistantpicker.task.SendDataToTransferTask;
import cn.evledex.mmassistantpicker.ui.view.ConnectDialog;
import cn.evledex.mmassistantpicker.util.ApkUtil;
import cn.evledex.mmassistantpicker.util.DeamonUpdateHelper;
import cn.evledex.mmcommon.model.AppInfo;
import cn.evledex.mmcommon.request.PacketCodec;

import com.talrilio.util.dialog.DialogUtils;
import com.talrilio.util.log.DebugLog;
import cn.evledex.mmcommon.util.NetworkUtils;
import com.talrilio.util.system.SystemUtil;
import com.talrilio.util.time.DateTimeUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import net.sf.fentalor.Session;

public class MainUIActivity extends FragmentActivity implements View.OnClickListener {

	public static final String TAG = "MainUIActivity";

	private FragmentTabHost mTabHost;
	private RadioGroup rgTab;
	private TextView tvTitle;
	private Button btnBack, btnUser;
	private Button btn_toggle_connect;
	private TextView text_connection;
	private ConnectDialog mConnectDialog;
	private static DownloadListAdapter mDownloadListAdapter;
	private IntentFilter mDownloadFilter;
	public ArrayList<AppInfo> curInstallApps = new ArrayList<AppInfo>();
	private MMApplication mApplication;
	// 安装成功广播接收器
	private IntallBroacastReceiver intallBroacastReceiver = new IntallBroacastReceiver();

	private BroadcastReceiver mDownloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null || !intent.getAction().equals("cn.evledex.base.download.DownloadReceiver")) {
				return;
			}

			int type = intent.getIntExtra("type", -1);

			AppInfo app = (AppInfo) intent.getParcelableExtra("appinfo");
			switch (type) {
			case 0: // 更新进度
				HashMap<Integer, String> item = ViewHolder.getItemDataMap(app.getDownloadUrl(),
						intent.getStringExtra("process_downloadsize"), intent.getStringExtra("process_totalsize"),
						intent.getStringExtra("process_speed"), intent.getStringExtra("process_progress"), "false");
				mDownloadListAdapter.updateProgressItem(app, item);
				break;
			case 3:
				mDownloadListAdapter.updataAppItem(app);
				break;
			case 5:
				mDownloadListAdapter.updataAppItem(app);
				break;
			case 4: // 删除
				mDownloadListAdapter.removeItem(app);
				break;
			case 6: // 开始
				boolean isPaused = intent.getBooleanExtra("is_paused", false);
				if (!TextUtils.isEmpty(app.getDownloadUrl())) {
					if (app.getState() != 4) {
						mDownloadListAdapter.addItem(app, isPaused);
					} else {
						mDownloadListAdapter.updateDownLoadApp(app);
						mDownloadListAdapter.addItem(app, isPaused);
					}
				}
				break;
			case 1: // 下载完成
				if (!TextUtils.isEmpty(app.getPath())) {
					if (app.getState() != 4) {
						mDownloadListAdapter.completeAppItem(app);
						// 展示下载完成的提示
						Toast.makeText(MainUIActivity.this, app.getAppName() + " 下载完成", Toast.LENGTH_SHORT).show();
					} else {
						mDownloadListAdapter.completeAppItem(app);
						ApkUtil.installLocalAPK(context, app.getPath());

						// 将待安装的应用加入到安装列表里
						addInstallApp(app);
					}
				}
				break;
			case 9:// 下载失败
				// 展示下载失败的提示
				Toast.makeText(MainUIActivity.this, app.getAppName() + " 下载失败", Toast.LENGTH_SHORT).show();
				mDownloadListAdapter.updataAppItem(app);
				break;
			default:
			}
		}
	};

	private BroadcastReceiver mAPReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("cn.evledex.mmassistantpicker.ACTION_CONNECTING")) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mConnectDialog.show(R.id.view_connecting);
					}
				});
			} else if (intent.getAction().equals("cn.evledex.mmassistantpicker.ACTION_CONNECT_SUCCESS")) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						new GetAssistWorkIdAsynTask().execute();
						new GetDeamonApkTask().execute();
						Intent intent = new Intent();
						intent.setAction("com.evledex.system.main.DeamonService").setPackage("com.mm.zebra");
						startService(intent);

						setUIConnectedState();
						if (mConnectDialog.isShowing()) {
							mConnectDialog.hide();
						}
						Toast.makeText(MainUIActivity.this, "连接成功", Toast.LENGTH_SHORT).show();
					}
				});
			} else if (intent.getAction().equals("cn.evledex.mmassistantpicker.ACTION_CONNECT_FAIL")) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mConnectDialog.isShowing()) {
							mConnectDialog.hide();
						}
						Toast.makeText(MainUIActivity.this, "连接失败", Toast.LENGTH_SHORT).show();
					}
				});
			} else if (intent.getAction().equals("cn.evledex.mmassistantpicker.ACTION_DISCONNECT")) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(MainUIActivity.this, "连接已断开", Toast.LENGTH_SHORT).show();
						setUINoConnectionState();

					}
				});
			} else if (intent.getAction().equals("cn.evledex.mmassistantpicker.ACTION_DISCOVERING")) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mConnectDialog.show(R.id.view_discover_ap);
					}
				});

			} else if (intent.getAction().equals("cn.evledex.mmassistantpicker.ACTION_DISCOVER_AP")) {
				final ArrayList<String> SSIDList = intent.getStringArrayListExtra("EXTRA_SCAN_LIST");
				if (SSIDList == null || SSIDList.size() <= 0) {
					return;
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mConnectDialog.initAPListView(SSIDList);
						mConnectDialog.show(R.id.view_choose_ap);
					}
				});
			} else if (intent.getAction().equals("cn.evledex.mmassistantpicker.ACTION_NO_DISCOVER")) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mConnectDialog.show(R.id.view_no_discover);
					}
				});

			}

		}
	};

	private void findViewAndSetListener(View v) {
		mTabHost = (FragmentTabHost) v.findViewById(android.R.id.tabhost);
		rgTab = (RadioGroup) v.findViewById(R.id.rgroup_main_tab);
		tvTitle = (TextView) v.findViewById(R.id.tv_top_bar_title);
		btnBack = (Button) v.findViewById(R.id.btn_back);
		btnUser = (Button) v.findViewById(R.id.btn_user);

		// 添加底部标签切换事件监听器
		rgTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				onBottomTabChanged(group, checkedId);
			}
		});
		// 返回按钮点击事件监听器
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackClick(v);
			}
		});
		btnUser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// contentView
		View view = LayoutInflater.from(this).inflate(R.layout.activity_main, null);
		setContentView(view);
		btn_toggle_connect = (Button) view.findViewById(R.id.btn_toggle_connect);
		btn_toggle_connect.setOnClickListener(this);
		text_connection = (TextView) view.findViewById(R.id.text_connection);
		// 连接Dialog
		mConnectDialog = new ConnectDialog(this);
		initConnectDialogListener();

		findViewAndSetListener(view);

		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);

		// add recommend fragment
		Bundle argRecommend = new Bundle();
		argRecommend.putInt("buddle", 2);
		mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.tab_recommend))
				.setIndicator(getString(R.string.tab_recommend)), ProviceCityFragment.class, argRecommend);

		// 分类推荐
		mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.tab_category))
				.setIndicator(getString(R.string.tab_category)), CategoryFragment.class, null);

		// add province and city fragment
		Bundle argPC = new Bundle();
		argPC.putInt("buddle", 1);
		mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.tab_province_city))
				.setIndicator(getString(R.string.tab_province_city)), ProviceCityFragment.class, argPC);

		// add downloadList fragment
		mTabHost.addTab(mTabHost.newTabSpec(getString(R.string.tab_dl_list))
				.setIndicator(getString(R.string.tab_dl_list)), DownloadListFragment.class, null);

		// default tab check
		mTabHost.setCurrentTabByTag(getString(R.string.tab_recommend));
		tvTitle.setText(getString(R.string.tab_recommend));

		// register download broadcast receiver
		mDownloadListAdapter = new DownloadListAdapter(this);
		mDownloadFilter = new IntentFilter();
		mDownloadFilter.addAction("cn.evledex.base.download.DownloadReceiver");
		registerReceiver(mDownloadReceiver, mDownloadFilter);

		// 注册连接的BroadCast
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("cn.evledex.mmassistantpicker.ACTION_DISCOVERING");
		intentFilter.addAction("cn.evledex.mmassistantpicker.ACTION_DISCOVER_AP");
		intentFilter.addAction("cn.evledex.mmassistantpicker.ACTION_NO_DISCOVER");
		intentFilter.addAction("cn.evledex.mmassistantpicker.ACTION_CONNECT_SUCCESS");
		intentFilter.addAction("cn.evledex.mmassistantpicker.ACTION_CONNECT_FAIL");
		intentFilter.addAction("cn.evledex.mmassistantpicker.ACTION_DISCONNECT");
		intentFilter.addAction("cn.evledex.mmassistantpicker.ACTION_CONNECTING");
		registerReceiver(mAPReceiver, intentFilter);

		// 执行初始化动作
		Intent downloadIntent = new Intent("cn.evledex.base.download.service.IDownloadService").setPackage(getPackageName());
		downloadIntent.putExtra("type", 2);
		startService(downloadIntent);

		// 搜索热点
		discoverAP();

		// 初始化安装监听广播
		IntentFilter intallFilter = new IntentFilter();
		intallFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		intallFilter.addDataScheme("package");
		registerReceiver(intallBroacastReceiver, intallFilter);

		mApplication = (MMApplication) this.getApplication();

		MMApplication.registerMessage(SessionMessageType.ADD_INSTSLL_APP, appInstallCallback);

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	private void initConnectDialogListener() {
		mConnectDialog.setOnOkListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String ssid = mConnectDialog.getCurrentChooseAP();
				if (ssid == null) {
					// 没有选择热点时重新显示列表
					Toast.makeText(MainUIActivity.this, getString(R.string.choose_ap), Toast.LENGTH_SHORT).show();
					mConnectDialog.show(R.id.view_choose_ap);
					return;
				}
				connectAssist(ssid);
			}
		});
		mConnectDialog.setOnRediscoverListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				discoverAP();
			}
		});
		mConnectDialog.setOnRediscoverElseListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mTabHost.setCurrentTabByTag(getString(R.string.tab_dl_list));
				tvTitle.setText(getString(R.string.tab_dl_list));
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mDownloadReceiver != null) {
			unregisterReceiver(mDownloadReceiver);
		}
		unregisterReceiver(mAPReceiver);
		unregisterReceiver(intallBroacastReceiver);

		// 销毁下载的Service
		Intent downloadIntent = new Intent("cn.evledex.base.download.service.IDownloadService").setPackage(getPackageName());
		stopService(downloadIntent);

		// 主动断开连接
		sendBroadcast(new Intent("cn.evledex.mmassistantpicker.ACTION_DISCONNECT"));
		setUINoConnectionState();
		curInstallApps.clear();
		MMApplication.unregisterMessage(appInstallCallback);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		if (btnBack.getVisibility() == View.VISIBLE) {
			onBackClick(btnBack);
		} else {
			DialogUtils.showConfirmDialog(this, getString(R.string.prompt), getString(R.string.sure_to_exit),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					}, null);
		}
	}

	public void onBottomTabChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.rb_recommend:
			mTabHost.setCurrentTabByTag(getString(R.string.tab_recommend));
			hideBack(getString(R.string.tab_recommend));
			break;
		case R.id.rb_category:
			mTabHost.setCurrentTabByTag(getString(R.string.tab_category));
			getSupportFragmentManager().executePendingTransactions();
			Fragment f = getSupportFragmentManager().findFragmentByTag(getString(R.string.tab_category));
			if (f != null) {
				tvTitle.setText(((CategoryFragment) f).getTitle());
			}
			break;
		case R.id.rb_province_and_city:
			mTabHost.setCurrentTabByTag(getString(R.string.tab_province_city));
			hideBack(getString(R.string.tab_province_city));
			break;
		case R.id.rb_dl_list:
			mTabHost.setCurrentTabByTag(getString(R.string.tab_dl_list));
			hideBack(getString(R.string.tab_dl_list));
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_toggle_connect:
			if (getString(R.string.disconnect).equals(btn_toggle_connect.getText())) {
				// 发送断开连接命令
				sendBroadcast(new Intent("cn.evledex.mmassistantpicker.ACTION_DISCONNECT"));

			} else {
				// UI跳转到搜索
				discoverAP();
			}
			break;
		}
	}

	public void discoverAP() {
		Intent intent = new Intent(MainUIActivity.this, APAccessoryService.class);
		startService(intent);
	}

	public void connectAssist(String SSID) {
		// UI跳转到连接
		Intent tempIntent = new Intent("cn.evledex.mmassistantpicker.ACTION_CONNECT_ASSIST");
		tempIntent.putExtra("EXTRA_SSID", SSID);
		sendBroadcast(tempIntent);
	}

	private void setUIConnectedState() {
		text_connection.setText(getString(R.string.connected));
		text_connection.setCompoundDrawablesWithIntrinsicBounds(R.drawable.connected, 0, 0, 0);
		btn_toggle_connect.setText(getString(R.string.disconnect));
		btn_toggle_connect.setBackgroundResource(R.drawable.btn_unconnect_selector);
		mApplication.setConnected(true);
	}

	private void setUINoConnectionState() {
		text_connection.setText(getString(R.string.no_connection));
		text_connection.setCompoundDrawablesWithIntrinsicBounds(R.drawable.unconnected, 0, 0, 0);
		btn_toggle_connect.setText(getString(R.string.connect));
		btn_toggle_connect.setBackgroundResource(R.drawable.btn_connect_selector);
		mApplication.setConnected(false);
		mApplication.setAssistId("00000");
	}

	public static DownloadListAdapter getDownloadListAdapter() {
		return mDownloadListAdapter;
	}

	// 显示后退按钮
	public void showBack(String title) {
		btnUser.setVisibility(View.GONE);
		btnBack.setVisibility(View.VISIBLE);
		tvTitle.setText(title);
	}

	// 隐藏后退按钮
	public void hideBack(String title) {
		btnUser.setVisibility(View.VISIBLE);
		btnBack.setVisibility(View.GONE);
		tvTitle.setText(title);
	}

	public void onBackClick(View v) {
		CategoryFragment cf = (CategoryFragment) getSupportFragmentManager().findFragmentByTag(
				getString(R.string.tab_category));
		cf.back();
	}

	// 改变标题栏
	public void setTitle(String title) {
		tvTitle.setText(title);
	}

	/**
	 * 判读是否能够去加载获取应用信息
	 */
	public boolean isAssertNotLoadData() {
		// 再联网和连接上小助手的情况下才去加载
		return NetworkUtils.isNetworkAvailable(MainUIActivity.this) && mApplication.isConnected() ? false : true;
	}

	public void addInstallApp(AppInfo info) {
		if (info != null && !curInstallApps.contains(info)) {
			curInstallApps.add(info);
		}
	}

	public void removeInstallApp(AppInfo info) {
		if (info == null) {
			return;
		}
		int i = -1;
		for (int j = 0; j < curInstallApps.size(); j++) {
			AppInfo tmp = curInstallApps.get(j);
			if (tmp.equals(info)) {
				i = j;
				break;
			}
		}

		if (i != -1) {
			curInstallApps.remove(i);
		}
	}

	public AppInfo getInstallAppInfoBy(String packageName) {
		Iterator<AppInfo> iterator = curInstallApps.iterator();
		while (iterator.hasNext()) {
			AppInfo tmp = iterator.next();
			if (tmp.packageName.equalsIgnoreCase(packageName)) {
				return tmp;
			}
		}

		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 10:
			// 从"未知来源"设置返回后继续安装守护程序
			DeamonUpdateHelper.getInstance(this).checkInstallSetting();
			break;
		case 11:
			// 启动守护信息服务
			Intent intent = new Intent(this, DeamonInfoService.class);
			startService(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * 安装成功广播接收器
	 */
	class IntallBroacastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
				DebugLog.d("IntallBroacastReceiver", "====>IntallBroacastReceiver");
				try {
					// 去掉 "package:" 前缀
					String packageName = intent.getDataString().substring(8);
					AppInfo installApp = getInstallAppInfoBy(packageName);
					if (installApp != null && installApp.packageName != null && installApp.packageName.equals(packageName)) {
						// 上报安装完成
						new OnIntallSuccessAsynTask().execute(installApp);
						DebugLog.d("IntallBroacastReceiver", "==>执行安装上传" + installApp.appName);

						// 守护服务未启动时直接启动
						if (!DeamonInfoService.isDeamonStarted) {
							Intent startIntent = new Intent(MainUIActivity.this, DeamonInfoService.class);
							MainUIActivity.this.startService(startIntent);
						}

						// 向小助手发送已安装应用的数据
						new SendDataToTransferTask(context, installApp, mApplication.getAssistId(),
								new ByteMessageCallbak() {

									@Override
									public void onReceivedMessage(Session session, byte[] data) {
										PacketCodec tlv = new PacketCodec();
										if (tlv.decodeAndVerify(data)) {
											if (tlv.getSeq() == 1) {
												session.close();
											}
											if (tlv.getSeq() == 0) {
												StringBuffer buf = new StringBuffer();
												byte[] value = tlv.getBody();
												try {
													buf.append(new String(value, "UTF-8"));
												} catch (UnsupportedEncodingException e) {
													e.printStackTrace();
												} finally {
													DebugLog.i("MainUIActivity", "接收的头信息=" + buf.toString());
												}
											}
										}
									}
								}).execute();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 获取小助手用户ID
	 * 
	 */
	class GetAssistWorkIdAsynTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			try {
				String userId;
				userId = AssistCommManager.getInstance(MainUIActivity.this).getAssistUserId();
				((MMApplication) MainUIActivity.this.getApplicationContext()).setAssistId(userId);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * 上报安装成功的应用信息
	 */
	class OnIntallSuccessAsynTask extends AsyncTask<AppInfo, Void, Void> {
		@Override
		protected Void doInBackground(AppInfo... params) {
			AppInfo info = params[0];
			try {
				InstallRecord ir = new InstallRecord();
				SystemUtil su = SystemUtil.getInstance(MainUIActivity.this);
				ir.column_imei = su.getIMEI();
				ir.column_mac = su.getMacAddress();
				ir.column_app_name = info.appName;
				ir.column_page_name = info.packageName;
				ir.column_inst_time = DateTimeUtil.getInstance().formatYearMonthDayHourMin(System.currentTimeMillis());
				ir.column_serial = su.getIMSI();
				ir.column_app_type = info.type;
				ir.column_phone_brand = su.getPhoneBrand();
				ir.column_phone_model = su.getPhoneModel();
				ir.column_app_version = info.versionName;
				ir.column_resource_id = TextUtils.isEmpty(info.dataId) ? info.caid : info.dataId;

				AssistCommAPI api = AssistCommManager.getInstance(MainUIActivity.this);
				api.reportInstallRecord(ir);

				removeInstallApp(info);

				DebugLog.d("ReportIntallAsynTask",
						"==>上传安装操作完成" + ir.column_resource_id + " " + ir.column_app_name + "  _  " + ir.column_inst_time,
						true);
			} catch (Exception e) {
				DebugLog.d("ReportIntallAsynTask", "==>" + e.getMessage());
				e.printStackTrace();
			}

			return null;
		}
	}

	private MessageCallback appInstallCallback = new MessageCallback() {

		@Override
		public void onReceivedMessage(Message message) {

			addInstallApp((AppInfo) message.data);

		}

	};

	/**
	 * 获取小助手上最新防腐守护应用
	 * 
	 */
	class GetDeamonApkTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			try {
				String serverIp = APAccessoryService.ConnectingApAddress;
				String url = "http://" + serverIp + ":8080" + "/mm/" + "download?file=" + "M_Deamon.apk";
				return url;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String url) {
			super.onPostExecute(url);
			if (URLUtil.isHttpUrl(url)) {
				DeamonUpdateHelper.getInstance(MainUIActivity.this).update(url);
			}
		}
	}
}
