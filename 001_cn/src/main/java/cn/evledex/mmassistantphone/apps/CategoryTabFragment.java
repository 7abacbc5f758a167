package cn.evledex.mmassistantphone.apps;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.evledex.mmassistantphone.R;
import cn.evledex.mmassistantphone.ui.MainTabHostActivity;
import cn.evledex.mmcommon.dao2.AppTypeDao;
import cn.evledex.mmcommon.download.AppDataManager;

import com.talrilio.util.log.Logger;

/**
 * 应用分类
 */
@SuppressLint("ValidFragment")
public class CategoryTabFragment extends BaseAppFragment {
	static final String TAG = "CategoryTabFragment";
	
	/**
	 * There are two top-level categories. categoryIds must stay index-aligned with categoryNames,
	 * because the pager adapter looks up ids by position within the names.
	 */
	static final String[] categoryNames = "应用#游戏".split("#");
	static final String[] categoryIds = "1#2".split("#");

	private View rootView;

	LayoutInflater inflater;

	AppTypeDao typeStore;

	AppDataManager appStore;

	CategoryAppFragment appFragment;

    private CategoryFragment2 pagerFragment;
	ProgressDialog progressDialog;
	
	String title;

	/**
	 * Passes refreshItems on to the app list, but only when one has been opened from a sub-category.
	 */
	@Override
	public void refreshItems() {
		if (appFragment != null) {
			appFragment.refreshItems();
		}
	}

	@Override
	public void reloadData() {
		super.reloadData();
		// reloadData is forwarded only when appFragment exists and is added.
		if (appFragment != null && appFragment.isAdded()) {
			Log.i(TAG, "app fragment reloaddata");
			appFragment.reloadData();
		}
	}

	@Override
	public void backToPrevious() {
		super.backToPrevious();
		getFragmentManager().popBackStack();
		// The title is stored as well as shown, so that onResume() restores this same title later.
		MainTabHostActivity.setTitle(getString(R.string.type));
		title = getString(R.string.type);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.log(TAG, "CategoryTabFragment: onCreateView", true);

		// A view kept from an earlier call is reused. It must first be detached from its old
		// parent, because a view can have only one parent.
		if (rootView != null
				&& rootView.findViewById(R.id.category_container) != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			parent.removeView(rootView);
			return rootView;
		}

		// A fresh view needs a fresh pager. Clearing pagerFragment makes onViewCreated create
		// and attach a new one.
		pagerFragment = null;
		// This uses the themed inflater built in onCreate(), not the parameter.
		rootView = this.inflater.inflate(R.layout.category_fragment_container, null);

		return rootView;
	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Logger.log(TAG, "CategoryTabFragment: onViewCreated", true);
        super.onViewCreated(view, savedInstanceState);
        if (pagerFragment == null) {
            pagerFragment = new CategoryFragment2(this);

            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.category_container, pagerFragment);
            // Add this transaction to the back stack
            transaction.addToBackStack("category");
            transaction.commit();
        } else {
            Logger.log(TAG,
                    (new StringBuilder()).append("onViewCreated ").append(pagerFragment.getView())
                            .toString(), true);
            // On a reused view, only focus is restored. getView() may return null.
            if (pagerFragment.getView() != null) {
                pagerFragment.getView().requestFocusFromTouch();
            }
        }

    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FragmentActivity activity = getActivity();
		typeStore = new AppTypeDao(activity);
		appStore = new AppDataManager(activity);
		this.inflater = LayoutInflater.from(activity);
		// Clones the inflater under the page indicator theme. CategoryFragment2 and AppTypeAdapter
		// inflate through this copy.
		ContextThemeWrapper mContext = new ContextThemeWrapper(getActivity(), R.style.Theme_PageIndicatorDefaults);
		this.inflater = this.inflater.cloneInContext(mContext);
		// Default title, used until backToPrevious() or a sub-category click replaces it.
		// onResume() shows whatever is stored here.
		title = getString(R.string.tab_category);
	}

	@Override
	public void onResume() {
		super.onResume();
		MainTabHostActivity.setTitle(title);
	}
}
