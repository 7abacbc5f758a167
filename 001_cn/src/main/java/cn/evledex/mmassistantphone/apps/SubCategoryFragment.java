/*
 * Lists the second-level app types under one top-level category and opens an app list when one is
 * tapped. onCreate reads the category id from its arguments and queries matching types;
 * onCreateView builds and caches the list, showing a failure view with a reload button when there
 * are no types. Tapping a type stacks a CategoryAppFragment for it over the category container and
 * sets the tab fragment's title.
 */
package cn.evledex.mmassistantphone.apps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cn.evledex.mmassistantphone.R;
import cn.evledex.mmcommon.model.AppType;

import com.talrilio.util.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 二级目录，显示的是某一级的所有子目录项
 */
class SubCategoryFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	final CategoryTabFragment tabFragment;
	private View rootView;
	/** 若加载失败显示的view */
	private View failedView;
	private Button reloadButton;

	private String categoryId;

	
	/**
	 * Set in onCreate(). If the query fails, the list is empty rather than null, which shows failedView.
	 */
	private List<AppType> subTypes;

	private ListView listView;

    SubCategoryFragment(CategoryTabFragment tabFragment) {
        super();
        this.tabFragment = tabFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        Logger.log(CategoryTabFragment.TAG, "SubCategoryFragment onCreateView", true);
		// If we already have a cached view, use it. This optimization also
		// helps us maintain view state (like the selected item).
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.category_sub_list, null);
			listView = (ListView) rootView.findViewById(R.id.list);

            Log.i(CategoryTabFragment.TAG, "subCategoryList=" + subTypes);
			if (subTypes != null)
				listView.setAdapter(new AppTypeAdapter(tabFragment, subTypes));
			listView.setOnItemClickListener(this);

			failedView = rootView.findViewById(R.id.failed_view);
			reloadButton = (Button) rootView
					.findViewById(R.id.load_failed_btn_reload);
			reloadButton.setOnClickListener(this);
			refreshEmptyState();
		} else {
			// A view can have only one parent, so the cached root is removed from its old one
			// first.
			ViewGroup parent = (ViewGroup) rootView.getParent();
			parent.removeView(rootView);
		}

		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// The key must match the one CategoryPagerAdapter writes into the arguments.
		categoryId = bundle.getString("categoryID");
		try {
			subTypes = tabFragment.typeStore.query("at_one_level", categoryId);
		} catch (Exception e) {
			subTypes = new ArrayList<AppType>();
		}
	}

	private void loadTypes() {
		// 加载列表
		
		try {
			// The reload button lands here; on failure subTypes and the adapter keep their old
			// values, and finally still updates which view is shown.
			subTypes = tabFragment.typeStore.query("at_one_level", categoryId);
			listView.setAdapter(new AppTypeAdapter(tabFragment, subTypes));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			refreshEmptyState();
		}
	}

	private void refreshEmptyState() {
		// An empty list hides the list and shows the failure view with its reload button.
		boolean hasData = subTypes.size() > 0;
		failedView.setVisibility(hasData ? View.GONE : View.VISIBLE);
		listView.setVisibility(hasData ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		loadTypes();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		AppType item = subTypes.get(position);
		// The stored title is what CategoryTabFragment shows again on resume, until backToPrevious
		// restores the category title.
		tabFragment.title = item.getTypeName();

		// App列表
		tabFragment.appFragment = new CategoryAppFragment();
		Bundle arg = new Bundle();
		arg.putSerializable("arg_app_type", item);
		tabFragment.appFragment.setArguments(arg);
		// transaction
		FragmentTransaction transaction = tabFragment.getFragmentManager().beginTransaction();
		// The app fragment is added rather than replacing, so the sub-category pager stays
		// underneath and popping this back stack entry returns to it.
		transaction.add(R.id.category_container, tabFragment.appFragment);
		transaction.addToBackStack((String) null);
		transaction.commit();
		tabFragment.addSubPage();

	}
}
