/*
 * Hosts the two top-level category tabs in a ViewPager with a tab indicator. On first view
 * creation it makes sure app types exist locally: when the type store is empty it starts
 * LoadAppTypesTask, which refreshes them and then calls setupPager back on the UI thread;
 * otherwise setupPager runs at once. The root view is built once and reused when the view is
 * created again.
 */
package cn.evledex.mmassistantphone.apps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.evledex.mmassistantphone.R;

import com.talrilio.util.log.Logger;
import com.viewpagerindicator.TabPageIndicator;

/**
 * <p>文件描述：二级目录的根容器</p>
 */
class CategoryFragment2 extends Fragment {

	final CategoryTabFragment tabFragment;

    private View rootView;

	/** page indicator */
	private TabPageIndicator tabIndicator;
	/** Pager widget */
	private ViewPager viewPager;
	/** Pager adapter */
	private CategoryPagerAdapter pagerAdapter;

	/**
	 * Stays false until setupPager first binds the indicator. Later calls use
	 * tabIndicator.notifyDataSetChanged() instead of rebinding.
	 */
	private boolean loaded;

    CategoryFragment2(CategoryTabFragment tabFragment) {
        this.tabFragment = tabFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        Logger.log(CategoryTabFragment.TAG, "CategoryFragment onCreateView");
		// 如果没有的话新建一个，然后加载所有
		if(rootView == null) {
			rootView = tabFragment.inflater.inflate(R.layout.category_fragment, null);
			viewPager = (ViewPager) rootView.findViewById(R.id.pager);
			tabIndicator = (TabPageIndicator) rootView.findViewById(R.id.indicator);
			
			pagerAdapter = new CategoryPagerAdapter(tabFragment, getChildFragmentManager());
	        viewPager.setAdapter(pagerAdapter);
	        tabIndicator.setViewPager(viewPager);
			loadData();
		} else {
			// The cached root may still be attached to its previous parent, and a view can have
			// only one parent, so it is detached before being returned again.
			ViewGroup parent = (ViewGroup) rootView.getParent();
			parent.removeView(rootView);
		}
		
		return rootView;

	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.log(CategoryTabFragment.TAG,
                (new StringBuilder()).append("onViewCreated ").append(view).toString());
        view.requestFocusFromTouch();
	}
	
	/**
	 * 从本地加载数据
	 */
	private void loadData() {
		try {
            // An empty local type table means nothing has been fetched yet; any exception from the
            // query is only printed, leaving the pager with the adapter set in onCreateView.
            boolean needLoad = tabFragment.typeStore.query().size() == 0;
			if (needLoad) {
				// load data
				LoadAppTypesTask loadAppTypesTask = new LoadAppTypesTask(this);
				// 多线程处理显示loading
				loadAppTypesTask.execute();
			} else {
				setupPager();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 加载完成，设置pager
	 */
	final void setupPager() {
		// A new adapter is set on each call, so every page is created anew and its
		// SubCategoryFragment queries the types again.
		pagerAdapter = new CategoryPagerAdapter(tabFragment, getChildFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		if (!loaded) {
			tabIndicator.setViewPager(viewPager);
			loaded = true;
		} else {
			tabIndicator.notifyDataSetChanged();
		}
	}
}
