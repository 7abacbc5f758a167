/*
 * Runs the export for ExportConfirmListener's dialog: writes the records held by the install
 * record adapter at the moment of the click into the chosen file, then closes the dialog.
 */
package cn.evledex.mmassistantphone.apps;

import android.content.DialogInterface;

import cn.evledex.mmcommon.common.RecordExporter;

/**
 * csv文件导出确认监听
 */
class ExportConfirmListener implements DialogInterface.OnClickListener {
    final ExportClickListener exportListener;

    private final String fileName;

    ExportConfirmListener(ExportClickListener exportListener, String fileName) {
        this.exportListener = exportListener;
        this.fileName = fileName;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        RecordExporter.exportInstallRecords(exportListener.installRecordFragment.recordAdapter.getRecords(), fileName);
        dialog.dismiss();
    }
}
