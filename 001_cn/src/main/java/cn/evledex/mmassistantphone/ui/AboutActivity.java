/*
 * About screen: inflates its layout, binds the top bar and buttons, shows the app version and
 * hides the user button and the right-hand top bar area. The back and check-update buttons get
 * listener objects holding this activity; onBackClick finishes it and onCheckVersionClick hands it
 * to UpdateHelper's update check.
 */
package cn.evledex.mmassistantphone.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evledex.mmassistantphone.R;
import cn.evledex.mmassistantphone.qrcode.UpdateHelper;
import com.talrilio.util.app.AppUtils;

/**
 * 关于页面
 */

public class AboutActivity extends BaseActivity {

	private String version;
	private Button backButton;
	private Button userButton;
	private Button checkUpdateButton;
	private LinearLayout topBarRight;
	private TextView versionText;
	private TextView titleText;
	
	/**
	 * Looks the views up in the given root and attaches click listeners to the check-update and
	 * back buttons only.
	 */
	private void initViews(View rootView){
		topBarRight = (LinearLayout) rootView.findViewById(R.id.ll_topbar_right);
		backButton = (Button) rootView.findViewById(R.id.btn_back);
		userButton = (Button) rootView.findViewById(R.id.btn_user);
		checkUpdateButton = (Button) rootView.findViewById(R.id.btn_check_update);
		versionText = (TextView) rootView.findViewById(R.id.tv_version);
		titleText = (TextView) rootView.findViewById(R.id.tv_top_bar_title);
		checkUpdateButton.setOnClickListener(new AboutCheckUpdateListener(this));
		backButton.setOnClickListener(new AboutBackListener(this));
	}

	public void onBackClick(View view){
		finish();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	public void onCheckVersionClick(View view){
		UpdateHelper.getInstance().checkUpdate(this);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//获取主界面视图
		View rootView = LayoutInflater.from(this).inflate(
				R.layout.about_fragment, null);
		//添加到界面显示
		setContentView(rootView);
		
		// Must run before the text and visibility calls below, which use the fields it sets.
		initViews(rootView);
		
		version = AppUtils.getVersionName(this);
		// A version name of 2.1 is shown as 版本：V2.1.
		versionText.setText("版本：V" + version);
		titleText.setText("关于");
		
		backButton.setVisibility(View.VISIBLE);
		userButton.setVisibility(View.GONE);
		topBarRight.setVisibility(View.GONE);
	}
}
