/*
 * Asks for confirmation before deleting the adapter's selected download records and shows their
 * count in the title, e.g. 3 selected gives a title asking to delete 3 records. With nothing
 * selected, it only shows a toast. The OK and Cancel buttons hand off to ConfirmDeleteListener and
 * CancelDeleteListener.
 */
package cn.evledex.mmassistantphone.apps;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import cn.evledex.mmassistantphone.R;

class DeleteAllListener implements View.OnClickListener {
	final CompleteFragment fragment;

	DeleteAllListener(CompleteFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(View v) {
		if (fragment.adapter.getSelectedCount() > 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					fragment.activity);
			builder.setTitle("是否删除" + fragment.adapter.getSelectedCount()
					+ "条下载记录");
			builder.setPositiveButton(R.string.ok, new ConfirmDeleteListener(this));
			builder.setNegativeButton(R.string.cancel, new CancelDeleteListener(this));
			android.app.AlertDialog alert = builder.create();
			alert.show();
		} else {
			Toast.makeText(fragment.getActivity(), "没有记录可以删除！", Toast.LENGTH_SHORT)
					.show();
		}

	}
}
