/*
 * Holds the views of one AppListAdapter2 row so they are looked up only once, plus a link back to
 * the adapter.
 */
package cn.evledex.mmassistantphone.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

class CategoryViewHolder {
	final AppListAdapter2 adapter;
	Button installButton;
    ImageView icon;
    TextView appName;
    TextView appVersion;
    Button openButton;
    TextView appDescription;

    CategoryViewHolder(AppListAdapter2 aa) {
        adapter = aa;
    }
}
