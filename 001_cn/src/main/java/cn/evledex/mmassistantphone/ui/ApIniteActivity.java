/*
 * Invitation screen that shows a QR code and connection tips for another phone. The server address
 * from the starting intent is encoded into the QR image and also shown in highlighted text, while
 * the network name comes from the stored ap_name value or, when that is empty, from the intent's
 * SSID extra. onCreate inflates the layout, bindViews fills the view fields, and initContent must
 * come after it because it writes to those views.
 */
package cn.evledex.mmassistantphone.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evledex.mmassistantphone.R;
import cn.evledex.mmassistantphone.qrcode.QrCodeEncoder;
import com.talrilio.util.storage.preference.ApNameStore;

public class ApIniteActivity extends Activity {
  
  private ImageView qrImage;
  private TextView ssidText;
  private TextView tipText;
  private TextView titleText;
  private Button backButton;
  private LinearLayout topBarRight;
  private Button userButton;
  private ApNameStore apManager;

	/**
	 * Returns its argument unchanged; the address reaches the QR encoder and the label as is.
	 */
	private String passThrough(String input) {
		return input;
	}
	
	private void initContent() {
		apManager = ApNameStore.getInstance(this);
		Intent intent = this.getIntent();
		String text = intent.getStringExtra("server_address");
		String str = intent.getStringExtra("SSID");
	  String temp = this.apManager.getString("ap_name", "");
		if (!TextUtils.isEmpty(temp)) {
			str = temp;
		}
		try {
			// Width and height both come from the same integer resource, giving a square bitmap.
			Bitmap qrBitmap = QrCodeEncoder.createQrBitmap(passThrough(text), getResources().getInteger(R.integer.ap_url_qt_size), getResources().getInteger(R.integer.ap_url_qt_size));
			this.qrImage.setImageBitmap(qrBitmap);
		} catch (com.google.zxing.WriterException e) {
			// If encoding fails the image view keeps whatever it showed before, and the text setup
			// below still runs.
			e.printStackTrace();
		}
		// The address is wrapped in a colored font tag and rendered through Html.fromHtml.
		text = String.format("<font color=\"#E0B023\">%s</font>", new Object[] { passThrough(text) });
		this.ssidText.setText(Html.fromHtml(text));
		text = String.format("请打开对方手机WIFI,使用<font color=\"#95B8E1\">%s</font>免费网络", new Object[] { str });
		this.tipText.setText(Html.fromHtml(text));
		this.titleText.setText("邀请连接");
		this.userButton.setVisibility(View.GONE);
		this.backButton.setVisibility(View.VISIBLE);
		this.topBarRight.setVisibility(View.GONE);
	}
	
  private void bindViews(View rootView) {
		this.qrImage = (ImageView) rootView.findViewById(R.id.iv_qt);
		this.ssidText = (TextView) rootView.findViewById(R.id.tv_method_2);
		this.tipText = ((TextView) rootView.findViewById(R.id.tv_help_tips));
		this.titleText = ((TextView) rootView.findViewById(R.id.tv_top_bar_title));
		this.backButton = ((Button) rootView.findViewById(R.id.btn_back));
		this.userButton = ((Button) rootView.findViewById(R.id.btn_user));
		this.topBarRight = ((LinearLayout) rootView.findViewById(R.id.ll_topbar_right));
		this.backButton.setOnClickListener(new ApInitBackListener(this));
  }

	public void onBackClick(View view) {
		this.finish();
	}

	/**
	 * Back goes through onBackClick, so both paths end by finishing the activity.
	 */
	public void onBackPressed() {
		this.onBackClick(this.backButton);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View rootView = LayoutInflater.from(this).inflate(R.layout.ap_invite, null);
		this.setContentView(rootView);
		bindViews(rootView);
		//初始化内容
		initContent();
	}
}
