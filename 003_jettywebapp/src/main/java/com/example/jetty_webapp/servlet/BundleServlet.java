package com.example.jetty_webapp.servlet;

import com.example.jetty_webapp.bean.AppInfo;
import com.example.jetty_webapp.constance.C;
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
 * 省市专区（/pc，init-param type=1）与精品推荐（/hot，type=2）：按捆绑包分组列出应用
 */
public class BundleServlet extends BaseServlet {

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		boolean hot = String.valueOf(C.HOT).equals(getInitParameter("type"));
		String json = queryData(hot ? CP.HOTS : CP.PROVINCE_CITYS);
		List<AppInfo> appList = JsonPaser.parseList(json, AppInfo.class);
		// 按 bundleName 分组，包的顺序为首次出现的顺序
		List<String> buddles = new ArrayList<String>();
		HashMap<String, List<AppInfo>> appMap = new HashMap<String, List<AppInfo>>();
		if (appList != null) {
			for (AppInfo info : appList) {
				String buddleName = info.bundleName;
				if (!buddles.contains(buddleName))
					buddles.add(buddleName);
				if (!appMap.containsKey(buddleName)) {
					appMap.put(buddleName, new ArrayList<AppInfo>());
				}
				appMap.get(buddleName).add(info);
			}
		}
		StringBuffer body = new StringBuffer();
		for (String buddleName : buddles) {
			List<AppInfo> apps = appMap.get(buddleName);
			body.append(HtmlHelper.buildOneBundle(buddleName, apps.size()));
			body.append(HtmlHelper.buildAppTableContent(apps));
		}
		body.append(HtmlHelper.buildPcJavascript());
		writePage(req, resp, HtmlHelper.buildPcIncluce(), hot ? "" : "cur", hot ? "cur" : "", "", body.toString());
	}
}
