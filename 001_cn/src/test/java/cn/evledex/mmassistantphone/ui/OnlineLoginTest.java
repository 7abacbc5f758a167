package cn.evledex.mmassistantphone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.BackendForTests;
import backend.BackendServer;
import cn.evledex.mmassistantphone.MMAssistantApplication;
import cn.evledex.mmcommon.model.AreaInfo;

import java.util.concurrent.Executor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** MMLogin against the stand-in back-end's users. */
@RunWith(RobolectricTestRunner.class)
public class OnlineLoginTest {

	private BackendServer server;

	@Before
	public void setUp() throws Exception {
		server = BackendForTests.start();
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable command) {
				command.run();
			}
		});
	}

	@After
	public void tearDown() {
		BackendForTests.stop(server);
	}

	@Test
	public void aWrongPasswordIsRefusedAndTheRightOneLogsIn() {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		AreaInfo area = new AreaInfo();
		area.setId("2");
		area.setName("北京");
		area.setCode("110000");
		area.setSuperiorCode("0000");
		activity.currentArea = area;
		activity.nameText.setText("zhangsan");
		activity.passwordText.setText("abc124");
		new LoginTask(activity).execute();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("登录失败，请检查帐号密码是否正确", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		activity.passwordText.setText("abc123");
		new LoginTask(activity).execute();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MainTabHostActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals("u1001", ((MMAssistantApplication) activity.getApplication()).getCurrentUser().getId());
	}
}
