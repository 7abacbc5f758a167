package cn.evledex.mmassistantphone.apps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

class CategoryPagerAdapter extends android.support.v4.app.u {

	final CategoryTabFragment tabFragment;

    public CategoryPagerAdapter(CategoryTabFragment tabFragment, FragmentManager fm) {
        super(fm);
        this.tabFragment = tabFragment;
    }

    /**
     * -2 matches PagerAdapter.POSITION_NONE.
     */
    @Override
	public int a(Object object) {
		// 始终重建页面
		return -2;
	}

	@Override
	public Fragment a(int position) {
		SubCategoryFragment instance = new SubCategoryFragment(tabFragment);
		Bundle bundle = new Bundle();
		// The position wraps modulo the number of names, so ids and names must have equal length.
		// Page 0 gets id "1".
		bundle.putString("categoryID", CategoryTabFragment.categoryIds[position
				% CategoryTabFragment.categoryNames.length]);
		// SubCategoryFragment reads categoryID from this bundle in d().
		instance.b(bundle);
		return instance;
	}

	@Override
	public int b() {
		return CategoryTabFragment.categoryNames.length;
	}

	@Override
	public CharSequence c(int position) {
		return CategoryTabFragment.categoryNames[position
				% CategoryTabFragment.categoryNames.length].toUpperCase();
	}

}
