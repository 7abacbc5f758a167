package com.example.jetty_webapp.servlet;

import com.example.jetty_webapp.bean.AppInfo;
import com.example.jetty_webapp.constance.CP;
import com.example.jetty_webapp.html.HtmlHelper;
import com.example.jetty_webapp.util.JsonPaser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 热门分类（/category）：一级分类（1 应用，2 游戏）下的二级分类与应用数
 */
public class LevelOneServlet extends BaseServlet {

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		List<AppInfo> appList = JsonPaser.parseList(queryData(CP.CATEGORYS), AppInfo.class);
		HashMap<String, HashMap<String, ArrayList<AppInfo>>> datas = new HashMap<String, HashMap<String, ArrayList<AppInfo>>>();
		if (appList != null) {
			for (AppInfo info : appList) {
				HashMap<String, ArrayList<AppInfo>> types = datas.get(info.oneLevel);
				if (types == null) {
					types = new HashMap<String, ArrayList<AppInfo>>();
					datas.put(info.oneLevel, types);
				}
				ArrayList<AppInfo> apps = types.get(info.type);
				if (apps == null) {
					apps = new ArrayList<AppInfo>();
					types.put(info.type, apps);
				}
				apps.add(info);
			}
		}
		String body = HtmlHelper.buildeCategoryTab() + HtmlHelper.buildCategoryContent(datas);
		writePage(req, resp, HtmlHelper.buildLevelOneIncluce(), "", "", "cur", body);
	}
}
