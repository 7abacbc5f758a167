/*
 * Orders AreaInfo objects by their index in ascending order.
 */
package cn.evledex.mmcommon.dao2;

import cn.evledex.mmcommon.model.AreaInfo;

import java.util.Comparator;

class AreaInfoComparator implements Comparator<Object> {
	AreaInfoComparator(AreaInfoPrefs prefs) {
		this.prefs = prefs;
	}

	final AreaInfoPrefs prefs;

	/**
	 * Explicit comparisons rather than subtraction, so extreme index values cannot overflow;
	 * compare throws ClassCastException for anything that is not an AreaInfo.
	 */
	public int compareByIndex(AreaInfo p1, AreaInfo p2) {
		if (p1.getIndex() < p2.getIndex()) {
			return -1;
		}

		if (p1.getIndex() > p2.getIndex()) {
			return 1;
		}
		return 0;
	}

	@Override
	public int compare(Object c1, Object c2) {
		return compareByIndex((AreaInfo) c1, (AreaInfo) c2);
	}
}
