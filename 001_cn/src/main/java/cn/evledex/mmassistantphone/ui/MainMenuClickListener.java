/*
 * Handles clicks on the buttons of MainTabHostActivity's menu popup. Each click first dismisses
 * the popup and then branches on the view id. The branches open AboutActivity, reload the current
 * tab's fragment, start an update check through UpdateHelper, show a placeholder toast, or ask for
 * exit confirmation, which ExitConfirmListener completes.
 */
package cn.evledex.mmassistantphone.ui;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import cn.evledex.mmassistantphone.R;
import cn.evledex.mmassistantphone.apps.BaseAppFragment;
import cn.evledex.mmassistantphone.qrcode.UpdateHelper;
import com.talrilio.util.dialog.DialogUtils;

class MainMenuClickListener implements android.view.View.OnClickListener {

    final MainTabHostActivity activity;

    MainMenuClickListener(MainTabHostActivity maintabhostactivity) {
        super();
        activity = maintabhostactivity;
    }

    @Override
    public void onClick(View view) {
        activity.menuPopup.dismiss();
        switch (view.getId()) {
            case R.id.btn_about: {
                Intent intent = new Intent(activity, AboutActivity.class);
                activity.startActivity(intent);
                break;
            }
            case R.id.btn_reflesh: {
                // Reload is refused with a long toast while installRecordManager counts any entry;
                // it goes ahead only when the count is 0.
                if (MainTabHostActivity.installRecordManager.getCount() > 0) {
                    Toast.makeText(activity.context, "\u6709\u4E0B\u8F7D\u4EFB\u52A1,\u4E0D\u80FD\u5237\u65B0", Toast.LENGTH_LONG).show();
                    break;
                }
                // The fragment is looked up by the current tab tag, so each tab's fragment must be
                // registered under that same tag and must be a BaseAppFragment for the cast and
                // the reloadData call to work.
                String currentTabTag = activity.tabHost.getCurrentTabTag();
                ((BaseAppFragment) activity.getSupportFragmentManager().findFragmentByTag(currentTabTag)).reloadData();
                break;
            }
            case R.id.btn_check_new_version:
                UpdateHelper.getInstance().checkUpdate(activity);
                break;
            case R.id.btn_help:
                Toast.makeText(activity, "\u529F\u80FD\u5EFA\u8BBE\u4E2D..", Toast.LENGTH_SHORT).show();
                break;
            case R.id.btn_feedback:
                Toast.makeText(activity, "\u529F\u80FD\u5EFA\u8BBE\u4E2D..", Toast.LENGTH_SHORT).show();
                break;
            case R.id.btn_exit:
                // No negative-button listener is given; only the confirm path, through
                // ExitConfirmListener, finishes the activity.
                DialogUtils.showConfirmDialog(activity, activity.getString(R.string.prompt),
                        activity.getString(R.string.sure_to_exit), new ExitConfirmListener(this), null);
                break;
            default:
                break;
        }
    }
}
