package com.talrilio.util.storage.preference;

import java.text.SimpleDateFormat;
import java.util.Date;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The phone app's settings (hotspot name "ap_name", login name, area, flags), one preferences
 * file for every caller.
 */
public class ApNameStore {

	private static final String NAME = "settings";
	private static final String AREA_SYNCED = "area_synced";
	private static final String DATA_FRESH_DAY = "data_fresh_day";

	private static ApNameStore instance;

	private final SharedPreferences prefs;

	private ApNameStore(Context context) {
		prefs = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static synchronized ApNameStore getInstance(Context context) {
		if (instance == null) {
			instance = new ApNameStore(context);
		}
		return instance;
	}

	public String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public void putString(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	public void put(String key, String value) {
		putString(key, value);
	}

	public void put(String key, boolean value) {
		putBoolean(key, value);
	}

	public void put(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}

	public boolean get(String key, boolean defValue) {
		return getBoolean(key, defValue);
	}

	public int get(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	public boolean contains(String key) {
		return prefs.contains(key);
	}

	public boolean isAreaSynced() {
		return getBoolean(AREA_SYNCED, false);
	}

	public void setAreaSynced() {
		putBoolean(AREA_SYNCED, true);
	}

	/**
	 * Records that the user's bundles have been loaded from the server.
	 */
	public void load(String userId) {
		putBoolean(userId, true);
	}

	public boolean isLoaded(String userId) {
		return getBoolean(userId, false);
	}

	/**
	 * The app list counts as fresh on the day it was last updated.
	 */
	public boolean isDataFresh() {
		return today().equals(getString(DATA_FRESH_DAY, ""));
	}

	public void markDataFresh() {
		putString(DATA_FRESH_DAY, today());
	}

	private static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}
}
