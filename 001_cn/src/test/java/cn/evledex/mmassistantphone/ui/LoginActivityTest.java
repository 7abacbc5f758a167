package cn.evledex.mmassistantphone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import cn.evledex.mmassistantphone.MMAssistantApplication;
import cn.evledex.mmcommon.model.AreaInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The login screen without a network: areas from R.raw.area, input checks, offline login. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void noNetwork() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	static LoginActivity start() {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	static void pick(android.widget.ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((AreaInfo) list.getAdapter().getItem(i)).getName().equals(name)) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	@Test
	public void provincesAndCitiesComeFromTheRawAreaList() {
		LoginActivity activity = start();
		assertEquals(4, activity.provinceList.getAdapter().getCount());
		pick(activity.provinceList, "广东");
		assertEquals(View.VISIBLE, activity.cityButton.getVisibility());
		assertNull(activity.currentArea);
		// the province's own account comes first, then its cities
		assertEquals(3, activity.cityList.getAdapter().getCount());
		assertEquals("省级帐号", ((AreaInfo) activity.cityList.getAdapter().getItem(0)).getName());
		pick(activity.cityList, "深圳");
		assertEquals("深圳", activity.cityButton.getText().toString());
		assertEquals("440300", activity.currentArea.getCode());
	}

	@Test
	public void emptyNameOrPasswordIsRefused() {
		LoginActivity activity = start();
		activity.nameText.setText("  ");
		activity.findViewById(cn.evledex.mmassistantphone.R.id.login_send).performClick();
		assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
		activity.nameText.setText("zhang");
		activity.passwordText.setText("");
		activity.findViewById(cn.evledex.mmassistantphone.R.id.login_send).performClick();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		pick(activity.provinceList, "北京");
		activity.findViewById(cn.evledex.mmassistantphone.R.id.offline_login).performClick();
		assertEquals("请选择地市", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void offlineLoginOpensTheMainScreenAsThisPhone() {
		LoginActivity activity = start();
		activity.nameText.setText("zhang");
		activity.findViewById(cn.evledex.mmassistantphone.R.id.offline_login).performClick();
		assertEquals(1, activity.pageFlipper.getDisplayedChild());
		assertTrue(((android.widget.TextView) activity.findViewById(cn.evledex.mmassistantphone.R.id.login_alert))
				.getText().toString().contains("【zhang】"));
		activity.findViewById(cn.evledex.mmassistantphone.R.id.login_ok).performClick();
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainTabHostActivity.class.getName(), next.getComponent().getClassName());
		MMAssistantApplication app = (MMAssistantApplication) activity.getApplication();
		assertTrue(app.isOfflineUse());
		assertEquals(MMAssistantApplication.ANDROID_ID, app.getCurrentUser().getId());
		assertEquals("zhang", app.getCurrentUser().getUserName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void rememberedPasswordIsFilledInNextTime() {
		LoginActivity activity = start();
		activity.nameText.setText("zhang");
		activity.passwordText.setText("secret");
		activity.rememberCheck.setChecked(true);
		activity.findViewById(cn.evledex.mmassistantphone.R.id.offline_login).performClick();
		activity.findViewById(cn.evledex.mmassistantphone.R.id.login_ok).performClick();
		LoginActivity again = start();
		assertEquals("zhang", again.nameText.getText().toString());
		assertEquals("secret", again.passwordText.getText().toString());
		again.rememberCheck.setChecked(false);
		again.findViewById(cn.evledex.mmassistantphone.R.id.offline_login).performClick();
		again.findViewById(cn.evledex.mmassistantphone.R.id.login_ok).performClick();
		assertEquals("", start().passwordText.getText().toString());
	}
}
