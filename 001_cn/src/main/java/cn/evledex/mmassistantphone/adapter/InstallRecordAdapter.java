package cn.evledex.mmassistantphone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.evledex.mmassistantphone.R;
import cn.evledex.mmcommon.model.InstallRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 安装记录列表Adapter
 */
public class InstallRecordAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<InstallRecord> records = new ArrayList<InstallRecord>();

	public InstallRecordAdapter(Context context, List<InstallRecord> records) {
		inflater = LayoutInflater.from(context);
		setData(records);
	}

	public void setData(List<InstallRecord> records) {
		// A null list (a failed query) keeps the current data.
		if (records != null) {
			this.records = records;
		}
		notifyDataSetChanged();
	}

	public List<InstallRecord> getRecords() {
		return records;
	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.install_record_list_item, parent, false);
		}
		InstallRecord record = records.get(position);
		((TextView) convertView.findViewById(R.id.tv_record_app_name)).setText(record.getColumn_app_name());
		((TextView) convertView.findViewById(R.id.tv_record_time)).setText(record.getColumn_inst_time());
		((TextView) convertView.findViewById(R.id.tv_record_phone)).setText(
				record.getColumn_phone_brand() + " " + record.getColumn_phone_model());
		((TextView) convertView.findViewById(R.id.tv_record_upload)).setText(
				"1".equals(record.getColumn_upload()) ? R.string.record_uploaded : R.string.record_not_uploaded);
		return convertView;
	}
}
