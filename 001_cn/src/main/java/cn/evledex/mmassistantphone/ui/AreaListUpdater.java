/*
 * Replaces the stored area table with a freshly loaded list by clearing all rows and then saving
 * the given list. Any exception is only printed.
 */
package cn.evledex.mmassistantphone.ui;

import java.util.ArrayList;

class AreaListUpdater implements Runnable {

	final AreaLoadTask owner;

	private final ArrayList areas;

	AreaListUpdater(AreaLoadTask owner, ArrayList areas) {
		this.owner = owner;
		this.areas = areas;
	}

	public void run() {
		try {
			owner.activity.areaDao.clearAll();
			owner.activity.areaDao.saveAreas(areas);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
