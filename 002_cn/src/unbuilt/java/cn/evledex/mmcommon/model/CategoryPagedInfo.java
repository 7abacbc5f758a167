/*
 * Holds one page of TypeAppInfo entries, with its page number and the total number of pages.
 */
package cn.evledex.mmcommon.model;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

public class CategoryPagedInfo {
	
	@Expose
	public List<TypeAppInfo> data;
	@Expose
	public int curPage;
	@Expose
	public int totalPage;
	
	/**
	 * Starts data as an empty list, so a fresh instance has no null list.
	 */
	public CategoryPagedInfo(){
		data = new ArrayList<TypeAppInfo>();
	}
}
