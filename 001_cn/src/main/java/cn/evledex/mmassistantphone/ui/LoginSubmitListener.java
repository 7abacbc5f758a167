/*
 * Completes an offline login: records the user, enables offline mode, opens the main tab screen,
 * then saves the area and credentials before finishing LoginActivity.
 */
package cn.evledex.mmassistantphone.ui;

import android.view.View;

import cn.evledex.mmassistantphone.MMAssistantApplication;
import cn.evledex.mmcommon.model.UserInfo;

class LoginSubmitListener implements View.OnClickListener {
    final LoginActivity activity;
    LoginSubmitListener(LoginActivity activity) {
        this.activity = activity;
    }
    public void onClick(View v) {
        UserInfo userInfo = new UserInfo();
        // The user id comes from MMAssistantApplication.ANDROID_ID rather than from the typed
        // input.
        userInfo.setId(MMAssistantApplication.ANDROID_ID);
        userInfo.setUserName(activity.nameText.getText().toString().trim());
        userInfo.setArea(activity.currentArea);
        activity.app.setCurrentUser(userInfo);
        ((MMAssistantApplication) activity.getApplicationContext()).setOfflineUse(true);
        com.talrilio.util.activity.ActivityUtils.startActivity(activity,MainTabHostActivity.class,null);
        LoginActivity.saveAreaOf(activity, activity.currentArea);
        activity.prefs.putString("username", activity.nameText.getText().toString());
        // The password is kept only when the remember box is checked; otherwise an empty string
        // replaces any saved one.
        activity.prefs.putString("password", activity.rememberCheck.isChecked() ? activity.passwordText.getText().toString() : "");
        activity.finish();
    }
}
