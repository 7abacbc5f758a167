/*
 * Builds HTML fragments for the app-download pages as plain strings: header and footer, menu,
 * style includes, app tables and category tables. buildAppTableContent wraps one buildOneApp row
 * per app, and buildCategoryContent places two buildCategoryTabContent columns side by side. Text
 * taken from app records passes through escapeHtml before it enters markup. Download links come
 * from buildDownloadApkUrl and icon links from buildIconUrl. Every method is static and the class
 * keeps no state.
 */
package com.example.jetty_webapp.html;

import com.example.jetty_webapp.bean.AppInfo;
import com.example.jetty_webapp.util.FileUtil;
import com.talrilio.util.digest.MessageDigestUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HtmlHelper
{

	/**
	 * A null or empty list still yields a complete table, just with an empty tbody.
	 */
	public static String buildAppTableContent(List<AppInfo> list)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("<table class='svs_table svs_table4'>");
		sb.append("		<tbody>");
		if (list != null)
		{
			for (AppInfo appInfo : list)
			{
				sb.append(buildOneApp(appInfo));
			}
		}
		sb.append("		</tbody>");
		sb.append("</table>");
		return sb.toString();
	}

	public static String buildOneApp(AppInfo info)
	{
		String fileSize = FileUtil.formatSize(info.fileSize);

		int maxlen = 6;
		String version = info.versionName;
		if (info.versionName != null && info.versionName.length() > maxlen)
		{
			version = info.versionName.substring(0, maxlen);
		}

		StringBuffer sb = new StringBuffer();
		sb.append("<tr>");
		sb.append("		<td class='td1'>");
		// The icon path from buildIconUrl is relative ("icon/…"), so it resolves against the
		// page's own URL.
		sb.append("			<img class='fl' src='" + HtmlHelper.buildIconUrl(info) + "' alt=''>");
		sb.append("			<div class='fl'>");
		sb.append("			<p class='p1'><a>").append(escapeHtml(info.appName)).append("</a></p>");
		sb.append("			<p><span class='sp1'>版本:").append(escapeHtml(version)).append("</span><span>大小:").append(fileSize)
				.append("</span></p></div>");
		sb.append("		</td>");
		sb.append("		<td class='td2'>");
		// The whole URL is escaped after it is built, so "&&" reaches the attribute as
		// "&amp;&amp;" and the browser reads it back as "&&".
		sb.append("				<a href='" + escapeHtml(HtmlHelper.buildDownloadApkUrl(info)) + "'>");
		sb.append("					<img src='images/150x64x2.png' alt='' width='150' height='64'></a>");
		sb.append("		</td>");
		sb.append("</tr>");
		return sb.toString();
	}

	public static String buildOneBundle(String bundleName, int count)
	{
		StringBuffer sb = new StringBuffer();
		// Image 100x97x1 marks the expanded state; buildPcJavascript swaps it with 100x97x2 when
		// the title is clicked.
		sb.append("<p class='title'><img src='images/100x97x1.png' alt=''>");
		sb.append("<span class='ml20 mr20'>").append(escapeHtml(bundleName)).append("</span>");
		sb.append("<i>").append(count).append("</i>");
		sb.append("</p>");
		return sb.toString();
	}

	/**
	 * m1, m2 and m3 go unescaped into the class attributes of the three cells, so they must be
	 * plain CSS class names. The links are basePath followed by /pc, /hot and /category.
	 */
	public static String buildMenu(String basePath, String m1, String m2, String m3)
	{

		String pcUrl = basePath + "/pc";
		String hotUrl = basePath + "/hot";
		String categoryUrl = basePath + "/category";

		StringBuffer sb = new StringBuffer();
		sb.append("<table class='svs_table svs_table2'>");
		sb.append("	<tbody>");

		sb.append("		<tr class='tr1' style='border-top: 2px solid #3b78c4;'>");
		sb.append("			<td class='").append(m1).append(" d1'>");
		sb.append("				<img class='mr5' src='images/45x35x1.png' alt=''>");
		sb.append("				<a href='" + pcUrl + "'>省市专区</a>");
		sb.append("			</td>");
		sb.append("			<td class='").append(m2)
				.append(" d2' style='border-left:1px solid #5f97de;border-right:1px solid #5f97de;'>");
		sb.append("				<img class='mr5' src='images/38x34x1.png' alt=''>");
		sb.append("				<a href='" + hotUrl + "'>精品推荐</a>");
		sb.append("			</td>");
		sb.append("			<td class='").append(m3).append(" d3'>");
		sb.append("				<img class='mr5' src='images/31x28x1.png' alt=''>");
		sb.append("				<a href='" + categoryUrl + "'>热门分类</a>");
		sb.append("			</td>");
		sb.append("		</tr>");

		sb.append("</tbody>");
		sb.append("</table>");
		return sb.toString();
	}

	/**
	 * The three include builders differ only in the page stylesheet; jQuery comes first because
	 * buildPcJavascript depends on $.
	 */
	public static String buildPcIncluce()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("<script src='js/jquery-1.9.1.min.js'></script>");
		sb.append("<link rel='stylesheet' href='css/base.css'>");
		sb.append("<link rel='stylesheet' href='css/pc.css'>");
		return sb.toString();
	}

	public static String buildLevelOneIncluce()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("<script src='js/jquery-1.9.1.min.js'></script>");
		sb.append("<link rel='stylesheet' href='css/base.css'>");
		sb.append("<link rel='stylesheet' href='css/levelone.css'>");
		return sb.toString();
	}

	public static String buildLevelTwoIncluce()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("<script src='js/jquery-1.9.1.min.js'></script>");
		sb.append("<link rel='stylesheet' href='css/base.css'>");
		sb.append("<link rel='stylesheet' href='css/leveltwo.css'>");
		return sb.toString();
	}

	/**
	 * The download button links to the picker APK through buildPickerApkUrl, the same link that
	 * buildHead uses.
	 */
	public static String buildFoot()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("<table class='svs_table svs_table3'>");
		sb.append("<tbody>");
		sb.append("		<tr>");
		sb.append("			<td class=''>");
		sb.append(
				"				<p><img src='images/436x69x1.png' alt='' style='margin-right: 3%; width:60%;'><a href='"
						+ HtmlHelper.buildPickerApkUrl()
						+ "'><img src='images/150x64x3.png' alt='' width='20%'></a></p>");
		sb.append("			</td>");
		sb.append("		</tr>");
		sb.append("</tbody>");
		sb.append("</table>");
		return sb.toString();
	}

	public static String buildHead()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("<table class='svs_table1'>");
		sb.append("	<tbody>");
		sb.append("		<tr>");
		sb.append("			<td class=''>");
		sb.append(
				"				<p><img src='images/239x93x1.png' alt='' style='margin-right: 19%; width:33%;'><a href='"
						+ HtmlHelper.buildPickerApkUrl()
						+ "'><img src='images/200x70x1.png' alt='' width='26%'></a></p>");
		sb.append("				<p class='p111 mt15'><img src='images/580x48x1.png' alt='' width='80%'></p>");
		sb.append("			</td>");
		sb.append("		</tr>");
		sb.append("	</tbody>");
		sb.append("</table>");
		return sb.toString();
	}

	/**
	 * Clicking a p.title toggles the table right after it. end() goes back to the clicked
	 * paragraph, so find('img') changes that paragraph's own icon: 100x97x2 when the table is
	 * hidden, 100x97x1 when it is shown.
	 */
	public static String buildPcJavascript()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("<script>");
		sb.append("$(function(){");
		sb.append("	$('p.title').click(function(){");
		sb.append(
				"		$(this).next('table').css('display') == 'table' ? $(this).next('table').css('display','none').end().find('img').attr('src','images/100x97x2.png') : $(this).next('table').css('display','table').end().find('img').attr('src','images/100x97x1.png')");
		sb.append("	})");
		sb.append("})");
		sb.append("	</script>");
		return sb.toString();
	}

	public static String buildeCategoryTab()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(
				"<p class='title fl' style='width:50%;text-align: center;'><span class='ml20 mr20'>应用</span></p>");
		sb.append(
				"<p class='title fl' style='width:50%;text-align: center;border-bottom: 4px solid #efe05d;'><span class='ml20 mr20'>游戏</span></p>");
		return sb.toString();
	}

	/**
	 * Reads keys "1" (apps) and "2" (games). datas must not be null, while a missing key gives an
	 * empty column because buildCategoryTabContent accepts null.
	 */
	public static String buildCategoryContent(HashMap<String, HashMap<String, ArrayList<AppInfo>>> datas)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("<table class='svs_table svs_table4'>");
		sb.append("<tbody>");
		sb.append("<tr>");
		sb.append("<td style='padding:0px;vertical-align:top;border-right:1px solid #ececea;'>");
		sb.append(buildCategoryTabContent("1", datas.get("1")));
		sb.append("</td>");
		sb.append("<td style='padding:0px;vertical-align:top;'>");
		sb.append(buildCategoryTabContent("2", datas.get("2")));
		sb.append("</td>");
		sb.append("</tr>");
		sb.append("</tbody>");
		sb.append("</table>");
		return sb.toString();
	}

	// levelOne 1,应用；2，游戏
	public static String buildCategoryTabContent(String levelOne, HashMap<String, ArrayList<AppInfo>> subCategory)
	{
		StringBuffer sb = new StringBuffer();
		sb.append("<table style='width:100%;' cellpadding='0' cellspacing='0' border='0'>");
		sb.append("<tbody>");
		if (subCategory != null)
		{
			// HashMap iteration order is unspecified, so subcategory rows come out in no fixed
			// order.
			Iterator<Map.Entry<String, ArrayList<AppInfo>>> iter = subCategory.entrySet().iterator();
			while (iter.hasNext())
			{
				Map.Entry<String, ArrayList<AppInfo>> e = iter.next();
				String levelTwo = e.getKey();
				sb.append(" <tr>");
				sb.append("<td class='td1' style=' border-top:none;'>");
				sb.append("	<img class='' src='images/24x24x" + levelOne + ".png' alt='' >");
				// levelTwo is URL-encoded first and the whole href is HTML-escaped afterwards. For
				// example "A&B" becomes "A%26B", and the attribute reads
				// subcategory?levelOne=1&amp;&amp;levelTwo=A%26B. A null key is rendered as
				// "null".
				sb.append("	<a href='" + escapeHtml("subcategory?levelOne=" + levelOne + "&&levelTwo=" + encodeParam(String.valueOf(levelTwo))) + "'>"
						+ escapeHtml(String.valueOf(e.getKey())) + "</a>");
				// The count is the number of apps listed under that subcategory.
				sb.append("	<i>" + e.getValue().size() + "</i>");
				sb.append("</td>");
				sb.append("</tr>");
			}
		}
		sb.append(" </tbody>");
		sb.append("</table>");
		return sb.toString();
	}

	/**
	 * A relative link whose file name is the same literal as C.PICKER_FILE_NAME.
	 */
	public static String buildPickerApkUrl()
	{
		return "download?file=M_ZhuShou.apk";
	}

	/**
	 * Each value is URL-encoded as UTF-8 and joined with "&&", and ".apk" is attached to the
	 * appName value. For example caid "123", version "1.0" and name "My App" give
	 * download?file=123&&version=1.0&&appName=My+App.apk. caid and appName must not be null,
	 * because URLEncoder.encode throws on null. A null version is written as "null".
	 */
	public static String buildDownloadApkUrl(AppInfo info)
	{
		String dataId = info.caid;
		String version = info.versionName;
		String appName = info.appName;
		try
		{
			dataId = java.net.URLEncoder.encode(info.caid, "UTF-8");
			if (info.versionName != null)
			{
				version = java.net.URLEncoder.encode(info.versionName, "UTF-8");
			}
			appName = java.net.URLEncoder.encode(info.appName, "UTF-8");

		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		String url = "download?file=" + dataId + "&&version=" + version + "&&appName=" + appName + ".apk";
		// Each built URL is also printed to standard output.
		System.out.println("访问地址：" + url);
		return url;
	}

	/**
	 * Replaces the five characters that can end text or a quoted attribute value. Null comes back
	 * as null, which StringBuffer.append writes out as "null".
	 */
	private static String escapeHtml(String s)
	{
		if (s == null)
		{
			return null;
		}
		StringBuilder out = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}

	private static String encodeParam(String s)
	{
		try
		{
			return URLEncoder.encode(s, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			return s;
		}
	}

	/**
	 * The path is "icon/" plus the digest that MessageDigestUtil.getMD5Str gives for iconUrl, so
	 * apps with equal iconUrl values share one icon path.
	 */
	public static String buildIconUrl(AppInfo info)
	{
		String iconUrl = MessageDigestUtil.getMD5Str(info.iconUrl);
		String url = "icon/" + iconUrl;
		return url;
	}
}
