/*
 * Prepares a CSV export of the adapter's records. The file name joins a fixed prefix, the current
 * time formatted by DateTimeUtil with spaces turned into hyphens, and .csv. A dialog tells the
 * user the name and location, and the export runs only when its button is pressed. A null or empty
 * record list gives a toast instead.
 */
package cn.evledex.mmassistantphone.apps;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.talrilio.util.time.DateTimeUtil;

class ExportClickListener2 implements View.OnClickListener {
	final CompleteFragment fragment;

	ExportClickListener2(CompleteFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		if (fragment.adapter.getRecords() != null && fragment.adapter.getRecords().size() > 0) {
			String fileName = "MM手机助手APP下载记录" +
					DateTimeUtil.getInstance().format(System.currentTimeMillis()).replace(" ", "-") + ".csv";
			AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
			builder.setTitle("温馨提示！");
			builder.setMessage("生成的csv文件保存在Scard的根目录，文件名为：" + fileName);
			builder.setPositiveButton("知道了", new ExportConfirmListener2(this, fileName));
			AlertDialog alert = builder.create();
			alert.show();

		} else {
			Toast.makeText(fragment.getActivity(), "没有记录可以导出", Toast.LENGTH_SHORT).show();
		}
	}
}
