/*
 * Supplies the three pages of DownloadManagerFragment, with count and titles taken from its
 * tabTitles array.
 */
package cn.evledex.mmassistantphone.apps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * 为DownloadManagerFragment提供了三个PagerFragment
 * <ul>
 * <li>下载列表</li>
 * <li>已下载列表</li>
 * <li>待更新列表</li>
 * </ul>
 */
class DownloadTabAdapter extends FragmentPagerAdapter {
    final DownloadManagerFragment downloadManagerFragment;

    public DownloadTabAdapter(DownloadManagerFragment downloadManagerFragment, FragmentManager fm) {
        super(fm);
        this.downloadManagerFragment = downloadManagerFragment;
    }

    @Override
    public int getItemPosition(Object object) {
        // 每次刷新都重建页面
        return -2;
    }

    @Override
    public Fragment getItem(int position) {
        BaseAppFragment f = null;
        // Position 2 is the update list with "type" 1, position 1 the completed list, and 0 or any
        // other position the download list.
        switch (position) {
            case 2:
                Bundle args = new Bundle();
                args.putInt("type", 1);
                f = UpdateListFragment.newInstance(args);
                break;
            case 1:
                f = CompleteFragment.newInstance(null);
                break;
            default:
                f = DownloadListFragment2.newInstance(null);
                break;
        }
        return f;
    }

    @Override
    public int getCount() {
        return DownloadManagerFragment.tabTitles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The modulo keeps the index in range: position 4 with three titles gives index 1, the
        // second title.
        return DownloadManagerFragment.tabTitles[position % DownloadManagerFragment.tabTitles.length];
    }

}
