package cn.evledex.mmassistantphone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.evledex.mmcommon.model.AreaInfo;

import java.util.ArrayList;

/**
 * Lists areas (provinces or cities) by name; getItem gives the AreaInfo.
 */
public class AreaAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<AreaInfo> areas;

	public AreaAdapter(Context context, ArrayList<AreaInfo> areas) {
		this.context = context;
		this.areas = areas;
	}

	@Override
	public int getCount() {
		return areas.size();
	}

	@Override
	public Object getItem(int position) {
		return areas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
		}
		((TextView) convertView).setText(areas.get(position).getName());
		return convertView;
	}
}
