/*
 * When run, selects the list row one before the given position, so position 3 selects index 2.
 */
package cn.evledex.mmassistantphone.apps;

import android.widget.ListView;

class ListSelectRunnable implements Runnable {

	final CategoryHandler category;
	private final ListView listView;
	private final int position;

    ListSelectRunnable(CategoryHandler category, ListView listView, int position) {
        this.category = category;
		this.listView = listView;
		this.position = position;
	}

    @Override
    public void run() {
        listView.setSelection(position - 1);
    }

}
