/*
 * Pairs one VersionInfo with a list of AreaInfo entries, starting empty.
 */
package cn.evledex.mmcommon.model;

import java.util.ArrayList;

public class DailyLoadData {
	// 地址库版本信息
	public VersionInfo versionInfo;
	
	// 地址信息
	public ArrayList<AreaInfo> areas = new ArrayList<AreaInfo>();
	
}
