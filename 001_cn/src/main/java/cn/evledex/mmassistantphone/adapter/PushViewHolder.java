/*
 * Caches the views of one row of AppExpandableListAdapter: push, download and toggle buttons, name
 * and status text, and their container.
 */
package cn.evledex.mmassistantphone.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

class PushViewHolder
{
	final AppExpandableListAdapter adapter;
	Button pushButton;
	Button downloadButton;
	ToggleButton toggleButton;
	TextView nameView;
	TextView statusView;
	View container;
	
	PushViewHolder(AppExpandableListAdapter adapter)
	{
		this.adapter = adapter;
	}
	
}
