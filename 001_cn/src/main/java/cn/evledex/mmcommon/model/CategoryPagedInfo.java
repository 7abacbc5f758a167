/*
 * One page of typed app results: current page, total pages and that page's TypeAppInfo list.
 */
package cn.evledex.mmcommon.model;

import java.util.ArrayList;
import java.util.List;

public class CategoryPagedInfo {
	@com.google.gson.annotations.Expose
	public int curPage;

	@com.google.gson.annotations.Expose
	public int totalPage;

	@com.google.gson.annotations.Expose
	public List<TypeAppInfo> data = new ArrayList<TypeAppInfo>();
}
