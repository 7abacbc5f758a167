/*
 * Click listener that finishes QRCodeActivity whenever its view is clicked, closing the QR code
 * screen.
 */
package cn.evledex.mmassistantphone.ui;

import android.view.View;

class QrCodeCloseListener implements View.OnClickListener {
    final QRCodeActivity activity;
    QrCodeCloseListener(QRCodeActivity activity) {
        this.activity = activity;
    }
    public void onClick(View v) {
        activity.finish();
    }
}
