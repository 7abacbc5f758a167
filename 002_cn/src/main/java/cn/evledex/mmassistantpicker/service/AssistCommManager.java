/*
 * Keeps one socket link to the assistant and turns request and reply calls into JSON messages over
 * it. setupConnection must succeed first: it registers for session messages, retries starting the
 * client, then reports device info. A request goes through sendRequestObject, which takes a
 * sequence number, stores a RspHandler under it and sends. onReceivedMessage later removes the
 * handler matching a reply's seq and passes it the parsed reply, while the caller waits through
 * waitForResponse with REQUEST_TIME_OUT. rspHandlers is shared between callers and that callback.
 */
package cn.evledex.mmassistantpicker.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import cn.evledex.android.MMApplication;
import cn.evledex.android.message.Message;
import cn.evledex.android.message.MessageCallback;
import cn.evledex.android.session.FileTransferClient;
import cn.evledex.android.session.SessionConfig;
import cn.evledex.android.session.SessionMessageType;
import cn.evledex.android.session.TransferInfo;
import cn.evledex.mmassistantpicker.bean.DeviceInfo;
import cn.evledex.mmassistantpicker.bean.InstallRecord;
import cn.evledex.mmassistantpicker.util.PickerUtils;
import cn.evledex.mmcommon.model.BundleAppInfo;
import cn.evledex.mmcommon.model.MMJsonObject;
import cn.evledex.mmcommon.model.TypeAppInfo;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrilio.util.log.DebugLog;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Type;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class AssistCommManager implements MessageCallback, AssistCommAPI {
	public static final String TAG = "AssistCommManager";
	
	public static final long REQUEST_TIME_OUT = 5000;
	/**
	 * Sequence counter shared by all messages; it starts at 1 so that 0 can mean "take a new
	 * number" in sendObject.
	 */
	public static final AtomicInteger SEQ = new AtomicInteger(1);

	private static AssistCommManager Instance;
	private static final int MAX_SET_UP_TIMES = 3;
	private Context mContext;
	private FileTransferClient mClient;
	private InetSocketAddress mRemoteAddress;
	private Gson mGson;
	/**
	 * Maps a sequence number to the RspHandler awaiting that reply; an entry is removed when its
	 * reply arrives.
	 */
	private Map rspHandlers = Collections.synchronizedMap(new HashMap());

	private AssistCommManager(Context context){
		this.mContext = context;
		this.mGson = new Gson();
	}

	/**
	 * Creates one shared instance on first use; later calls keep the existing client and only
	 * replace the context used for broadcasts.
	 */
	public static AssistCommManager getInstance(Context context){
		if(Instance == null){
			Instance = new AssistCommManager(context);
		}else{
			Instance.mContext = context;
		}
		return Instance;
	}
	
	/**
	 * Returns at once if a client is already started, so repeated calls from several
	 * LoopAddressTasks do not reconnect.
	 */
	public void setupConnection(String remoteIP, int port){
		if(mClient!=null&&mClient.isStarted()){
			return;
		}
		MMApplication.registerMessage(SessionMessageType.FILE_RECEIVED, this);
		MMApplication.registerMessage(SessionMessageType.LOST_CONNECTION, this);
		mClient = new FileTransferClient(remoteIP, port, null);
		mRemoteAddress = new InetSocketAddress(remoteIP, port);
        
		boolean isSucceedConnected = false;
		int count = 0;
		// Makes up to MAX_SET_UP_TIMES attempts, each after a 1 s sleep, so failure, failure,
		// success takes about 3 s; an interrupted sleep skips the count increment and is not
		// counted as an attempt.
		while(count<MAX_SET_UP_TIMES){
			try{
				if(!isSucceedConnected){
					Thread.sleep(1000);
					count++;
					Log.d(TAG, "尝试socket连接： take@"+count);
					isSucceedConnected = trySetupConnection();
				}else{
					Log.d(TAG, "建立socket连接成功，take@"+count);
					break;
				}
			}catch(InterruptedException ex){
				
			}
		}
        
        if ( isSucceedConnected ) {
        	Log.d(TAG, "setupConnection success");
        	Intent intent = new Intent(AP.ACTION_CONNECT_SUCCESS);
    		mContext.sendBroadcast(intent);
    		try {
    			// Device info is sent with seq 0 and no handler, so any reply is dropped; a
    			// failure here is only printed and does not undo the success broadcast.
    			reportDeviceInfo( PickerUtils.getDeviceInfo(mContext) );
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
        } else {
        	Log.d(TAG, "setupConnection fail");
        	Intent intent = new Intent(AP.ACTION_CONNECT_FAIL);
    		mContext.sendBroadcast(intent);
        }
	}
	
	/**
	 * Any exception from start counts as a failed attempt.
	 */
	private boolean trySetupConnection(){
		boolean isSucceedConnected = true;
		try {
			mClient.start();
		} catch (Exception e) {
			isSucceedConnected = false;
		}
		return isSucceedConnected;
	}

	public void closeConnection() {
		if (mClient != null) {
			// Unregistering first means session messages after this point no longer reach
			// onReceivedMessage.
			MMApplication.unregisterMessage(this);
			mClient.close();
		}
	}

	@Override
	public void onReceivedMessage(Message message) {
		SessionMessageType type = (SessionMessageType)message.type;
		TransferInfo transferInfo = (TransferInfo)message.data;
		// 只处理与助手的连接上的消息，USB的WatcherService也使用同一消息泵
		if (mRemoteAddress == null || !mRemoteAddress.equals(transferInfo.getSession().getRemoteAddress())) {
			return;
		}
		switch (type) {
			case FILE_RECEIVED:
				String jsonText = transferInfo.getText();
				Log.d(TAG, "received <<< " + jsonText);
				MMJsonObject mmJsonObject = mGson.fromJson(jsonText, MMJsonObject.class);
				// Only replies, whose type ends in _RSP, are matched; remove returns null for an
				// unknown or already answered seq, and such replies are dropped.
				if (mmJsonObject.getType().endsWith("_RSP")) {
					Object rspHandler = rspHandlers.remove(mmJsonObject.getSeq());
					if (rspHandler != null) {
						((RspHandler)rspHandler).handleResponse(mmJsonObject);
					}
				}
				break;
			case LOST_CONNECTION:
				// A lost connection becomes ACTION_DISCONNECT, which APAccessoryService handles by
				// closing the client and switching Wi-Fi off.
				Intent intent = new Intent(AP.ACTION_DISCONNECT);
				mContext.sendBroadcast(intent);
			default:
				break;
		}
	}
	
	private void sendObject(String msgType, int seq, Object contentObj) throws Exception {
		if(mClient==null||!mClient.isStarted()){
			throw new Exception("未建立连接");
		}
		MMJsonObject mmJsonObject = new MMJsonObject();
		// seq 0 means no reply is awaited and a fresh number is taken, as in reportDeviceInfo;
		// requests pass the number they registered.
		mmJsonObject.setSeq(seq == 0 ? SEQ.getAndIncrement() : seq);
		mmJsonObject.setType(msgType);
		mmJsonObject.setCode(0);
		// The payload is serialized separately and embedded as a JSON string inside the envelope,
		// so the receiver parses content a second time.
		mmJsonObject.setContent(mGson.toJson(contentObj));
		String jsonText = mGson.toJson(mmJsonObject);
		Log.d(TAG, "send >>> " + jsonText);
		byte[] data = jsonText.getBytes(SessionConfig.getCharset());
		ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
		// The message travels as a file transfer named mm.json, whose length is the encoded byte
		// count rather than the character count.
		mClient.transferFile(inputStream, "mm.json", data.length);
	}
	
	private RspHandler sendRequestObject(String msgType, Object contentObj) throws Exception{
		int seq = SEQ.getAndIncrement();
		RspHandler rspHandler = new RspHandler();
		// The handler is registered before sending so that a fast reply finds it.
		rspHandlers.put(seq, rspHandler);
		
		sendObject(msgType, seq, contentObj);
		
		return rspHandler;
	}
	
	@Override
	public List<TypeAppInfo> getAssistTypeApps() throws Exception{
		// There is no request body, so Gson serializes the null content as the text null.
		RspHandler rspHandler = sendRequestObject("GET_APP_LIST_REQ", null);
		MMJsonObject resp = rspHandler.waitForResponse(REQUEST_TIME_OUT);
		Type type = new TypeToken<List<TypeAppInfo>>(){}.getType();
		List<TypeAppInfo> assistTypeApps = mGson.fromJson(resp.getContent(), type);
		DebugLog.i(TAG, assistTypeApps.toString(), true);
		return assistTypeApps;
	}

	@Override
	public List<BundleAppInfo> getAssistBundleApps() throws Exception{
		RspHandler rspHandler = sendRequestObject("GET_CITY_BUNDLE_APP_REQ", null);
		MMJsonObject resp = rspHandler.waitForResponse(REQUEST_TIME_OUT);
		Type type = new TypeToken<List<BundleAppInfo>>(){}.getType();
		List<BundleAppInfo> assistBundleApps = mGson.fromJson(resp.getContent(), type);
		DebugLog.i(TAG, assistBundleApps.toString(), true);
		return assistBundleApps;
	}
	
	@Override
	public List<BundleAppInfo> getAssistHotBundleApps() throws Exception{
		RspHandler rspHandler = sendRequestObject("GET_HOT_BUNDLE_APP_REQ", null);
		MMJsonObject resp = rspHandler.waitForResponse(REQUEST_TIME_OUT);
		Type type = new TypeToken<List<BundleAppInfo>>(){}.getType();
		List<BundleAppInfo> assistHotBundleApps = mGson.fromJson(resp.getContent(), type);
		DebugLog.i(TAG, assistHotBundleApps.toString(), true);
		return assistHotBundleApps;
	}
	
	@Override
	public void reportDeviceInfo(DeviceInfo deviceInfo) throws Exception {
		sendObject("REPORT_DEVICE_INFO_REQ", 0, deviceInfo);
	}

	@Override
	public void reportInstallRecord(InstallRecord installRecord)
			throws Exception {
		DebugLog.i(TAG, "reportInstallRecord=" + installRecord.toString(), true);
		RspHandler rspHandler = sendRequestObject("REPORT_INSTALLED_RECORD_REQ", installRecord);
		// Waits only for an acknowledgement; the reply content is ignored.
		rspHandler.waitForResponse(REQUEST_TIME_OUT);
	}

	@Override
	public String getAssistUserId() throws Exception {
		RspHandler rspHandler = sendRequestObject("GET_ASSIST_WORK_ID_REQ", null);
		MMJsonObject resp = rspHandler.waitForResponse(REQUEST_TIME_OUT);
		String assistUserId = mGson.fromJson(resp.getContent(), String.class);
		// An empty or missing ID is replaced by 00000.
		if (TextUtils.isEmpty(assistUserId)) {
			assistUserId = "00000";
		}
		DebugLog.i(TAG, "userID=" + assistUserId, true);
		return assistUserId;
	}

}
