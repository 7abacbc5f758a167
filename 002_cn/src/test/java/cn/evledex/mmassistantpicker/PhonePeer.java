package cn.evledex.mmassistantpicker;

import android.content.Context;
import android.content.ContextWrapper;

import cn.evledex.android.session.SessionMessageType;
import cn.evledex.mmassistantphone.MMAssistantApplication;
import cn.evledex.mmassistantphone.service.APHostService;
import cn.evledex.mmassistantpicker.service.APAccessoryService;
import cn.evledex.mmassistantpicker.service.AssistCommManager;
import cn.evledex.mmcommon.download.AppBundleManager;
import cn.evledex.mmcommon.download.AppDataManager;
import cn.evledex.mmcommon.model.BundleAppInfo;
import cn.evledex.mmcommon.model.TypeAppInfo;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The phone's own APHostService code as the picker's peer on 127.0.0.1:31113, in this JVM: what its
 * onCreate and IpDetectThread do, without the hotspot. Its catalogue is the phone's cached one.
 */
public class PhonePeer {

	public final APHostService service;

	public PhonePeer(String workId, List<TypeAppInfo> apps, List<BundleAppInfo> cityBundles,
			List<BundleAppInfo> hotBundles) throws Exception {
		final MMAssistantApplication phoneApp = new MMAssistantApplication();
		attachBaseContext(phoneApp, RuntimeEnvironment.getApplication());
		MMAssistantApplication.ANDROID_ID = workId;
		service = new APHostService();
		attachBaseContext(service, new ContextWrapper(RuntimeEnvironment.getApplication()) {
			@Override
			public Context getApplicationContext() {
				return phoneApp;
			}
		});
		set(service, "installedAppDao", new AppDataManager(service));
		set(service, "bundleAppDao", new AppBundleManager(service));
		setStatic(AppDataManager.class, "cachedAppInfos", apps);
		setStatic(AppBundleManager.class, "cachedBundlesOne", cityBundles);
		setStatic(AppBundleManager.class, "cachedBundlesTwo", hotBundles);
		MMAssistantApplication.registerMessage(SessionMessageType.FILE_RECEIVED, service);
		MMAssistantApplication.registerMessage(SessionMessageType.SERVER_ACCEPTED_NEW_CONNECTION, service);
		MMAssistantApplication.registerMessage(SessionMessageType.LOST_CONNECTION, service);
		PickerTestSupport.call(service, "startFileServer", "127.0.0.1");
	}

	/** What the picker's connect flow does once on the hotspot: the phone is at the gateway. */
	public void connectPicker(final MMApplication picker) throws Exception {
		APAccessoryService.ConnectingApAddress = "127.0.0.1";
		new Thread() {
			@Override
			public void run() {
				AssistCommManager.getInstance(picker).setupConnection("127.0.0.1", 31113);
			}
		}.start();
		PickerTestSupport.waitFor("picker connected", new Callable<Boolean>() {
			public Boolean call() {
				return picker.isConnected();
			}
		});
	}

	public void stop() throws Exception {
		AssistCommManager.getInstance(RuntimeEnvironment.getApplication()).closeConnection();
		PickerTestSupport.call(service, "stopFileServer");
		MMAssistantApplication.unregisterMessage(service);
	}

	private static void attachBaseContext(ContextWrapper wrapper, Context base) throws Exception {
		Method attach = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
		attach.setAccessible(true);
		attach.invoke(wrapper, base);
	}

	private static void set(Object target, String name, Object value) throws Exception {
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}
