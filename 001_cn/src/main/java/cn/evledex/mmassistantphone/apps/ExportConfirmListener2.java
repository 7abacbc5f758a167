/*
 * Writes the adapter's records and their app info through RecordExporter under the file name fixed
 * when the dialog was built, so the written file matches the name shown, then closes the dialog.
 */
package cn.evledex.mmassistantphone.apps;

import android.content.DialogInterface;

import cn.evledex.mmcommon.common.RecordExporter;

class ExportConfirmListener2 implements DialogInterface.OnClickListener {
	final ExportClickListener2 parent;
	private final String fileName;

	ExportConfirmListener2(ExportClickListener2 parent, String fileName) {
		this.parent = parent;
		this.fileName = fileName;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		RecordExporter.exportDownloadRecords(parent.fragment.adapter.getRecords(), parent.fragment.adapter.getRecordAppInfos(),
				fileName);
		dialog.dismiss();
	}
}
