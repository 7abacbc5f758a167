/*
 * When run, selects the list row one before the given position, so position 5 selects index 4.
 */
package cn.evledex.mmassistantphone.apps;

import android.widget.ListView;

class AppListSelectRunnable implements Runnable {

	final CategoryAppFragment appFragment;
	private final ListView listView;
	private final int position;

    AppListSelectRunnable(CategoryAppFragment appFragment, ListView listView, int position) {
        this.appFragment = appFragment;
		this.listView = listView;
		this.position = position;
	}

    @Override
    public void run() {
        listView.setSelection(position - 1);
    }

}
