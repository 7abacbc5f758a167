/*
 * Runs LoginActivity's database restore in the background behind a loading dialog and reports the
 * outcome as an integer code.
 */
package cn.evledex.mmassistantphone.ui;

import android.app.Dialog;
import android.os.AsyncTask;
import android.widget.Toast;

import cn.evledex.mmassistantphone.R;
import cn.evledex.mmassistantphone.qrcode.LoadingDialogs;

class LoginInitTask extends AsyncTask<Void, Void, Integer> {
    final LoginActivity activity;
    Dialog dialog;

    public LoginInitTask(LoginActivity activity) {
        this.activity = activity;
        String message = activity.getResources().getString(R.string.login_init);
        dialog = LoadingDialogs.createLoadingDialog(activity.context, message);
    }

    /**
     * Called from doInBackground, so restoreDatabase runs off the UI thread; this method always
     * returns 261.
     */
    protected Integer initialize(Void... voids) {
        activity.restoreDatabase();
        return 261;
    }

    protected void onInitResult(Integer i) {
        super.onPostExecute(i);
        dialog.cancel();
        // Only code 260 produces a long toast advising a restart; any other code just closes the
        // dialog.
        switch (i) {
            case 260:
                Toast.makeText(activity.context, "拷贝出错,建议退出重新进入程序", Toast.LENGTH_LONG).show();
                break;
        }
    }

    protected Integer doInBackground(Void... args) {
        return initialize(args);
    }

    /**
     * A cancelled task also closes the loading dialog, because onPostExecute is skipped.
     */
    protected void onCancelled() {
        super.onCancelled();
        dialog.cancel();
    }

    protected void onPostExecute(Integer result) {
        onInitResult(result);
    }

    protected void onPreExecute() {
        super.onPreExecute();
        dialog.show();
    }
}
