/*
 * Serializable app category holding an id, display name, two level strings and the number of pages
 * already loaded; equality depends on the id alone.
 */
package cn.evledex.mmcommon.model;

import java.io.Serializable;

public class AppType implements Serializable {

	private static final long serialVersionUID = 1L;

	private String id;
	private String typeName;

	private String oneLevel;
	private String twoLevel;

	/* 已经加载的页数 */
	private int loadPage;

	/**
	 * Ids match when both are null or the strings are equal; name, levels and loadPage are
	 * ignored, so a category whose loadPage advanced still equals its earlier copy.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof AppType) {
			AppType info = (AppType) o;
			String id2 = info.getId();
			return id2 == null ? this.id == null : id2.equals(this.id);
		} else {
			return false;
		}
	}

	public String getId() {
		return id;
	}

	public int getLoadPage() {
		return loadPage;
	}

	public String getOneLevel() {
		return oneLevel;
	}

	public String getTwoLevel() {
		return twoLevel;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setLoadPage(int loadPage) {
		this.loadPage = loadPage;
	}

	public void setOneLevel(String oneLevel) {
		this.oneLevel = oneLevel;
	}

	public void setTwoLevel(String twoLevel) {
		this.twoLevel = twoLevel;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	@Override
	public String toString() {
		return "AppType{" +
				"id='" + id + '\'' +
				", typeName='" + typeName + '\'' +
				", oneLevel='" + oneLevel + '\'' +
				", twoLevel='" + twoLevel + '\'' +
				", loadPage=" + loadPage +
				'}';
	}
}
