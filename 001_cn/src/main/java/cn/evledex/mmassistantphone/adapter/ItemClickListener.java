/*
 * Expands or collapses one group of the expandable app list when the view it is set on is clicked,
 * using the group position fixed at creation.
 */
package cn.evledex.mmassistantphone.adapter;

import android.view.View;

class ItemClickListener implements android.view.View.OnClickListener
{
	final AppExpandableListAdapter adapter;
	private final int position;
	ItemClickListener(AppExpandableListAdapter adapter, int groupPosition)
	{
		this.adapter = adapter;
		this.position = groupPosition;
	}
	@Override
	public void onClick(View v)
	{
		adapter.toggleGroup(position);
	}
}
