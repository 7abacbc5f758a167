/*
 * Shows one stored app's icon, version, size and name, plus a QR code for a download page. It
 * looks the app up in PreloadAppInfoDAO2 by the "AppPackageName" extra. It builds the page address
 * from the application's user id and the app's resource id and encodes it as a 250×250 bitmap.
 */
package cn.evledex.mmassistantphone.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.evledex.mmassistantphone.MMAssistantApplication;
import cn.evledex.mmassistantphone.R;
import cn.evledex.mmassistantphone.qrcode.QrCodeEncoder;
import cn.evledex.mmcommon.dao2.PreloadAppInfoDAO2;
import cn.evledex.mmcommon.model.AppInfo;
import cn.evledex.mmcommon.storage.StoragePaths;
import cn.evledex.mmcommon.common.ApkFileHelper;
import com.talrilio.util.image.ImageLoader;
import com.talrilio.util.log.Logger;
import com.talrilio.util.text.StringUtils;

import java.util.ArrayList;

public class QRCodeActivity extends BaseActivity {
	private ImageButton closeButton;
	private ImageView appImage, qrCodeImage;
	private TextView versionText, sizeText, appNameText;
	
	private final String shareUrlBase = "https://play.google.com/store/apps/details?id=";
	private Bitmap qrBitmap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_code_activity);
		closeButton = (ImageButton) findViewById(R.id.ib_close_qr);
		appImage = (ImageView) findViewById(R.id.im_app_img);
		versionText = (TextView) findViewById(R.id.tv_version);
		sizeText = (TextView) findViewById(R.id.tv_app_size);
		qrCodeImage = (ImageView) findViewById(R.id.qr_code);
		appNameText = (TextView) findViewById(R.id.tv_app_name);
		ImageLoader imageLoader = ImageLoader.getInstance(StoragePaths.appIconDir);
		String packageName = getIntent().getStringExtra("AppPackageName");
		PreloadAppInfoDAO2 appInfoDAO = new PreloadAppInfoDAO2(this);
		ArrayList<AppInfo> appInfos = null;
		try {
			// A query error leaves appInfos null, which leads to the finish below.
			appInfos = (ArrayList<AppInfo>)appInfoDAO.query("pa_package_name", packageName);
		} catch (SQLite3.Exception e) {
			e.printStackTrace();
		}
		AppInfo info = null;
		if(appInfos != null && appInfos.size() > 0){
			// When several rows share the package name, only the first is used.
			info = appInfos.get(0);
		}
		if (info == null) {
			// No stored app has this package name: there is nothing to show.
			finish();
			return;
		}
		imageLoader.loadLocalImage(this, info.getLocalImagePath(), appImage);
		versionText.setText(info.getVersionName());
		sizeText.setText(ApkFileHelper.formatFileSize(info.getFileSize()));
		appNameText.setText(info.getAppName());
		try {
			// The data id is preferred; when it is empty, the caid is used instead.
			String res_id = StringUtils.isEmpty(info.getDataId()) ? info.getCaid(): info.getDataId();
			final String userId = ((MMAssistantApplication)getApplicationContext()).getUserID();
			
			// %1$s and %2$s insert the user id and the resource id; for example, user "u1" and
			// resource "r9" give userId=u1&resId=r9.
			String  qrCodeUrl = String.format("http://download.example/MobileAss/download.html?userId=%1$s&resId=%2$s",userId,res_id);
			Logger.log("QRCodeActivity", "QRString = " + qrCodeUrl, true);
			qrBitmap = QrCodeEncoder.createQrBitmap(qrCodeUrl, 250, 250);
		} catch (com.google.zxing.WriterException e) {
			e.printStackTrace();
		}
		// If encoding threw, qrBitmap is still null here, and the view then shows no image.
		qrCodeImage.setImageBitmap(qrBitmap);
		closeButton.setOnClickListener(new QrCodeCloseListener(this));
	}

}
