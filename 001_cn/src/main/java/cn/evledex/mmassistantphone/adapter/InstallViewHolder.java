package cn.evledex.mmassistantphone.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Views of one row of InstallListAdapter.
 */
class InstallViewHolder {
	ImageView icon;
	TextView nameText;
	TextView versionText;
	TextView sizeText;
	TextView statusText;
	Button cancelButton;
}
