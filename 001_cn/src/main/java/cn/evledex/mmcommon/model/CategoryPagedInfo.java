package cn.evledex.mmcommon.model;

import java.util.ArrayList;
import java.util.List;

public class CategoryPagedInfo {
	@com.b.a.a.a
	public int curPage;

	@com.b.a.a.a
	public int totalPage;

	@com.b.a.a.a
	public List<TypeAppInfo> data = new ArrayList<TypeAppInfo>();
}
