package cn.evledex.mmassistantphone.apps;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import cn.evledex.mmassistantphone.MMAssistantApplication;
import cn.evledex.mmassistantphone.ui.MainTabHostActivity;

/**
 * A page shown as a tab of MainTabHostActivity. The host calls refreshItems() after every change
 * of the device connection, reloadData() from the menu's refresh, and getSubPageCount() and
 * backToPrevious() for its back button.
 */
public class BaseAppFragment extends Fragment {

	/** The host activity, set when the fragment is attached (before onCreate). */
	protected FragmentActivity activity;

	protected MMAssistantApplication application;

	private int subPageCount = 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = (FragmentActivity) activity;
		this.application = (MMAssistantApplication) activity.getApplication();
	}

	/** Redraws the items after the connection state (application.mConnectState) changed. */
	public void refreshItems() {
	}

	/** Loads the page's data again. */
	public void reloadData() {
	}

	/** Called once a sub page has been pushed. */
	public void addSubPage() {
		subPageCount++;
		updateHostButtons();
	}

	/** Leaves one sub page; subclasses pop their own back stack. */
	public void backToPrevious() {
		if (subPageCount > 0) {
			subPageCount--;
		}
		updateHostButtons();
	}

	public int getSubPageCount() {
		return subPageCount;
	}

	public void onHidden() {
	}

	public boolean isActive() {
		return isAdded() && !isDetached();
	}

	private void updateHostButtons() {
		if (getActivity() instanceof MainTabHostActivity) {
			((MainTabHostActivity) getActivity()).updateBottomButtons();
		}
	}
}
