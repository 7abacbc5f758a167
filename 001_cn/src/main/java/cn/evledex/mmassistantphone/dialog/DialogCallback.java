package cn.evledex.mmassistantphone.dialog;

/**
 * DownloadDialog calls this when the user confirms the download.
 */
public interface DialogCallback {

	void onConfirm();
}
