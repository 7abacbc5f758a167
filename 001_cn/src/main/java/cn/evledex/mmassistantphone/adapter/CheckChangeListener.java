/*
 * Keeps the download adapter's selection in step with one row's check box: checking adds the
 * record and unchecking removes it.
 */
package cn.evledex.mmassistantphone.adapter;

import android.widget.CompoundButton;

import cn.evledex.mmcommon.model.DownloadRecord;

class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    final DownloadListAdapter2 adapter;
    private final DownloadRecord record;

    CheckChangeListener(DownloadListAdapter2 da, DownloadRecord dr) {
        adapter = da;
        record = dr;
    }
    @Override
    public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
        if (arg1) {
            // The contains check stops a record from being added twice, so the selected count
            // matches the number of checked rows.
            if (!adapter.selectedRecords.contains(record)) {
                adapter.selectedRecords.add(record);
            }
        } else {
            adapter.selectedRecords.remove(record);
        }
    }
}
