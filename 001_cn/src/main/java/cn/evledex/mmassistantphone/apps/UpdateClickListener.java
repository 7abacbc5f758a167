package cn.evledex.mmassistantphone.apps;

import android.view.View;

import cn.evledex.mmassistantphone.qrcode.UpdateHelper;

/**
 * Each click runs the update check on the shared UpdateHelper instance, passing fragment.getActivity().
 */
class UpdateClickListener implements View.OnClickListener {

    final UserInfoFragment fragment;

    UpdateClickListener(UserInfoFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onClick(View v) {
        UpdateHelper helper = UpdateHelper.getInstance();
        helper.checkUpdate(fragment.getActivity());
    }

}
