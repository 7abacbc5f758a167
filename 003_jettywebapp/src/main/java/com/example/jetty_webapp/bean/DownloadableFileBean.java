/*
 * Describes a downloadable file; toString leaves out fullName.
 */
package com.example.jetty_webapp.bean;

public class DownloadableFileBean
{
	public String name;
	public String subfix;
	public String fullName;
	public long size;

	@Override
	public String toString()
	{
		return "name=" + name + " subfix=" + subfix + " size=" + size;
	}
}
