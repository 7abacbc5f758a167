/*
 * Forwards a change-password button click to the fragment, which swaps in the password form.
 */
package cn.evledex.mmassistantphone.apps;

import android.view.View;

class ModifyPasswordClickListener implements View.OnClickListener {

	final UserInfoFragment fragment;

    ModifyPasswordClickListener(UserInfoFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onClick(View v) {
        fragment.modifyPassword(v);
    }

}
