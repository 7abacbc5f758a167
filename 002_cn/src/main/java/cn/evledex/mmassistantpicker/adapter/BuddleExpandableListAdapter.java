/*
 * Groups bundle app records by their bundleName and shows them in an ExpandableListView. Each
 * group row shows the name, the app count, an expand toggle and a download-all button, and each
 * group has a single child: a GridView of all that group's apps. update() rebuilds the ordered
 * name list and the name-to-apps map that every getter reads, so groups appear only after it runs.
 * The adapter holds its own list view so it can read and change expansion state itself.
 * Download-all sends one service intent per app through startDownload and clears each app's
 * downloadEnable flag.
 */
package cn.evledex.mmassistantpicker.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.evledex.mmassistantpicker.MMApplication;
import cn.evledex.mmassistantpicker.R;
import cn.evledex.mmcommon.model.AppInfo;
import cn.evledex.mmcommon.model.BundleAppInfo;

import cn.evledex.mmcommon.util.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BuddleExpandableListAdapter extends BaseExpandableListAdapter {
	
	protected static final String TAG = BuddleExpandableListAdapter.class.getSimpleName();
	
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Flat copy of the last list passed to update(); the two downloadEnable updaters walk this
	 * list instead of the grouped map.
	 */
	private List<BundleAppInfo> allDatas = new ArrayList<BundleAppInfo>();
	/**
	 * Group names in order of first appearance in update(); a group position indexes this list,
	 * and its name is the key into appsMap.
	 */
	private List<String> buddles = new ArrayList<String>();
	/**
	 * Maps each group name to its apps in input order; update() creates a list for every name it
	 * adds to buddles, so lookups by a listed name never return null.
	 */
	private HashMap<String, List<BundleAppInfo>> appsMap = new HashMap<String, List<BundleAppInfo>>();
	private ExpandableListView lvBuddle;

	public BuddleExpandableListAdapter(Context context,
			ExpandableListView lv) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.lvBuddle = lv;
	}
	
	@Override
	public Object getGroup(final int groupPosition) {
		return buddles.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return buddles.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
	
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.provice_city_group_item, null);
			holder.btnDlAll = (Button)convertView.findViewById(R.id.btn_dl_all);
			holder.tbSwitch = (ToggleButton)convertView.findViewById(R.id.tb_switch);
			holder.tvCount = (TextView)convertView.findViewById(R.id.tv_count);
			holder.tvTitle = (TextView)convertView.findViewById(R.id.tv_buddle);
			holder.line = convertView.findViewById(R.id.line);
			convertView.setTag(holder);
		}else{
			holder =(ViewHolder)convertView.getTag();
		}
		// Views are recycled across groups, so the divider and toggle are reset from the list's
		// real expansion state on every bind.
		boolean isGroupExpanded = lvBuddle.isGroupExpanded(groupPosition);
		holder.line.setVisibility(isGroupExpanded ? View.VISIBLE : View.GONE);
		holder.tbSwitch.setChecked(isGroupExpanded);
		// The position is captured in a final local so the click listeners below act on the group
		// this view was last bound to.
		final int groupPos = groupPosition;
		List<BundleAppInfo> groupApps = appsMap.get(buddles.get(groupPos));
		holder.tvTitle.setText(buddles.get(groupPos));
		holder.tvCount.setText(String.valueOf(groupApps.size()));
		View.OnClickListener toggleOnClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toggleGroup(groupPos);
			}
		};
		
		//下载该组的所有apps
		holder.btnDlAll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Two checks run before any download: general network availability first, then the
				// application's own isConnected flag, each with its own toast.
				if(!NetworkUtils.isNetworkAvailable(context)){
					Toast.makeText(context, "网络不可用", Toast.LENGTH_SHORT).show();
					return ;
				}
				MMApplication application = (MMApplication)context.getApplicationContext();
				boolean isConnected = application.isConnected();
				if(isConnected){
					String bundlesKey = buddles.get(groupPos);
					List<BundleAppInfo> bundleAppInfos = appsMap.get(bundlesKey);
					// One start request per app in the group; startDownload also clears each app's
					// downloadEnable before the list is redrawn.
					for (AppInfo app : bundleAppInfos) {
						startDownload(app);
					}
					BuddleExpandableListAdapter.this.notifyDataSetChanged();
				}else{
					Toast.makeText(context, "请连接热点再进行下载！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		//监听展开或收缩
		convertView.setOnClickListener(toggleOnClickListener);
		holder.tbSwitch.setOnClickListener(toggleOnClickListener);
		return convertView;
	}

	private void startDownload(AppInfo info) {
		Intent downloadIntent = new Intent("cn.evledex.base.download.service.IDownloadService").setPackage(context.getPackageName());
		downloadIntent.putExtra("type", 6);
		downloadIntent.putExtra("appinfo",info);
		// The flag is cleared on the caller's object before the service starts, so the rows show
		// the app as no longer downloadable.
		info.downloadEnable = false;
		context.startService(downloadIntent);
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// getChildrenCount is always 1, so childPosition is always 0 here and this returns the
		// group's first app, not the grid.
		return appsMap.get(buddles.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}
	
	//获得每一项GVItem的高度
	private float getChildItemHeight() {
		float itemPaddingTop = context.getResources().getDimension(R.dimen.pc_item_padding_top);
		float itemPaddingBottom = context.getResources().getDimension(R.dimen.pc_item_padding_bottom);
		float height = context.getResources().getDimension(R.dimen.pc_item_height);
		float gvVerticalSpacing = context.getResources().getDimension(R.dimen.pc_vertical_spacing);
		// Total vertical space one grid item takes; for example 8 + 8 + 80 + 4 gives 100 px per
		// item.
		return itemPaddingTop + itemPaddingBottom + height + gvVerticalSpacing;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// The cast holds because update() stores only ArrayList instances in appsMap.
		ArrayList<BundleAppInfo> data = (ArrayList<BundleAppInfo>)appsMap.get(buddles.get(groupPosition));
		float hh = getChildItemHeight();
		// The child's height reserves one item height per app: with 5 apps and 100 px per item,
		// the grid view is 500 px tall.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				(int)((data.size()) * hh));
		
		// A new inflated view and a new AppListAdapter are built on every call; convertView is not
		// reused.
		AppListAdapter adapter = new AppListAdapter(context, data);
		View view  = inflater.inflate(R.layout.province_app_gv, null);
		GridView gv = (GridView)view.findViewById(R.id.gv_app_expandale);
		gv.setAdapter(adapter);
		view.setLayoutParams(lp);
		return view;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Each group has exactly one child row, the grid holding all of that group's apps.
		return 1;
	}

	/**
	 * Rebuilds both indexes from scratch. For input [A(x), B(y), C(x)] the result is buddles [x,
	 * y], x → [A, C] and y → [B].
	 */
	public void update(List<BundleAppInfo> datas) {
		allDatas.clear();
		allDatas.addAll(datas);
		this.buddles.clear();
		this.appsMap.clear();
		for (BundleAppInfo app : datas) {
			String bundleName = app.bundleName;//当前項的bundle
			// contains() scans the list, which keeps each name once and in first-seen order.
			if(!buddles.contains(bundleName)){//不存在则添加
				buddles.add(bundleName);
			}
			//添加到该插件对应的app组
			if(!appsMap.containsKey(bundleName)){
				appsMap.put(bundleName, new ArrayList<BundleAppInfo>());
			}
			appsMap.get(bundleName).add(app);
		}
		this.notifyDataSetChanged();
	}
	
	//展开或收缩
	private void toggleGroup(int groupPos) {
		if(lvBuddle.isGroupExpanded(groupPos)){
			lvBuddle.collapseGroup(groupPos);
		}else{
			lvBuddle.expandGroup(groupPos);
		}
	}
	
	/**
	 * Changes the shared AppInfo objects without calling notifyDataSetChanged, so the caller must
	 * refresh the list.
	 */
	public void updateAllAppDownloadEnable(boolean enable){
		for (AppInfo i : allDatas) {
			i.downloadEnable = enable;
		}
	}
	/**
	 * A null argument is ignored; otherwise every entry with the same downloadUrl takes the
	 * argument's downloadEnable value, not just the first match.
	 */
	public void updateAppDownloadEnable(AppInfo info){
		if(info != null){
			for (AppInfo i : allDatas) {
				if(i.downloadUrl.equals(info.downloadUrl)){
					i.downloadEnable = info.downloadEnable;
				}
			}
		}
	}

	class ViewHolder{
		ToggleButton tbSwitch;
		Button btnDlAll;
		TextView tvCount,tvTitle;
		View line;
	}

	/**
	 * Expands group 0 only when update() has produced at least one group.
	 */
	public void expandFristIfExist() {
		if(buddles.size() > 0){
			lvBuddle.expandGroup(0);
		}
	}

	
}
