package cn.evledex.mmassistantphone.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import cn.evledex.mmassistantphone.R;

/**
 * Asks before a download over mobile data. OK calls the callback, both buttons close the dialog.
 */
public class DownloadDialog extends Dialog implements View.OnClickListener {

	private DialogCallback callback;

	public DownloadDialog(Activity activity, int theme) {
		super(activity, theme);
		setContentView(R.layout.download_dialog);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	public void setCallback(DialogCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (v.getId() == R.id.btn_ok && callback != null) {
			callback.onConfirm();
		}
	}
}
