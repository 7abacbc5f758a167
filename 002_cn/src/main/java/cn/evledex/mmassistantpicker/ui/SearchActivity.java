/*
 * Lets the user search stored app listings by name and shows the matches in a list. onCreate binds
 * the views, then init creates the adapter and CategoryDAO and registers a download broadcast
 * receiver, which onDestroy unregisters. Every edit of the search box and every search click
 * re-query by app name, newest first. Each result's download and icon URLs are then rewritten to
 * point at the currently connected address before the list goes to the adapter. Later download
 * broadcasts toggle download availability on the adapter's items.
 */
package cn.evledex.mmassistantpicker.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import cn.evledex.mmassistantpicker.R;
import cn.evledex.mmassistantpicker.adapter.AppListAdapter;
import cn.evledex.mmassistantpicker.dao.CategoryDAO;
import cn.evledex.mmassistantpicker.service.APAccessoryService;
import cn.evledex.mmcommon.model.AppInfo;
import cn.evledex.mmcommon.model.TypeAppInfo;

import com.talrilio.util.digest.MessageDigestUtil;
import com.talrilio.util.log.DebugLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchActivity extends Activity {

	private EditText etSearch;
	private ListView lvList;

	private Button btnSearch;
	private Button btnBack;

	private AppListAdapter adapter;
	private CategoryDAO dao;

	private void findViewAndSetListener(View view) {
		btnSearch = (Button) view.findViewById(R.id.btn_search);
		btnBack = (Button) view.findViewById(R.id.btn_back);
		etSearch = (EditText) view.findViewById(R.id.et_kw);
		lvList = (ListView) view.findViewById(R.id.lv_list);

		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSearchClick(v);
			}
		});

		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackClick(v);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View view = LayoutInflater.from(this).inflate(R.layout.search_fragment, null);
		setContentView(view);
		findViewAndSetListener(view);
		// init must run before initLinstener so that the DAO exists when the first text change
		// triggers a query.
		init();
		initLinstener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the rows the adapter already holds; no new query is made here.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private void init() {
		adapter = new AppListAdapter(this);
		lvList.setAdapter(adapter);
		dao = new CategoryDAO(this);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.evledex.base.download.DownloadReceiver");
		registerReceiver(receiver, filter);
	}

	private void initLinstener() {
		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String keyword = s.toString();
				notifyDataSetChanged(keyword);
			}
		});
	}

	public void onSearchClick(View v) {
		String keyword = etSearch.getText().toString();
		notifyDataSetChanged(keyword);
	}

	public void onBackClick(View v) {
		finish();
	}

	@Override
	public void onBackPressed() {
		onBackClick(btnBack);
	}

	private void notifyDataSetChanged(String keyword) {
		
		// An empty keyword gives the pattern '%%', which matches every row whose app_name is not
		// null.
		String likeCause = keywordFilter(keyword);
		
		ArrayList<TypeAppInfo> list = (ArrayList<TypeAppInfo>) dao.query("app_name like '%" + likeCause
				+ "%' order by _id desc");
		// 重写下载链接和icon链接
		for (TypeAppInfo info : list) {
			// The host comes from the static ConnectingApAddress, and the server is always
			// addressed on port 8080.
			String serverIp = APAccessoryService.ConnectingApAddress;
			// The icon path is the MD5 of the URL stored in the database, computed before that
			// field is overwritten below.
			String iconUrl = MessageDigestUtil.getMD5Str(info.iconUrl);
			try {
				// The caid identifies the file, not the data_id column. Both caid and versionName
				// are URL-encoded, so a caid of "a b" becomes "a+b". If encoding fails, neither
				// field is reassigned and the item keeps its stored URLs.
				String dataId = URLEncoder.encode(info.caid, "UTF-8");
				String version = URLEncoder.encode(info.versionName, "UTF-8");
				info.downloadUrl = "http://" + serverIp + ":8080/mm/download?file=" + dataId + "&version=" + version;
				info.iconUrl = "http://" + serverIp + ":8080/mm/icon/" + iconUrl;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		adapter.setData(list);
	}
	
	// Strips quotes and separators so the keyword can be put into the LIKE clause.
	private String keywordFilter(String keyword) {
	    // For example, it's "ok"; becomes its ok, because straight and curly quotes, backticks,
	    // colons and semicolons are all removed.
	    DebugLog.i("SearchActivity", keyword);
	    String fliterRegex = "[\u2018\u2019'\"`\u201c\u201d:;]";
	    Pattern p = Pattern.compile(fliterRegex);
	    Matcher m = p.matcher(keyword);
	    return m.replaceAll("");
	}
	
	// Updates the list on download broadcasts.
	private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            if (!intent.getAction().equals("cn.evledex.base.download.DownloadReceiver")) {
                return;
            }
            
            // A missing type defaults to -1, which matches no case and is ignored.
            int type = intent.getIntExtra("type", -1);
            final AppInfo appInfo = (AppInfo) intent.getParcelableExtra("appinfo");
            
            switch (type) {
                case 1:
                    adapter.notifyDataSetChanged();
                    break;
                // Types 4 and 9 re-enable downloading for the single app carried in the broadcast;
                // type 11 re-enables every app, and type 1 only redraws.
                case 4:
                case 9:
                    appInfo.downloadEnable = true;
                    adapter.updateAppDownloadEnable(appInfo);
                    adapter.notifyDataSetChanged();
                    break;
                case 11:
                    adapter.updateAllAppDownloadEnable(true);
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
	};
	
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    // Pairs with the registerReceiver call in init, so the receiver does not stay registered
	    // after the activity is destroyed.
	    unregisterReceiver(receiver);
	}
}
