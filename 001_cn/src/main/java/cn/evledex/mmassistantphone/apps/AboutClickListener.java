package cn.evledex.mmassistantphone.apps;

import android.content.Intent;
import android.view.View;

import cn.evledex.mmassistantphone.ui.AboutActivity;

/**
 * Opens AboutActivity. The context from fragment.getActivity() is used both to build and to start the
 * intent.
 */
class AboutClickListener implements View.OnClickListener {

    final UserInfoFragment fragment;

    AboutClickListener(UserInfoFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onClick(View v) {
        Intent intent = new Intent(fragment.getActivity(), AboutActivity.class);
        fragment.getActivity().startActivity(intent);
    }

}
