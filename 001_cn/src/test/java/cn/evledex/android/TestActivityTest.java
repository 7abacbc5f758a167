package cn.evledex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TestActivityTest {

	@Test
	public void toastsTheDataOfAlphaAndGammaOnly() throws Exception {
		ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class).setup();
		long end = System.currentTimeMillis() + 6000;
		// GAMMA is sent after BETA, so once it is shown BETA has been delivered too if it ever is.
		while (!ShadowToast.showedToast("消息c") && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		assertTrue(ShadowToast.showedToast("消息a"));
		assertTrue(ShadowToast.showedToast("消息c"));
		assertFalse(ShadowToast.showedToast("消息b"));
		assertEquals(2, ShadowToast.shownToastCount());
		controller.pause().stop().destroy();
	}
}
