/*
 * Handles the export button of InstallRecordFragment: builds a CSV file name from the current time
 * and shows a dialog with that name. The export itself runs only when the dialog's positive button
 * is pressed.
 */
package cn.evledex.mmassistantphone.apps;

import android.app.AlertDialog;
import android.view.View;

import com.talrilio.util.time.DateTimeUtil;

/**
 * 导出按钮监听器
 */
class ExportClickListener implements View.OnClickListener {
    final InstallRecordFragment installRecordFragment;

    ExportClickListener(InstallRecordFragment installRecordFragment) {
        this.installRecordFragment = installRecordFragment;
    }

    @Override
    public void onClick(View v) {
        // Spaces in the formatted time become hyphens, so the file name has no spaces.
        String time = DateTimeUtil.getInstance().format(System.currentTimeMillis()).replace(" ", "-");
        final String fileName = "MM手机助手安装记录" + time + ".csv";
        AlertDialog.Builder builder = new AlertDialog.Builder(installRecordFragment.getActivity());
        builder.setTitle("温馨提示！");
        builder.setMessage("生成的csv文件保存在Scard的根目录，文件名为：" + fileName);
        // The file name is passed on, so the file written is the one named in the message.
        builder.setPositiveButton("知道了", new ExportConfirmListener(this, fileName));
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
