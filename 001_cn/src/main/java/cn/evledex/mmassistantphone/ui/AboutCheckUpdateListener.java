/*
 * Forwards every click on the view it is attached to to the AboutActivity it was built with, by
 * calling onCheckVersionClick with the clicked view.
 */
package cn.evledex.mmassistantphone.ui;

import android.view.View;

class AboutCheckUpdateListener implements android.view.View.OnClickListener {

    final AboutActivity activity;

    AboutCheckUpdateListener(AboutActivity abouactivity) {
        super();
        activity = abouactivity;
    }

	@Override
	public void onClick(View v) {
		activity.onCheckVersionClick(v);	
	}

}
