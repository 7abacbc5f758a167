/*
 * Factory methods for the app's loading dialogs, each built from a custom layout and style and
 * made non-cancelable.
 */
package cn.evledex.mmassistantphone.qrcode;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.evledex.mmassistantphone.R;

public class LoadingDialogs {

	/**
	 * Returns the dialog unshown with msg in its text view; the caller must call show.
	 */
	public static Dialog createLoadingDialog(Context context, String msg) {

		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.rotate_loading_msg_bg, null);
		TextView tipTextView = (TextView) v.findViewById(R.id.tv_msg);
		ProgressBar pb = (ProgressBar) v.findViewById(R.id.progressbar);
		tipTextView.setText(msg);

		Dialog loadingDialog = new Dialog(context, R.style.rotate_loading_dialog);
		loadingDialog.setCancelable(false);
		loadingDialog.setContentView(v);
		return loadingDialog;
	}
	
	/**
	 * Shows the dialog before setting its content, so the custom layout replaces what
	 * ProgressDialog installs when first shown. Callers get an already visible spinner;
	 * CheckVersionTask relies on this and only closes it.
	 */
	@SuppressLint("InflateParams")
	public static  ProgressDialog createProgressDialog(Context context){
		ProgressDialog progressDialog = new ProgressDialog(context,R.style.TranslucentDialog);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();
		progressDialog.setContentView(R.layout.blue_ink_progress);
		return progressDialog;
	}
	
	/**
	 * Spinner-only variant with no message, returned unshown.
	 */
	public static Dialog createSimpleLoadingDialog(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.rotate_loading, null);
		Dialog rotateLoadingDialog = new Dialog(context, R.style.rotate_loading_dialog);
		rotateLoadingDialog.setCancelable(false);
		rotateLoadingDialog.setContentView(v);
		return rotateLoadingDialog;
	}
}
