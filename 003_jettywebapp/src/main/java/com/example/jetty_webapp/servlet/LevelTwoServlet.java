package com.example.jetty_webapp.servlet;

import android.net.Uri;

import com.example.jetty_webapp.bean.CategoryPagedInfo;
import com.example.jetty_webapp.constance.CP;
import com.example.jetty_webapp.html.HtmlHelper;
import com.example.jetty_webapp.util.JsonPaser;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 二级分类（/subcategory?levelOne=&levelTwo=）：该分类的应用，一页 CP.PAGE_SIZE 个，取第1页
 */
public class LevelTwoServlet extends BaseServlet {

	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		String levelOne = req.getParameter("levelOne");
		String levelTwo = req.getParameter("levelTwo");
		if (levelOne == null || levelTwo == null) {
			resp.sendError(HttpServletResponse.SC_BAD_REQUEST);
			return;
		}
		Uri uri = CP.PAGE_CATEGORY.buildUpon().appendPath(levelOne).appendPath(levelTwo).appendPath("1").build();
		String json = queryData(uri);
		// 不匹配的URI（如非数字的一级分类）得到空串，页面为空表
		CategoryPagedInfo info = json.length() == 0 ? null : JsonPaser.parseObject(json, CategoryPagedInfo.class);
		String body = HtmlHelper.buildAppTableContent(info == null ? null : info.data);
		writePage(req, resp, HtmlHelper.buildLevelTwoIncluce(), "", "", "cur", body);
	}
}
