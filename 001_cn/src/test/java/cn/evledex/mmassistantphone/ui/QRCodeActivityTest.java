package cn.evledex.mmassistantphone.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import backend.BackendForTests;
import backend.BackendServer;
import cn.evledex.mmassistantphone.MMAssistantApplication;
import cn.evledex.mmassistantphone.R;
import cn.evledex.mmcommon.download.AppDataManager;
import cn.evledex.mmcommon.model.UserInfo;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The QR code screen of an app row: the app and a QR code of its download link. */
@RunWith(RobolectricTestRunner.class)
public class QRCodeActivityTest {

	private static QRCodeActivity open(String packageName) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), QRCodeActivity.class);
		intent.putExtra("AppPackageName", packageName);
		return Robolectric.buildActivity(QRCodeActivity.class, intent).setup().get();
	}

	@Test
	public void theAppsDownloadLinkIsShownAsAQrCode() throws Exception {
		MMAssistantApplication app = (MMAssistantApplication) RuntimeEnvironment.getApplication();
		UserInfo user = new UserInfo();
		user.setId("u1001");
		app.setCurrentUser(user);
		BackendServer server = BackendForTests.start();
		try {
			new AppDataManager(app).fetchAndSyncPage("1", "101", 1);
		} finally {
			BackendForTests.stop(server);
		}
		QRCodeActivity activity = open("com.example.torch");
		assertEquals("手电筒", ((TextView) activity.findViewById(R.id.tv_app_name)).getText().toString());
		Bitmap qr = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.qr_code)).getDrawable()).getBitmap();
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		for (int i = 0; i < pixels.length; i++) {
			pixels[i] = pixels[i] == 0 ? 0xffffffff : pixels[i]; // transparent: the white paper
		}
		String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
		assertEquals("http://download.example/MobileAss/download.html?userId=u1001&resId=1002", text);
	}

	@Test
	public void anUnknownPackageClosesTheScreen() {
		assertTrue(open("com.example.unknown").isFinishing());
	}
}
