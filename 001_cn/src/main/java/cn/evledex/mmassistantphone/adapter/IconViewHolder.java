/*
 * Caches an icon view and a name view for one reused list item.
 */
package cn.evledex.mmassistantphone.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class IconViewHolder
{
	ImageView icon;
	TextView nameView;
}
