package cn.evledex.mmassistantphone.apps;

import static cn.evledex.mmassistantphone.HandsetFolder.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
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

/** The send tab: the push queue, each app's status, cancel and retry. */
@RunWith(RobolectricTestRunner.class)
public class SendTabTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private FragmentActivity activity;
	private ListView list;
	private HandsetFolder handset;
	private final InstallCallback ignored = new InstallCallback() {
		public void onInstallResult(AppInfo app, boolean success) {
		}
	};

	@Before
	public void sendTab() throws Exception {
		handset = new HandsetFolder(folder.getRoot(), "online");
		TaskQueue.getInstance().clear();
		activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		InstallAppFragment fragment = new InstallAppFragment();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
		activity.getSupportFragmentManager().executePendingTransactions();
		list = (ListView) fragment.getView().findViewById(R.id.install_list);
	}

	private AppInfo downloaded(String pkg) throws Exception {
		AppInfo info = new AppInfo();
		info.setPackageName(pkg);
		info.setAppName(pkg);
		info.setPath(HandsetFolder.apk(folder.newFile(pkg + ".apk"), pkg, 1).getPath());
		return info;
	}

	private View row(int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private String status(int position) {
		return ((TextView) row(position).findViewById(R.id.install_app_status)).getText().toString();
	}

	@Test
	public void showsTheQueueAndCancelsAWaitingInstall() throws Exception {
		final AppInfo first = downloaded("com.example.map");
		AppInfo second = downloaded("com.example.news");
		final CountDownLatch hold = new CountDownLatch(1);
		TaskQueue.getInstance().enqueue(new InstallTask(activity, first, new InstallCallback() {
			public void onInstallResult(AppInfo app, boolean success) {
				try {
					hold.await();
				} catch (InterruptedException e) {
				}
			}
		}));
		TaskQueue.getInstance().enqueue(new InstallTask(activity, second, ignored));
		await(new Callable<Boolean>() {
			public Boolean call() {
				return first.getState() == 2;
			}
		});
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("安装成功", status(0));
		assertEquals("等待安装", status(1));

		row(1).findViewById(R.id.btn_cancel).performClick();
		hold.countDown();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return TaskQueue.getInstance().size() == 0 && list.getAdapter().getCount() == 1;
			}
		});
		assertEquals(0, second.getState());
		assertTrue(handset.has("com.example.map"));
		assertFalse(handset.has("com.example.news"));
	}

	@Test
	public void failedInstallIsRetriedFromItsStatus() throws Exception {
		handset.pullOut();
		final AppInfo app = downloaded("com.example.map");
		TaskQueue.getInstance().enqueue(new InstallTask(activity, app, ignored));
		await(new Callable<Boolean>() {
			public Boolean call() {
				return app.getState() == 3;
			}
		});
		View failed = row(0).findViewById(R.id.install_app_status);
		assertEquals("安装失败", ((TextView) failed).getText().toString());
		assertTrue(failed.isEnabled());

		handset.plugIn();
		failed.performClick();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return app.getState() == 2;
			}
		});
		assertTrue(handset.has("com.example.map"));
		assertEquals("安装成功", status(0));
	}
}
