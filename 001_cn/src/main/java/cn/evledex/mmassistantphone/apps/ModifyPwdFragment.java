/*
 * Shows the change-password form for the current user and submits it. onCreateView inflates the
 * layout, stores the context, wires the buttons and fills the form from the current user and the
 * stored province and city names. The area and context it keeps are read later by ChangePwdTask.
 * Confirm validates the fields and starts that task; cancel, and a successful change, pop the form
 * off the back stack and ask the user page to refresh.
 */
package cn.evledex.mmassistantphone.apps;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.evledex.mmassistantphone.MMAssistantApplication;
import cn.evledex.mmassistantphone.R;
import cn.evledex.mmcommon.model.AreaInfo;
import cn.evledex.mmcommon.model.UserInfo;
import com.talrilio.util.validate.PasswordChecker;
import com.talrilio.util.storage.preference.ApNameStore;

public class ModifyPwdFragment extends BaseAppFragment {

	EditText etPwd;
	EditText etNewPwd;
	EditText etUsername;
	private EditText etConfirmPwd;
	private Button btnCancel;
	private Button btnOk;
	/**
	 * set in onCreateView before loadUserInfo and any ChangePwdTask use it.
	 */
	Context context;
	private View rootView;
	AreaInfo area;
	private ApNameStore prefs;
	private Button btnProvince;
	private TextView pwdTip;
	private Button btnCity;

	private void initViews() {
		btnProvince = (Button) rootView
				.findViewById(R.id.login_pull_provicne);
		btnCity = (Button) rootView.findViewById(R.id.login_pull_city);
		btnOk = (Button) rootView.findViewById(R.id.btn_ok);
		btnCancel = (Button) rootView.findViewById(R.id.btn_cancle);
		pwdTip = (TextView) rootView.findViewById(R.id.pwd_tip);
		etUsername = (EditText) rootView.findViewById(R.id.et_username);
		etPwd = (EditText) rootView.findViewById(R.id.et_pwd);
		etNewPwd = (EditText) rootView.findViewById(R.id.et_new_pwd);
		etConfirmPwd = (EditText) rootView.findViewById(R.id.et_comfirm_pwd);

		btnCancel.setOnClickListener(new CancelClickListener(this));
		btnOk.setOnClickListener(new ConfirmClickListener(this));
	}

	/**
	 * checks stop at the first failure and show one message each: old password present, new
	 * password accepted by PasswordChecker (otherwise only the tip is shown), new password
	 * present, confirmation present, both new entries equal. If the new password passes the
	 * checker but the confirmation differs, the mismatch toast shows and false is returned.
	 */
	private boolean checkInput() {
		boolean result = false;
		String password = etPwd.getText().toString();
		String newPassword = etNewPwd.getText().toString();
		String newPassword2 = etConfirmPwd.getText().toString();

		if (TextUtils.isEmpty(password)) {
			Toast.makeText(context, "请输入密码", Toast.LENGTH_SHORT).show();
		} else {
			if (!PasswordChecker.isValid(newPassword)) {
				pwdTip.setVisibility(View.VISIBLE);
			} else {
				pwdTip.setVisibility(View.GONE);

				if (TextUtils.isEmpty(newPassword)) {
					Toast.makeText(context, "请输入新密码", Toast.LENGTH_SHORT).show();
				} else {
					if (TextUtils.isEmpty(newPassword2)) {
						Toast.makeText(context, "请第二次输入密码", Toast.LENGTH_SHORT)
								.show();
					} else {
						if (!newPassword.equals(newPassword2)) {
							Toast.makeText(context, "两次密码输入不一致",
									Toast.LENGTH_SHORT).show();
						} else {
							result = true;
						}
					}
				}
			}
		}
		return result;
	}

	@Override
	public void refreshItems() {
	}

	public void loadUserInfo() {
		UserInfo info = ((MMAssistantApplication) getActivity()
				.getApplicationContext())
				.getCurrentUser();

		// the province and city labels come from preferences, not from the user's area.
		prefs = ApNameStore.getInstance(context);
		btnProvince.setText(prefs.getString("provinceName", ""));
		btnCity.setText(prefs.getString("cityName", ""));

		AreaInfo area = info.getArea();
		this.area = area;

		if (area.getCode().equals("0000")) {
			btnCity.setVisibility(View.GONE);
		}

		String username = info.getUserName();
		etUsername.setText(username);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.modify_pwd, null);
		context = getActivity();
		initViews();
		loadUserInfo();
		return rootView;
	}

	public void goBack(View v) {
		// the user page is fetched before the pop; it expects a fragment tagged "UserInfo" to
		// receive refreshItems.
		BaseAppFragment fragment = (BaseAppFragment) getFragmentManager().findFragmentByTag("UserInfo");
		// Leaves the form: its back-stack entry is popped and the user page shows its index again.
		getFragmentManager().popBackStack("ModifyPwd", FragmentManager.POP_BACK_STACK_INCLUSIVE);
		fragment.refreshItems();
	}

	public void onConfirm(View v) {
		if (checkInput()) {
			// a new task is built each time, since an AsyncTask can execute only once.
			new ChangePwdTask(this).execute();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
