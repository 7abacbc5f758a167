/*
 * Handles message 1 on the handler's thread. It appends a page of apps to the
 * CategoryAppFragment's list, ends the pull-to-refresh and closes the progress dialog. Messages
 * that arrive while the fragment is not active are dropped.
 */
package cn.evledex.mmassistantphone.apps;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ListView;

import java.util.List;

class CategoryHandler extends Handler {

    final CategoryAppFragment parent;
    CategoryHandler(CategoryAppFragment categoryappfragment){
        parent = categoryappfragment;
    }
    
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
            Log.i("CategoryAppFragment", "cat " + parent.isActive());
            if(parent.isActive()){
                List apps = (List) msg.obj;
                // The count taken before the append is the index of the first new row. For
                // example, 20 rows plus 10 new ones gives 20, which is handed to
                // ListSelectRunnable to run after layout.
                int len = parent.appAdapter.getCount();
                parent.appAdapter.getAppList().addAll(apps);
                parent.appAdapter.notifyDataSetChanged();
                ListView listView = parent.listView.getRefreshableView();
                listView.post(new ListSelectRunnable(this, listView, len));
                parent.listView.onRefreshComplete();
                if (parent.progressDialog != null && parent.progressDialog.isShowing()) {
                    
                    parent.progressDialog.dismiss();
                    // Clearing the field means a dismissed dialog no longer passes the null check
                    // above.
                    parent.progressDialog = null;
                }
            }
            break;
        default:
            break;
        }
    }

}
