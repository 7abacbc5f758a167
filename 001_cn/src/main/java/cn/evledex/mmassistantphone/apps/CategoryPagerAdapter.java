/*
 * Supplies one SubCategoryFragment per entry in CategoryTabFragment.categoryNames, passing the
 * matching categoryIds entry as its argument and using the upper-cased name as the tab title.
 */
package cn.evledex.mmassistantphone.apps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

class CategoryPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

	final CategoryTabFragment tabFragment;

    public CategoryPagerAdapter(CategoryTabFragment tabFragment, FragmentManager fm) {
        super(fm);
        this.tabFragment = tabFragment;
    }

    /**
     * Returning -2, PagerAdapter.POSITION_NONE, makes the pager drop every page when the data set
     * changes, so setupPager's refresh rebuilds them all.
     */
    @Override
	public int getItemPosition(Object object) {
		// 始终重建页面
		return -2;
	}

	@Override
	public Fragment getItem(int position) {
		SubCategoryFragment instance = new SubCategoryFragment(tabFragment);
		Bundle bundle = new Bundle();
		// The modulo keeps the index in range; with two names, position 1 maps to id "2".
		bundle.putString("categoryID", CategoryTabFragment.categoryIds[position
				% CategoryTabFragment.categoryNames.length]);
		// SubCategoryFragment reads categoryID from this bundle in onCreate().
		instance.setArguments(bundle);
		return instance;
	}

	@Override
	public int getCount() {
		return CategoryTabFragment.categoryNames.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return CategoryTabFragment.categoryNames[position
				% CategoryTabFragment.categoryNames.length].toUpperCase();
	}

}
