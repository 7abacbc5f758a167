/*
 * Holds the title and summary views of one category row, kept as the row's tag by AppTypeAdapter.
 */
package cn.evledex.mmassistantphone.apps;

import android.widget.TextView;

class ViewHolder2 {

	final AppTypeAdapter adapter;
	TextView titleView;
	TextView summaryView;

    ViewHolder2(AppTypeAdapter adapter) {
        this.adapter = adapter;
    }
}
