package com.example.jetty_webapp.servlet;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.example.jetty_webapp.html.HtmlHelper;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 页面Servlet的公共部分：从手机的WebDataContentProvider取JSON，按HtmlHelper拼出整页
 */
public abstract class BaseServlet extends HttpServlet {

	/** i-jetty把手机应用的ContentResolver放在这个属性里 */
	public static final String CONTENT_RESOLVER = "org.mortbay.ijetty.contentResolver";

	/**
	 * Provider 只返回一行一列（"data"），内容为JSON；没有数据时返回空串
	 */
	protected String queryData(Uri uri) {
		ContentResolver resolver = (ContentResolver) getServletContext().getAttribute(CONTENT_RESOLVER);
		String json = "";
		Cursor cursor = resolver.query(uri, null, null, null, null);
		if (cursor != null) {
			if (cursor.moveToNext()) {
				json = cursor.getString(0);
			}
			cursor.close();
		}
		return json;
	}

	/**
	 * m1, m2, m3 为菜单三项（省市专区、精品推荐、热门分类）的样式，选中项为 "cur"
	 */
	protected void writePage(HttpServletRequest req, HttpServletResponse resp, String include, String m1,
			String m2, String m3, String body) throws IOException {
		StringBuffer sb = new StringBuffer();
		sb.append("<!DOCTYPE html><html><head><meta charset='utf-8'>");
		sb.append("<meta name='viewport' content='width=device-width, initial-scale=1'>");
		sb.append("<title>应用下载</title>");
		sb.append(include);
		sb.append("</head><body>");
		sb.append(HtmlHelper.buildHead());
		sb.append(HtmlHelper.buildMenu(req.getContextPath(), m1, m2, m3));
		sb.append(body);
		sb.append(HtmlHelper.buildFoot());
		sb.append("</body></html>");
		resp.setContentType("text/html;charset=UTF-8");
		resp.getWriter().write(sb.toString());
	}
}
