/*
 * On confirming logout, opens LoginActivity through IntentUtil.gotoActivityAndFinish and then
 * finishes the activity it was given; which button was pressed is not checked.
 */
package cn.evledex.mmassistantphone.apps;

import android.app.Activity;
import android.content.DialogInterface;

import cn.evledex.mmassistantphone.ui.LoginActivity;

import com.talrilio.util.intent.IntentUtil;

class LogoutConfirmListener implements DialogInterface.OnClickListener {

	final UserInfoFragment fragment;
	private final Activity activity;

    LogoutConfirmListener(UserInfoFragment fragment, Activity activity) {
        this.fragment = fragment;
		this.activity = activity;
	}


    @Override
    public void onClick(DialogInterface dialog, int which) {
        IntentUtil.gotoActivityAndFinish(activity, LoginActivity.class, null);
        activity.finish();
    }

}
