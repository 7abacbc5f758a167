/*
 * Holds one page of app records with its page number and page total.
 */
package com.example.jetty_webapp.bean;

import java.util.ArrayList;

public class CategoryPagedInfo
{
	public int curPage;
	public int totalPage;
	public ArrayList<AppInfo> data = new ArrayList<AppInfo>();
}
