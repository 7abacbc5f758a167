package cn.evledex.mmassistantphone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import backend.BackendForTests;
import backend.BackendServer;

import java.util.concurrent.Executor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** The stand-alone password screen: areas from GetAllArea, then MMUpdateUserPass. */
@RunWith(RobolectricTestRunner.class)
public class ModifyPwdActivityTest {

	private static void pick(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i).toString().contains(name)) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	@Test
	public void thePasswordOfTheUserInTheChosenAreaIsChanged() throws Exception {
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable command) {
				command.run();
			}
		});
		BackendServer server = BackendForTests.start();
		try {
			ModifyPwdActivity activity = Robolectric.buildActivity(ModifyPwdActivity.class).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			pick(activity.provinceList, "北京");
			pick(activity.cityList, "海淀区");
			activity.usernameInput.setText("zhangsan");
			activity.pwdInput.setText("abc123");
			activity.newPwdInput.setText("abc456");
			((android.widget.EditText) activity.findViewById(cn.evledex.mmassistantphone.R.id.et_comfirm_pwd)).setText("abc456");
			activity.findViewById(cn.evledex.mmassistantphone.R.id.btn_ok).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
			assertTrue(activity.isFinishing());
		} finally {
			BackendForTests.stop(server);
		}
	}
}
