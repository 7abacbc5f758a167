/*
 * Shows the current user's name and an offline or online mode label, and wires the about, update,
 * logout and change-password buttons to small listener classes. Logout asks for confirmation in a
 * dialog whose listener returns to the login screen. Changing password puts a ModifyPwdFragment
 * into a second layout and hides the index; refreshItems swaps them back.
 */
package cn.evledex.mmassistantphone.apps;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.evledex.mmassistantphone.MMAssistantApplication;
import cn.evledex.mmassistantphone.R;
import cn.evledex.mmcommon.model.UserInfo;

import com.talrilio.util.dialog.DialogUtils;
import com.talrilio.util.log.Logger;

public class UserInfoFragment extends BaseAppFragment{
	private static final String TAG = "UserInfoFragment";
	
	private Button aboutButton;
	private Button updateButton;
	private Button logoutButton;
	private Button modifyPasswordButton;
	
	private TextView userNameView;
	private TextView loginModeView;
	
	/**
	 * Only one of indexLayout and modifyPwdLayout is visible at a time: modifyPassword shows the
	 * password container and refreshItems shows the index again.
	 */
	private LinearLayout indexLayout;
	private LinearLayout modifyPwdLayout;
	
	private View rootView;

	/**
	 * Restores the index view, undoing modifyPassword's swap; both layouts must already be set by
	 * onCreateView.
	 */
	@Override
	public void refreshItems() {
		indexLayout.setVisibility(View.VISIBLE);
		modifyPwdLayout.setVisibility(View.GONE);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.log(TAG, "onCreateView");
		// A new view is inflated on every call, so initViews rebinds all fields and listeners each
		// time.
		rootView = inflater.inflate(R.layout.user_info_fragment, null);
		initViews();
		
		MMAssistantApplication application = (MMAssistantApplication) getActivity().getApplicationContext();
		UserInfo userInfo = application.getCurrentUser();
		userNameView.setText(userInfo.getUserName());
		
		// 判断是否离线
		if (userInfo.getId().equals(MMAssistantApplication.ANDROID_ID)) {
			loginModeView.setText("离线模式");
			loginModeView.setBackgroundResource(R.drawable.offline_mode_bg);
		}else {
			loginModeView.setText("在线模式");
			loginModeView.setBackgroundResource(R.drawable.online_mode_bg);
		}
		
		return rootView;
	}

	private void initViews() {
		aboutButton = (Button) rootView.findViewById(R.id.btn_app_about);
		updateButton = (Button) rootView.findViewById(R.id.btn_app_update);
		logoutButton = (Button) rootView.findViewById(R.id.btn_logout);
		modifyPasswordButton = (Button) rootView.findViewById(R.id.btn_modifyPassword);
		
		userNameView = (TextView) rootView.findViewById(R.id.tv_userName);
		loginModeView = (TextView) rootView.findViewById(R.id.tv_loginMode);
		
		indexLayout = (LinearLayout) rootView.findViewById(R.id.ll_index);
		modifyPwdLayout = (LinearLayout) rootView.findViewById(R.id.ll_modify_pwd);
		
		// Each listener holds this fragment and, on click, calls back into it or uses its
		// activity.
		aboutButton.setOnClickListener(new AboutClickListener(this));
		updateButton.setOnClickListener(new UpdateClickListener(this));
		logoutButton.setOnClickListener(new LogoutClickListener(this));
		modifyPasswordButton.setOnClickListener(new ModifyPasswordClickListener(this));
		
	}
	
	public void logout(View v) {
    	// The activity is captured now and passed to the confirm listener, which later finishes
    	// it.
    	FragmentActivity activity = getActivity();
        // 提示用户确认退出登录
        DialogUtils.showDialog(activity, R.string.tips, R.string.confrim_login_out, new LogoutConfirmListener(this, activity), null);
    }
	
	/**
	 * 修改密码
	 */
	public void modifyPassword(View v) {
		// The form fragment is placed in ll_modify_pwd, so that layout is made visible and the
		// index hidden. refreshItems reverses the swap.
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.replace(R.id.ll_modify_pwd, new ModifyPwdFragment());
		transaction.addToBackStack("ModifyPwd");
        transaction.commit();
        // The visibility swap applies at once, while the committed transaction runs later on the
        // main thread.
        indexLayout.setVisibility(View.GONE);
        modifyPwdLayout.setVisibility(View.VISIBLE);
	}
}
