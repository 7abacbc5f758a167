/*
 * Forwards a logout button click to the fragment, which asks the user to confirm first.
 */
package cn.evledex.mmassistantphone.apps;

import android.view.View;

class LogoutClickListener implements View.OnClickListener {

	final UserInfoFragment fragment;

    LogoutClickListener(UserInfoFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onClick(View v) {
        fragment.logout(v);
    }

}
