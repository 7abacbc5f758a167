/*
 * Replaces the stored area table with a fetched list of AreaInfo objects; it runs on its own
 * thread so database writes stay off the UI thread, and any failure is only printed.
 */
package cn.evledex.mmassistantphone.ui;

import cn.evledex.mmcommon.model.AreaInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class AreaSaveRunnable implements Runnable {
    final LoadAreasTask task;
    private final ArrayList areas;

    AreaSaveRunnable(LoadAreasTask task, ArrayList areas) {
        this.task = task;
        this.areas = areas;
    }

    public void run() {
        try {
            task.activity.areaDatabase.clearTable();
            List areas = new ArrayList();
            String area[];
            // Each area becomes a four-string row of id, code, name and superior code; the add
            // sits in the loop update, so it runs after the body fills area.
            for (Iterator iterator = this.areas.iterator(); iterator.hasNext(); areas.add(area)) {
                AreaInfo info = (AreaInfo) iterator.next();
                area = (new String[]{info.getId(), info.getCode(), info.getName(), info.getSuperiorCode()});
            }
            task.activity.areaDatabase.insertRows(areas);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
