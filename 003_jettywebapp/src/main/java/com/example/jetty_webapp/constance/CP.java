/*
 * Names a content provider authority with its path patterns, match codes and the content URIs
 * built from the authority and paths.
 */
package com.example.jetty_webapp.constance;

import android.net.Uri;

public class CP
{
	public static final String AUTOHORITY = "cn.evledex.mmassistantphone";

	public static final String P_CATETORY = "category";
	public static final String P_CATEGORY_LEVEL_ONE = "category/levelone";
	/**
	 * In UriMatcher pattern syntax # matches one numeric segment and * matches any one segment, so
	 * a path such as category/page/3/abc/1 fits.
	 */
	public static final String P_CATETORY_PAGE = "category/page/#/*/#";
	public static final String P_PC = "pc";
	public static final String P_HOT = "hot";

	public static final int PAGE_SIZE = 2000;

	public static final int CODE_ALL_CATEGORY = 1;
	public static final int CODE_PAGE_CATEGORY = 2;
	public static final int CODE_CATEGORY_LEVEL_ONE = 3;
	public static final int CODE_ALL_PC = 11;
	public static final int CODE_ALL_HOT = 101;

	public static final Uri CATEGORYS = Uri.parse("content://" + AUTOHORITY + "/" + P_CATETORY);
	/**
	 * This base URI matches P_CATETORY_PAGE only after three more segments are appended to it.
	 */
	public static final Uri PAGE_CATEGORY = Uri.parse("content://" + AUTOHORITY + "/" + "category/page");
	public static final Uri CATEGORY_LEVEL_ONE = Uri.parse("content://" + AUTOHORITY + "/category/levelone");
	public static final Uri PROVINCE_CITYS = Uri.parse("content://" + AUTOHORITY + "/" + P_PC);
	public static final Uri HOTS = Uri.parse("content://" + AUTOHORITY + "/" + P_HOT);

}
