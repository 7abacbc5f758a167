package cn.evledex.mmassistantphone.ui;

import static cn.evledex.mmassistantphone.HandsetFolder.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.evledex.mmassistantphone.HandsetFolder;
import cn.evledex.mmassistantphone.R;
import cn.evledex.mmcommon.model.AppInfo;
import com.shell.adb.InstallCallback;
import com.shell.adb.InstallTask;
import com.shell.adb.TaskQueue;

@RunWith(RobolectricTestRunner.class)
public class InstallActivityTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void showsTheInstallQueueLiveAndCloses() throws Exception {
		HandsetFolder handset = new HandsetFolder(folder.getRoot(), "online");
		TaskQueue.getInstance().clear();
		InstallActivity activity = Robolectric.buildActivity(InstallActivity.class).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.install_list);
		assertEquals(0, list.getAdapter().getCount());

		final AppInfo app = new AppInfo();
		app.setPackageName("com.example.map");
		app.setAppName("地图");
		app.setPath(HandsetFolder.apk(folder.newFile("map.apk"), "com.example.map", 1).getPath());
		TaskQueue.getInstance().enqueue(new InstallTask(activity, app, new InstallCallback() {
			public void onInstallResult(AppInfo info, boolean success) {
			}
		}));
		await(new Callable<Boolean>() {
			public Boolean call() {
				return app.getState() == 2 && list.getAdapter().getCount() == 1;
			}
		});
		TextView status = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.install_app_status);
		assertEquals("安装成功", status.getText().toString());
		assertTrue(handset.has("com.example.map"));

		activity.findViewById(R.id.install_close).performClick();
		assertTrue(activity.isFinishing());
	}
}
