/*
 * Keeps the adapter's checkedDownloads list in step with one row's checkbox. Checking adds the
 * bound item only if it is absent, so it appears at most once, and unchecking removes it by
 * equals.
 */
package cn.evledex.mmassistantphone.adapter;

import android.widget.CompoundButton;

import cn.evledex.mmcommon.model.DownloadInfo;

class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
	
	final DownloadListAdapter3 adapter;
	DownloadInfo item;
	
	public CheckedChangeListener(DownloadListAdapter3 adapter,DownloadInfo item) {
		this.adapter = adapter;
		this.item = item;
	}
	
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(isChecked){
			if(!adapter.checkedDownloads.contains(item)){
				adapter.checkedDownloads.add(item);
			}
		}else {
			adapter.checkedDownloads.remove(item);
		}
	}
}
