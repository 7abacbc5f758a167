package cn.evledex.mmassistantphone.apps;

import android.os.AsyncTask;

import cn.evledex.mmassistantphone.MMAssistantApplication;
import cn.evledex.mmassistantphone.R;

import com.talrilio.util.dialog.DialogUtils;

/**
 * Loads app types in the background for CategoryFragment2 while a progress dialog is shown.
 * onPreExecute opens the dialog on the tab fragment unless one is already showing, doInBackground
 * asks appStore to refresh the types unless the app is in offline use, and onPostExecute sets up
 * the pager and closes the dialog.
 */
class LoadAppTypesTask extends AsyncTask<Void, Void, Void> {

	final CategoryFragment2 categoryFragment;

    LoadAppTypesTask(CategoryFragment2 categoryFragment) {
        super();
        this.categoryFragment = categoryFragment;
	}

    @Override
    protected Void doInBackground(Void... params) {
        try {
            boolean isOffline = ((MMAssistantApplication) categoryFragment.getActivity().getApplicationContext())
                    .isOfflineUse();
            if (!isOffline) {
                categoryFragment.tabFragment.appStore.refreshAppTypes();
            }
        } catch (Exception e) {
            // Failures are only printed, so onPostExecute still runs and sets up the pager with
            // whatever the store holds.
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        categoryFragment.setupPager();
        if ((categoryFragment.tabFragment.progressDialog != null) && categoryFragment.tabFragment.progressDialog.isShowing()) {
            categoryFragment.tabFragment.progressDialog.dismiss();
			// Clearing the field lets the next task's onPreExecute open a new dialog.
			categoryFragment.tabFragment.progressDialog = null;
		}
	}

	@Override
	protected void onPreExecute() {
		if ((categoryFragment.tabFragment.progressDialog == null) || !categoryFragment.tabFragment.progressDialog.isShowing()) {
			categoryFragment.tabFragment.progressDialog = DialogUtils.showProgressDialog(categoryFragment.getActivity(), "",
					categoryFragment.getString(R.string.loading_app_type), false, null);
		}

	}

}
