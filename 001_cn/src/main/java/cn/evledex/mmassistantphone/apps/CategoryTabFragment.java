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
	 * Passes D on to the app list, but only when one has been opened from a sub-category.
	 */
	@Override
	public void D() {
		if (appFragment != null) {
			appFragment.D();
		}
	}

	@Override
	public void E() {
		super.E();
		// E is forwarded only when appFragment exists and its i() returns true.
		if (appFragment != null && appFragment.i()) {
			Log.i(TAG, "app fragment reloaddata");
			appFragment.E();
		}
	}

	@Override
	public void J() {
		super.J();
		e().c();
		// The title is stored as well as shown, so that m() restores this same title later.
		MainTabHostActivity.setTitle(a(R.string.type));
		title = a(R.string.type);
	}

	@Override
	public View a(LayoutInflater inflater, ViewGroup container,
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

		// A fresh view needs a fresh pager. Clearing pagerFragment makes a(View, Bundle) create
		// and attach a new one.
		pagerFragment = null;
		// This uses the themed inflater built in d(), not the parameter.
		rootView = this.inflater.inflate(R.layout.category_fragment_container, null);

		return rootView;
	}

    @Override
    public void a(View view, Bundle savedInstanceState) {
        Logger.log(TAG, "CategoryTabFragment: onViewCreated", true);
        super.a(view, savedInstanceState);
        if (pagerFragment == null) {
            pagerFragment = new CategoryFragment2(this);

            FragmentTransaction transaction = e().a();
            transaction.b(R.id.category_container, pagerFragment);
            // Add this transaction to the back stack
            transaction.a("category");
            transaction.a();
        } else {
            Logger.log(TAG,
                    (new StringBuilder()).append("onViewCreated ").append(pagerFragment.k())
                            .toString(), true);
            // On a reused view, only focus is restored. k() may return null.
            if (pagerFragment.k() != null) {
                pagerFragment.k().requestFocusFromTouch();
            }
        }

    }

	@Override
	public void d(Bundle savedInstanceState) {
		super.d(savedInstanceState);
		FragmentActivity activity = c();
		typeStore = new AppTypeDao(activity);
		appStore = new AppDataManager(activity);
		this.inflater = LayoutInflater.from(activity);
		// Clones the inflater under the page indicator theme. CategoryFragment2 and AppTypeAdapter
		// inflate through this copy.
		ContextThemeWrapper mContext = new ContextThemeWrapper(c(), R.style.Theme_PageIndicatorDefaults);
		this.inflater = this.inflater.cloneInContext(mContext);
		// Default title, used until J() or a sub-category click replaces it. m() shows whatever is
		// stored here.
		title = a(R.string.tab_category);
	}

	@Override
	public void m() {
		super.m();
		MainTabHostActivity.setTitle(title);
	}
}
