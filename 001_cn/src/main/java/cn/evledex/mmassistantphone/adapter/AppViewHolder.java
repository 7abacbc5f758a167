/*
 * Holds the icon, three text views and two buttons of one app row, together with the
 * AppExpandableListAdapter it was built with.
 */
package cn.evledex.mmassistantphone.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

class AppViewHolder
{
	ImageView icon;
	TextView nameView;
	TextView versionView;
	TextView sizeView;
	Button installButton;
	Button actionButton;
	final AppExpandableListAdapter adapter;
	
	AppViewHolder(AppExpandableListAdapter adapter)
	{
		this.adapter = adapter;
	}
}
