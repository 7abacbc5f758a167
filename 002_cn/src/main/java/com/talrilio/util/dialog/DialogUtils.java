package com.talrilio.util.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The app's standard dialogs; each is shown before it is returned.
 */
public class DialogUtils {

	public static AlertDialog showDialog(Context context, int titleId, int messageId,
			DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
		return showConfirmDialog(context, context.getString(titleId), context.getString(messageId),
				okListener, cancelListener);
	}

	/**
	 * Title, message, an OK and a cancel button.
	 */
	public static AlertDialog showConfirmDialog(Context context, String title, String message,
			DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
		return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton("确定", okListener).setNegativeButton("取消", cancelListener).show();
	}

	/**
	 * A message with one OK button; it can't be dismissed otherwise.
	 */
	public static AlertDialog showConfirm(Context context, String message,
			DialogInterface.OnClickListener okListener) {
		return showAlertDialog(context, "提示", message, okListener);
	}

	/**
	 * Title, message and one OK button; it can't be dismissed otherwise.
	 */
	public static AlertDialog showAlertDialog(Context context, String title, String message,
			DialogInterface.OnClickListener okListener) {
		return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setCancelable(false).setPositiveButton("确定", okListener).show();
	}

	public static ProgressDialog showProgressDialog(Context context, String title, String message,
			boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		return ProgressDialog.show(context, title, message, true, cancelable, cancelListener);
	}

	/**
	 * Asks before leaving: the activity finishes only when the user confirms.
	 */
	public static void confirmExit(final Activity activity) {
		showConfirmDialog(activity, "提示", "确定要退出吗？", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				activity.finish();
			}
		}, null);
	}

	public static void handleBackPressed(Activity activity) {
		confirmExit(activity);
	}
}
