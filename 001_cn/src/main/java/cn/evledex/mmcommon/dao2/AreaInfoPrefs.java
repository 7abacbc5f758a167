/*
 * Keeps area records in the "area" SharedPreferences file, one entry per area id whose value packs
 * the other fields as comma-separated text. loadAll parses and sorts every entry; loadChildren and
 * loadTopLevel each call it and filter the result. Changes are written with commit, one call per
 * save or clear.
 */
package cn.evledex.mmcommon.dao2;

import android.content.Context;
import android.content.SharedPreferences;

import cn.evledex.mmcommon.model.AreaInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class AreaInfoPrefs {
	private SharedPreferences prefs;

	public AreaInfoPrefs(Context context) {
		prefs = context.getSharedPreferences("area",
				Context.MODE_WORLD_WRITEABLE);
	}

	/**
	 * Counts every entry in the file, so anything else stored there is counted as well.
	 */
	public int count() {
		return prefs.getAll().size();
	}

	public void saveArea(AreaInfo areaInfo) {
		SharedPreferences.Editor editor = prefs.edit();
		// A repeated id replaces the earlier entry. Each call commits on its own, so saveAreas
		// writes once per item.
		editor.putString(areaInfo.getId(), areaInfo.value());
		editor.commit();
	}

	public void saveAreas(ArrayList<AreaInfo> areaInfos) {
		if (areaInfos != null) {
			for (AreaInfo areaInfo : areaInfos) {
				saveArea(areaInfo);
			}

			System.out.println("insert success ,count: " + areaInfos.size());
		}
	}

	/**
	 * Reads the whole file on every call and sorts by index; an empty file gives an empty list.
	 */
	public ArrayList<AreaInfo> loadAll() {
		ArrayList<AreaInfo> list = new ArrayList<AreaInfo>();
		Map<String, ?> areaMap = prefs.getAll();
		Set<?> keys = areaMap.entrySet();
		for (Iterator<?> iterator = keys.iterator(); iterator.hasNext();) {
			@SuppressWarnings("rawtypes")
			Map.Entry entry = (Map.Entry) iterator.next();
			AreaInfo areaInfo = new AreaInfo();
			areaInfo.setId((String) entry.getKey());
			// Expects at least four fields in the order name, code, superior code, index. For
			// example, "A,1100,0000,2" gives name A, code 1100, superior 0000 and index 2. Fewer
			// fields throw ArrayIndexOutOfBoundsException.
			String[] values = ((String) entry.getValue()).split(",");
			areaInfo.setName(values[0]);
			areaInfo.setCode(values[1]);
			areaInfo.setSuperiorCode(values[2]);
			// A non-numeric fourth field throws NumberFormatException, which ends the whole load.
			areaInfo.setIndex(Integer.valueOf(values[3]));
			list.add(areaInfo);
		}
		// The comparator orders by index only, so areas with equal indexes keep no fixed relative
		// order.
		Collections.sort(list, new AreaInfoComparator(this));
		return list;
	}

	public ArrayList<AreaInfo> loadChildren(AreaInfo areaInfo) {
		ArrayList<AreaInfo> list = new ArrayList<AreaInfo>();
		ArrayList<?> areas = loadAll();
		Iterator<?> iterator = areas.iterator();
		while (iterator.hasNext()) {
			AreaInfo area = (AreaInfo) iterator.next();
			// Children are direct matches only: areas whose superior code equals this area's code,
			// not deeper descendants.
			if (area.getSuperiorCode().equals(areaInfo.getCode())) {
				list.add(area);
			}
		}
		return list;
	}

	public ArrayList<AreaInfo> loadTopLevel() {
		ArrayList<AreaInfo> list = new ArrayList<AreaInfo>();
		ArrayList<?> areas = loadAll();
		Iterator<?> iterator = areas.iterator();
		while (iterator.hasNext()) {
			AreaInfo area = (AreaInfo) iterator.next();
			// Either of these two parent codes marks a top-level area; the example entry above
			// would be included.
			if ((area.getSuperiorCode().equals("0000"))
					|| (area.getSuperiorCode().equals("-1"))) {
				list.add(area);
			}
		}
		return list;
	}

	public void clearAll() {
		SharedPreferences.Editor editor = prefs.edit();
		editor.clear();
		editor.commit();
	}
}
