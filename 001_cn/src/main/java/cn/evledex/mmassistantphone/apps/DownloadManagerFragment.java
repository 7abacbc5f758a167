/*
 * Hosts the three download tabs in a ViewPager with a TabPageIndicator above it. onCreate()
 * prepares an inflater themed for the indicator, and onCreateView() uses it to inflate the layout
 * only once; later calls detach the kept root view from its old parent and return it again.
 * setupPager() installs a fresh DownloadTabAdapter each time it runs, and activity results are
 * passed on to whichever tab fragment is showing.
 */
package cn.evledex.mmassistantphone.apps;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.evledex.mmassistantphone.R;
import com.talrilio.util.log.Logger;
import com.viewpagerindicator.TabPageIndicator;

public class DownloadManagerFragment extends BaseAppFragment {

    private static final String tag = DownloadManagerFragment.class.getSimpleName();

    /**
     * 用于初始化ViewPager
     */
    static final String[] tabTitles = new String[] { "下载", "已下载", "更新" };
    /**
     * 在此ViewPager符合TabPageIndicator以支持页面切换事件监听
     */
    private TabPageIndicator tabIndicator;
    /**
     * 用于显示多个tab中的，下载列表、已下载列表、待更新列表Fragment
     */
    private ViewPager viewPager;
    private DownloadTabAdapter pagerAdapter;

    private View rootView;
    private LayoutInflater themedInflater;
    /**
     * Becomes true after the first binding, so later adapter swaps only refresh the indicator's
     * tabs and do not bind the pager again.
     */
    private boolean pagerBound;

    /**
     * 绑定ViewPager到tabIndicator(TabPageIndicator)
     */
    private void setupPager() {
        // Child fragment manager, so the tab fragments belong to this fragment and not to the
        // activity.
        pagerAdapter = new DownloadTabAdapter(this, getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        if (!pagerBound) {
            tabIndicator.setViewPager(viewPager);
            pagerBound = true;
        } else {
            tabIndicator.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         Logger.log(tag, "onCreateView", true);
        // The root view is kept across view re-creations; it must be removed from its previous
        // parent before being returned, or adding it to the new container fails.
        if (rootView != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        } else {
            // themedInflater must already be set; it is created in onCreate().
            rootView = themedInflater.inflate(R.layout.download_manager_fragment, null);
            viewPager = (ViewPager) rootView.findViewById(R.id.download_manager_pager);
            tabIndicator = (TabPageIndicator) rootView.findViewById(R.id.download_manager_indicator);
            setupPager();
        }
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 转发给当前页的Fragment
        Fragment currentFragment = getChildFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + viewPager.getCurrentItem());
        currentFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void refreshItems() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.log(tag, "onCreate", true);
        super.onCreate(savedInstanceState);

        // The inflater is cloned with the indicator theme, so the views it inflates get that
        // theme's tab styles.
        themedInflater = LayoutInflater.from(getActivity());
        ContextThemeWrapper context = new ContextThemeWrapper(getActivity(), R.style.Theme_PageIndicatorDefaults);
        themedInflater = themedInflater.cloneInContext(context);
    }
}
