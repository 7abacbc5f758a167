/*
 * Shows the download records held by the list adapter shared through MainUIActivity, adds database
 * log rows whose files still exist on disk, and keeps a record count label up to date. onCreate
 * checks external storage first and only then builds the broadcast receiver and filter. onStart
 * and onStop attach and detach that receiver only when it exists, so without writable storage no
 * download broadcasts are handled. A progress broadcast redraws the single row tagged with the
 * download URL. Another broadcast type refreshes the count, and a delete-all button clears the
 * adapter after the user confirms.
 */
package cn.evledex.mmassistantpicker.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.evledex.base.download.util.StorageUtils;
import cn.evledex.mmassistantpicker.R;
import cn.evledex.mmassistantpicker.adapter.DownloadListAdapter;
import cn.evledex.mmassistantpicker.adapter.ViewHolder;
import cn.evledex.mmassistantpicker.bean.DownloadInfo;
import cn.evledex.mmassistantpicker.dao.DownloadLogDAO;
import cn.evledex.mmassistantpicker.ui.MainUIActivity;
import cn.evledex.mmcommon.model.AppInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 下载列表
 */
public class DownloadListFragment extends Fragment{

	/**
	 * Cached across onCreateView calls so the same view tree and adapter binding are reused.
	 */
	private View mView;
	private TextView tvCount;
	private Button btnDelAll;
	private ListView lvList;
	private DownloadListAdapter mAdapter;
	private DownloadLogDAO dao;
	/**
	 * Stays null when the storage checks in onCreate fail.
	 */
	private DownloadReceiver mReceiver;
	private IntentFilter mDownloadFilter;
	
	private void findViewAndSetListener(){
		tvCount = (TextView) mView.findViewById(R.id.tv_count);
		btnDelAll = (Button) mView.findViewById(R.id.btn_del_all);
		lvList = (ListView) mView.findViewById(R.id.lv_list);
		
		btnDelAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onDelAllClick(v);
			}
		});
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Returning early leaves mReceiver and mDownloadFilter null, which onStart and onStop test
		// before touching the receiver.
		if(!StorageUtils.isSDCardPresent()){
			Toast.makeText(getActivity(), "未发现SD卡", Toast.LENGTH_LONG).show();
			return;
		}
		if(!StorageUtils.isSdCardWrittenable()){
			Toast.makeText(getActivity(), "SD卡不能读写", Toast.LENGTH_LONG).show();
			return;
		}
		// A failure to create the directory is only logged, and setup continues.
		try {
			StorageUtils.mkdir();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		mReceiver = new DownloadReceiver();
		mDownloadFilter = new IntentFilter();
		mDownloadFilter.addAction("cn.evledex.base.download.DownloadReceiver");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cached view is still attached to its former parent, and Android refuses to add a
		// view that already has a parent, so it is detached first.
		if(mView != null){
			((ViewGroup)mView.getParent()).removeView(mView);
			return mView;
		}
		mView = inflater.inflate(R.layout.dl_list_fragment, null);
		findViewAndSetListener();
		init();
		return mView;
	}
	
	private void init(){
		try {
			mAdapter = MainUIActivity.getDownloadListAdapter();
			dao = new DownloadLogDAO(getActivity());
			List<DownloadInfo> list = dao.query();
			ArrayList<DownloadInfo> tmp = mAdapter.getDownloadInfos();
			// 合并数据库中文件仍存在的下载记录
			for(DownloadInfo info : list){
				// A log row is added only if the list does not already contain it (List.contains,
				// so DownloadInfo.equals) and the file at its AppInfo path exists; for example, a
				// row whose file was deleted is skipped.
				if(!tmp.contains(info) && new File(info.getAppInfo().path).exists()){
					tmp.add(info);
				}
			}
			lvList.setAdapter(mAdapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Rows and count are refreshed on every resume, which picks up changes made to the shared
		// adapter while the fragment was hidden.
		setDownloadCountText(mAdapter.getCount());
		mAdapter.notifyDataSetChanged();
	}
	
	private void setDownloadCountText(int count){
		// For example, a count of 3 yields "共3条记录".
		tvCount.setText(String.format("共%s条记录", count));
	}
	
	/**
	 * 删除所有点击事件
	 * 
	 * @param v
	 */
	public void onDelAllClick(View v){
		// An empty list only gets a toast; otherwise the dialog title shows the current count and
		// deletion waits for confirmation.
		if(mAdapter.getCount() <= 0){
			Toast.makeText(getActivity(), "没有下载任务！", Toast.LENGTH_SHORT).show();
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("是否删除"+mAdapter.getCount()+"条任务");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mAdapter.deleteAllItem();
					// The label is rewritten from the adapter's count after deletion, not simply
					// set to zero.
					tvCount.setText(String.format("共%s条记录", mAdapter.getCount()));
				}
			}).setNegativeButton("取消", null);
			builder.create().show();
		}
	}
	
	private void startDownload(AppInfo info){
		// The package is set on the intent so the service action resolves within this app's own
		// package.
		Intent downloadIntent = new Intent("cn.evledex.base.download.service.IDownloadService").setPackage(getActivity().getPackageName());
		downloadIntent.putExtra("type", 6);
		downloadIntent.putExtra("appinfo", info);
		getActivity().startService(downloadIntent);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Registered while started and unregistered in onStop, so broadcasts reach this fragment
		// only between the two.
		if(mReceiver != null){
			getActivity().registerReceiver(mReceiver, mDownloadFilter);
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		if(mReceiver != null){
			getActivity().unregisterReceiver(mReceiver);			
		}
	}
	
	public class DownloadReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			
			if(intent == null){
				return;
			}
			String action = intent.getAction();
			if(action.equals("cn.evledex.base.download.DownloadReceiver")){
				// A missing type defaults to -1, which matches no case.
				int type = intent.getIntExtra("type", -1);
				AppInfo app = intent.getParcelableExtra("appinfo");
				switch (type) {
				case 0:
					// 刷新对应条目的下载进度
					HashMap<Integer, String> item = ViewHolder.getItemDataMap(app.getDownloadUrl(), 
							intent.getStringExtra("process_downloadsize"),
							intent.getStringExtra("process_totalsize"),
							intent.getStringExtra("process_speed"),
							intent.getStringExtra("process_progress"), "false");
					// The row is located by the view tag equal to the download URL, and the
					// progress strings from the extras are written into it without rebuilding the
					// whole list.
					ViewHolder viewHolder = new ViewHolder(getActivity(), lvList.findViewWithTag(app.getDownloadUrl()));
					if(viewHolder != null){
						viewHolder.setData(app, item);
					}
					break;
				case 4:
					// Type 4 only refreshes the count label.
					setDownloadCountText(mAdapter.getCount());
					break;
				}
			}
		}
	}
}
