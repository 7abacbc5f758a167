/*
 * Feeds a list of AppType entries into a ListView, one category_sub_list_item row per entry
 * showing the type name. Rows are inflated with the owning tab fragment's themed inflater and
 * recycled through a ViewHolder2 kept as the row's tag.
 */
package cn.evledex.mmassistantphone.apps;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.evledex.mmassistantphone.R;
import cn.evledex.mmcommon.model.AppType;

import java.util.List;

class AppTypeAdapter extends BaseAdapter {

	final CategoryTabFragment tabFragment;
	private List<AppType> appTypes;

    public AppTypeAdapter(CategoryTabFragment tabFragment, List<AppType> appTypes) {
        super();
        this.tabFragment = tabFragment;
        this.appTypes = appTypes;
	}

    @Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		return appTypes == null ? 0 : appTypes.size();
	}

	@Override
	public Object getItem(int position) {
		return appTypes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder2 holder;
		// Only fresh rows are inflated and looked up; recycled rows reuse the views cached in
		// their tag.
		if (convertView == null) {
			holder = new ViewHolder2(this);
			convertView = tabFragment.inflater.inflate(
					R.layout.category_sub_list_item, null);
			holder.titleView = (TextView) convertView.findViewById(R.id.title);
			holder.summaryView = (TextView) convertView
					.findViewById(R.id.summary);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder2) convertView.getTag();
		}

		AppType appType = appTypes.get(position);

		holder.titleView.setText(appType.getTypeName());

		return convertView;
	}

}
