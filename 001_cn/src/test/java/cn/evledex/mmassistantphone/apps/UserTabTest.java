package cn.evledex.mmassistantphone.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import backend.BackendForTests;
import backend.BackendServer;
import cn.evledex.mmassistantphone.MMAssistantApplication;
import cn.evledex.mmassistantphone.R;
import cn.evledex.mmassistantphone.ui.AboutActivity;
import cn.evledex.mmassistantphone.ui.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The user tab: the user and the mode, About, logout, and the password change form. */
@RunWith(RobolectricTestRunner.class)
public class UserTabTest {

	private BackendServer server;
	private MMAssistantApplication app;

	@Before
	public void setUp() throws Exception {
		app = (MMAssistantApplication) RuntimeEnvironment.getApplication();
		server = MainScreen.onlineUser(app);
	}

	@After
	public void tearDown() {
		BackendForTests.stop(server);
	}

	private static String text(FragmentActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void changePassword(FragmentActivity activity, String old, String now) {
		activity.findViewById(R.id.btn_modifyPassword).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) activity.findViewById(R.id.et_pwd)).setText(old);
		((EditText) activity.findViewById(R.id.et_new_pwd)).setText(now);
		((EditText) activity.findViewById(R.id.et_comfirm_pwd)).setText(now);
		activity.findViewById(R.id.btn_ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theUserAndTheModeAreShownAndAboutAndLogoutOpenTheirScreens() {
		FragmentActivity activity = InstallRecordTabTest.show(new UserInfoFragment(), "UserInfo");
		assertEquals("zhangsan", text(activity, R.id.tv_userName));
		assertEquals("在线模式", text(activity, R.id.tv_loginMode));
		app.setCurrentUser(MainScreen.user(MMAssistantApplication.ANDROID_ID));
		assertEquals("离线模式", text(InstallRecordTabTest.show(new UserInfoFragment(), "UserInfo"), R.id.tv_loginMode));

		activity.findViewById(R.id.btn_app_about).performClick();
		assertEquals(AboutActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.findViewById(R.id.btn_logout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aChangedPasswordLeavesTheFormAndTheOldOneIsRefusedAfterwards() {
		FragmentActivity activity = InstallRecordTabTest.show(new UserInfoFragment(), "UserInfo");
		changePassword(activity, "abc123", "abc456");
		assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_index).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.ll_modify_pwd).getVisibility());
		assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.ll_modify_pwd));

		changePassword(activity, "abc123", "abc789");
		assertEquals("修改密码失败", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_modify_pwd).getVisibility());
	}

	@Test
	public void offlineNoPasswordChangeIsSent() {
		FragmentActivity activity = InstallRecordTabTest.show(new UserInfoFragment(), "UserInfo");
		app.setOfflineUse(true);
		changePassword(activity, "abc123", "abc456");
		app.setOfflineUse(false);
		activity.findViewById(R.id.btn_cancle).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		changePassword(activity, "abc123", "abc789");
		assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
	}
}
