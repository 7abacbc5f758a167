/*
 * Exercises the app's content provider from instrumentation tests: each test queries a CP URI,
 * takes the first column of the first row as a JSON string, and decodes it, one through JsonPaser
 * into a CategoryPagedInfo and the other through Gson into AppInfo objects. Results are only
 * printed, and the cursor is closed whether or not it had a row.
 */
package com.example.jetty_webapp.test;

import android.database.Cursor;
import android.net.Uri;
import android.test.AndroidTestCase;

import com.example.jetty_webapp.bean.AppInfo;
import com.example.jetty_webapp.bean.CategoryPagedInfo;
import com.example.jetty_webapp.constance.CP;
import com.example.jetty_webapp.util.JsonPaser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TestUnit extends AndroidTestCase {
	public void testSubCategory(){
		String level1 = "1",level2 = "通讯",level3="1";
		// The three levels are joined with slashes into one appended path, so the provider
		// receives CP.PAGE_CATEGORY followed by "/1/通讯/1".
		Uri uri = Uri.withAppendedPath(CP.PAGE_CATEGORY,level1+"/"+level2+"/"+level3);
		System.out.println(uri.toString());
		Cursor cursor = getContext().getContentResolver().query(uri, null, null, null, null);
		CategoryPagedInfo info = new CategoryPagedInfo();
		if(cursor != null && cursor.moveToNext()){
			String rejson = cursor.getString(0);
			System.out.println("LevelTwoServlet : "+rejson);
			info = JsonPaser.parseObject(rejson, CategoryPagedInfo.class);
			System.out.println("LevelTwoServlet : "+info.data.size());
		}
		if(cursor != null)
			cursor.close();
	}
	public void testPcData(){
		Cursor cursor = getContext().getContentResolver().query(CP.PROVINCE_CITYS,
				null, null, null, null);
		List<AppInfo> appList = new ArrayList<AppInfo>();
		List<String> buddles = new ArrayList<String>();
		HashMap<String, List<AppInfo>> appMap = new HashMap<String, List<AppInfo>>();
		if(cursor!=null&&cursor.moveToNext()){
			String rejson = cursor.getString(0);
			System.out.println("==>"+rejson);
			Gson gson = new Gson();
			// The anonymous TypeToken subclass keeps the ArrayList<AppInfo> type argument, so Gson
			// builds AppInfo elements rather than generic maps.
			appList = gson.fromJson(rejson, new TypeToken<ArrayList<AppInfo>>() {
			}.getType());
			// Groups apps by bundleName: buddles keeps each name once in first-seen order and
			// appMap collects the apps under it; e.g. bundles A, B, A give buddles [A, B] and two
			// apps under A.
			for (AppInfo info : appList) {
				String buddleName = info.bundleName;
				if(!buddles.contains(buddleName))
					buddles.add(buddleName);
				if(!appMap.containsKey(buddleName)){
					appMap.put(buddleName, new ArrayList<AppInfo>());
				}
				appMap.get(buddleName).add(info);
				System.out.println("=====>"+info.appName);
			}
		}
		if(cursor!=null)
			cursor.close();
		
		
	}
}
