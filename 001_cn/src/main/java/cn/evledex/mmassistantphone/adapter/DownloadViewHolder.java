/*
 * Caches the views of one download row. DownloadListAdapter2 fills it when inflating the row and
 * stores it as the row's tag.
 */
package cn.evledex.mmassistantphone.adapter;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

class DownloadViewHolder {
    Button localActionButton;
    Button installButton;
    CheckBox checkBox;
    ImageView icon;
    TextView appName;
    TextView appVersion;
    TextView appSize;
}
