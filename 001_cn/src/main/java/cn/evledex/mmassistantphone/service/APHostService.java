/*
 * Runs a Wi-Fi hotspot and a file transfer server so client devices can connect, report device
 * info and install records, and fetch app lists as JSON. onCreate registers for three session
 * message types, enables the hotspot and, on success, starts an IpDetectThread. onReceivedMessage
 * then tracks connections in the static connectedDevices list and answers JSON requests through
 * sendJson, which wraps each reply in an MMJsonObject and pushes it as an mm.json transfer. Every
 * change to the device list is announced by a broadcast, and onDestroy stops the server, hotspot
 * and thread and unregisters the callback.
 */
package cn.evledex.mmassistantphone.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import cn.evledex.android.message.Message;
import cn.evledex.android.message.MessageCallback;
import cn.evledex.android.session.FileTransferServer;
import cn.evledex.android.session.SessionConfig;
import cn.evledex.android.session.SessionMessageType;
import cn.evledex.android.session.TransferInfo;
import cn.evledex.mmassistantphone.MMAssistantApplication;
import cn.evledex.mmassistantphone.upload.InstallHistoryUploadTask;
import cn.evledex.mmcommon.ap.SessionDeviceInfo;
import cn.evledex.mmcommon.ap.WifiApManager;
import cn.evledex.mmcommon.dao2.InstallRecordDAO;
import cn.evledex.mmcommon.download.AppBundleManager;
import cn.evledex.mmcommon.download.AppDataManager;
import cn.evledex.mmcommon.model.BundleAppInfo;
import cn.evledex.mmcommon.model.DeviceInfo;
import cn.evledex.mmcommon.model.InstallRecord;
import cn.evledex.mmcommon.model.MMJsonObject;
import cn.evledex.mmcommon.model.TypeAppInfo;
import cn.evledex.mmcommon.model.UserInfo;
import com.talrilio.util.system.SystemUtil;
import com.talrilio.util.log.Logger;
import com.talrilio.util.storage.preference.ApNameStore;
import com.talrilio.util.time.DateTimeUtil;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.sf.fentalor.Session;

// 作为文件传输主机运行于服务器模式
public class APHostService extends Service implements MessageCallback {
	private final APHostBinder binder = new APHostBinder(this);

	private WifiApManager wifiApManager;
	private AppDataManager installedAppDao;
	private AppBundleManager bundleAppDao;

	/**
	 * Started only after the hotspot comes up; onDestroy stops it by clearing running and
	 * interrupting it.
	 */
	private IpDetectThread serverThread;

	private Gson jsonHelper = new Gson();
	private Handler handler = new ToastHandler(this);

	/**
	 * Replaced in onCreate by loadApName and used as the hotspot name both when enabling and when
	 * disabling it.
	 */
	public static String deviceName = "MM@" + Build.MODEL;
	public static String wifiPassword = "1234567890";

	/**
	 * Shared by all instances; sendJson draws from it only when seq is 0, so generated numbers
	 * start at 1.
	 */
	public final static AtomicInteger seqCounter = new AtomicInteger(1);
	/**
	 * Static and assigned in startFileServer; sendJson and stopFileServer both act on whichever
	 * server was created last.
	 */
	static FileTransferServer fileServer;
	/**
	 * Static, so it outlives a service instance; onCreate clears it, and addDevice, removeDevice
	 * and updateDeviceInfo are the methods that change it.
	 */
	public final static List<SessionDeviceInfo> connectedDevices = new ArrayList<SessionDeviceInfo>();

	/**
	 * Keeps at most one entry per remote host name: any entry with the same session or the same
	 * host name is dropped before the new one is appended, so a client that reconnects from the
	 * same host replaces its old entry.
	 */
	private void addDevice(Session session) {
		// 互相切换之后，以前的session要移除
		List<SessionDeviceInfo> removeList = new ArrayList<SessionDeviceInfo>();
		for (SessionDeviceInfo device : connectedDevices) {
			// 切换之后，ip地址可能不变，保证新的链接所在的ip地址的旧链接被去掉
			if (device.getSession() == session) {
				removeList.add(device);
			} else {
				InetSocketAddress add1 = (InetSocketAddress) device
						.getSession().getRemoteAddress();
				InetSocketAddress add2 = (InetSocketAddress) session
						.getRemoteAddress();
				if (add1.getHostName().equals(add2.getHostName())) {
					removeList.add(device);
				}
			}
		}
		// 删除操作另外处理
		for (SessionDeviceInfo device : removeList) {
			connectedDevices.remove(device);
		}
		connectedDevices.add(new SessionDeviceInfo(session));
		notifyDevicesChanged();
	}

	/**
	 * Only the first matching entry is updated; with no match nothing changes, yet the broadcast
	 * is still sent.
	 */
	private void updateDeviceInfo(Session session, DeviceInfo info) {
		for (SessionDeviceInfo device : connectedDevices) {
			if (session.equals(device.getSession())) {
				device.setDeviceInfo(info);
				break;
			}
		}
		notifyDevicesChanged();
	}

	private void sendJson(Session session, String type, int seq, Object content) {
		MMJsonObject json = new MMJsonObject();
		// Replies reuse the request's seq so the client can pair them; a seq of 0 takes the next
		// counter value, e.g. 1 then 2.
		json.setSeq(seq == 0 ? seqCounter.getAndIncrement() : seq);
		json.setType(type);
		json.setCode(0);
		// The content is serialised on its own and stored as a string, so the payload is JSON
		// inside JSON; null content becomes the text "null".
		json.setContent(jsonHelper.toJson(content));

		try {
			String jsonData = jsonHelper.toJson(json);
			// The bytes use the session charset, and the length passed is the byte count, which
			// differs from the character count for non-ASCII text.
			byte[] jsonBytes = jsonData.getBytes(SessionConfig.getCharset());
			ByteArrayInputStream bais = new ByteArrayInputStream(jsonBytes);
			fileServer.transferFileTo(session, bais, "mm.json",
					jsonBytes.length);
		} catch (Exception e) {
			// Any failure is only printed and the reply is dropped, so the caller gets no error.
			e.printStackTrace();
		}
	}

	/**
	 * Prefers the stored "ap_name"; otherwise builds "MM@" + model + "-" + the last four IMEI
	 * characters, e.g. an IMEI ending 4821 gives "MM@<model>-4821". The IMEI must have at least
	 * four characters or substring throws.
	 */
	private String loadApName() {
		String finalName = "";
		ApNameStore apNameStore = ApNameStore.getInstance(this);
		finalName = apNameStore.getString("ap_name", "");
		if (TextUtils.isEmpty(finalName)) {
			String id = SystemUtil.getInstance(
					getApplicationContext()).getIMEI();
			id = id.substring(id.length() - 4);
			finalName = "MM@" + Build.MODEL + "-" + id;
		}

		return finalName;
	}

	// region FileServer基本工作

	void startFileServer(String serverIp) {
		fileServer = FileTransferServer.createServer(null);

		try {
			// Listens on port 31113 at the given address; a failure is posted as a message and the
			// service keeps running.
			fileServer.listenOn(serverIp, 31113);
		} catch (Exception e) {
			postMessage(e.getMessage());
			e.printStackTrace();
		}
	}

	private void removeDevice(Session session) {
		for (SessionDeviceInfo device : connectedDevices) {
			if (session.equals(device.getSession())) {
				connectedDevices.remove(device);
				// The break ends the loop right after the removal, so the for-each never advances
				// over the modified list.
				break;
			}
		}
		notifyDevicesChanged();
	}

	private void stopFileServer() {
		if (null != fileServer) {
			fileServer.stop();
		}
	}

	private void notifyDevicesChanged() {
		// The broadcast carries no extras; receivers read the static connectedDevices list.
		Intent intent = new Intent("cn.evledex.mmassistantphone.CONNECTING_DEVICES_CHANGE");
		getApplicationContext().sendBroadcast(intent);
	}

	// endregion

	// region Life cycle

	@Override
	public IBinder onBind(Intent arg0) {
		return binder;
	}

	public void postMessage(String msg) {
		// The message uses what 0 with msg as obj and is handled on the thread of the handler's
		// looper.
		android.os.Message message = handler.obtainMessage(0, msg);
		message.sendToTarget();
	}

	@Override
	public void onCreate() {
		super.onCreate();

		deviceName = loadApName();
		// Makes Java networking prefer IPv4 addresses.
		System.setProperty("java.net.preferIPv6Addresses", "false");
		// Registered before the hotspot starts so no early connection message is missed.
		MMAssistantApplication.registerMessage(
				SessionMessageType.FILE_RECEIVED, this);
		MMAssistantApplication.registerMessage(
				SessionMessageType.SERVER_ACCEPTED_NEW_CONNECTION, this);
		MMAssistantApplication.registerMessage(
				SessionMessageType.LOST_CONNECTION, this);
		connectedDevices.clear();

		installedAppDao = new AppDataManager(this);
		bundleAppDao = new AppBundleManager(this);
		wifiApManager = new WifiApManager(this);

		boolean apStarted = wifiApManager.setWifiApEnabled(true, deviceName,
				wifiPassword);
		if (apStarted) {
			// 开启AP成功
			Intent intent = new Intent("cn.evledex.mmassistantphone.AP_START_SUCCESS");
			getApplicationContext().sendBroadcast(intent);

			serverThread = new IpDetectThread(this);
			serverThread.start();
		} else {
			// 开启AP不成功
			Intent intent = new Intent("cn.evledex.mmassistantphone.AP_START_FAIL");
			getApplicationContext().sendBroadcast(intent);
			// stopSelf leads to onDestroy, which checks the null serverThread and fileServer
			// before using them.
			stopSelf();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		stopFileServer();
		wifiApManager.setWifiApEnabled(false, deviceName, wifiPassword);
		if (serverThread != null) {
			serverThread.running = false;
			serverThread.interrupt();
		}

		MMAssistantApplication.unregisterMessage(this);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	// endregion

	// region Message Handling

	@Override
	public void onReceivedMessage(Message message) {
		// Each registered type carries a TransferInfo, which supplies the session for every
		// branch.
		SessionMessageType type = (SessionMessageType) message.type;
		TransferInfo args = (TransferInfo) message.data;
		Session session = args.getSession();

		switch (type) {
		case FILE_RECEIVED:
			String json = args.getText();
			Log.d("APHostService", json);
			MMJsonObject jObj = jsonHelper.fromJson(json, MMJsonObject.class);
			String jsonType = jObj.getType();
			// Requests are dispatched by their type string; unknown types get no reply.
			if (jsonType.equals("REPORT_DEVICE_INFO_REQ")) {
				DeviceInfo deviceInfo = jsonHelper.fromJson(jObj.getContent(),
						DeviceInfo.class);
				updateDeviceInfo(session, deviceInfo);
			} else if (jsonType.equals("REPORT_INSTALLED_RECORD_REQ")) {
				InstallRecord record = jsonHelper.fromJson(jObj.getContent(),
						InstallRecord.class);
				Logger.log("APHostService", "get pick upload data=" + record.toString(), true);

				try {
					// 解析成功，将这条安装记录保存到数据库
					// 获取用户信息
					UserInfo user = ((MMAssistantApplication)getApplicationContext()).getCurrentUser();
					
					// Without a signed-in user the record falls back to ANDROID_ID and an empty
					// name and area code.
					String id = user == null ? MMAssistantApplication.ANDROID_ID : user.getId();
					String name = user == null ? "" : user.getUserName();
					String areaCode = user == null ? "" : user.getArea().getCode();
					
					record.setColumn_work_id(id);
					// Stored as not uploaded ("0") before the upload task receives it.
					record.setColumn_upload("0");
					record.setColumn_username(name);
					record.setColumn_area_code(areaCode);
					// The install time is when this host received the report, overwriting any
					// value the client sent.
					record.setColumn_inst_time(DateTimeUtil.getInstance().format(new Date().getTime()));
					String verString = this.getPackageManager().getPackageInfo(this.getPackageName(),
							0).versionName;
					record.setColumn_mm_version(verString);

					InstallRecordDAO dao = new InstallRecordDAO(this);
					dao.insertRecord(record);

					// 取出自动增加了自增id的数据
					List<InstallRecord> records = dao
							.queryWhere(" 1=1 order by _id desc limit 0,1");
					// 开启上传任务
					Log.d("APHostService", "insertRecord"+records.get(0));
					InstallHistoryUploadTask task = new InstallHistoryUploadTask(
							this);
					task.execute(records.get(0));
					// 回复客户端
					sendJson(session, "REPORT_INSTALLED_RECORD_RSP",
							jObj.getSeq(), null);
				} catch (Exception exc) {
					exc.printStackTrace();
				}
			} else if (jsonType.equals("GET_APP_LIST_REQ")) {
				List<TypeAppInfo> appInfos = installedAppDao
						.getTypeAppInfos();
				Logger.logData("APHostService", appInfos.toString() , true);
				sendJson(session, "GET_APP_LIST_RSP", jObj.getSeq(),
						appInfos);
			} else if (jsonType.equals("GET_CITY_BUNDLE_APP_REQ")) {
				String user_id = ((MMAssistantApplication)getApplicationContext()).getUserID();
				
				// "1" here and "2" for the hot list, the same codes the content provider uses for
				// PC and HOT.
				List<BundleAppInfo> bundleAppInfos = bundleAppDao.getBundleAppInfos(user_id, "1");
				Logger.logData("APHostService", bundleAppInfos.toString() , true);
				sendJson(session, "GET_CITY_BUNDLE_APP_RSP",
						jObj.getSeq(), bundleAppInfos);
			} else if (jsonType.equals("GET_HOT_BUNDLE_APP_REQ")) {
				String user_id = ((MMAssistantApplication)getApplicationContext()).getUserID();
				
				List<BundleAppInfo> bundleAppInfos = bundleAppDao.getBundleAppInfos(user_id, "2");
				Logger.logData("APHostService", bundleAppInfos.toString() , true);
				sendJson(session, "GET_HOT_BUNDLE_APP_RSP",
						jObj.getSeq(), bundleAppInfos);
			} else if (jsonType.equals("GET_ASSIST_WORK_ID_REQ")) {
				String user_id = ((MMAssistantApplication)getApplicationContext()).getUserID();
				// The reply content is the bare user ID string.
				sendJson(session, "GET_ASSIST_WORK_ID_RSP", jObj.getSeq(),
						user_id);
			}
			break;

		case SERVER_ACCEPTED_NEW_CONNECTION:
			addDevice(session);
			break;

		case LOST_CONNECTION:
			removeDevice(session);
			break;

		default:
			break;
		}
	}

	// endregion
}
