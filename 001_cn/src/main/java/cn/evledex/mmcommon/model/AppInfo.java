/*
 * Describes one app across listings, downloads and installs: identity (package, version, ids),
 * file and download details, and UI flags. It moves between components as a Parcelable, with
 * writeToParcel writing every field in a fixed order, and to JSON through toJson, with @Expose
 * tags marking the fields meant for Gson. Equality and hashing use the package name alone, and
 * clone copies only a subset of fields.
 */
package cn.evledex.mmcommon.model;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.talrilio.util.json.JsonParser;

import java.util.Date;

import cn.evledex.mmcommon.storage.StoragePaths;

public class AppInfo implements Parcelable {

	public static final long serialVersionUID = 1L;
	/**
	 * The creator must read values in exactly the order and types writeToParcel writes them, or
	 * every later field comes out shifted.
	 */
	public static final Parcelable.Creator<AppInfo> CREATOR = new AppInfoCreator();
	@com.google.gson.annotations.Expose
	public int id;
	@com.google.gson.annotations.Expose
	public String appName;
	@com.google.gson.annotations.Expose
	public String packageName;
	@com.google.gson.annotations.Expose
	public String versionName;
	@com.google.gson.annotations.Expose
	public int versionCode;
	public Drawable appIcon;
	@com.google.gson.annotations.Expose
	public String path;
	public Date finishTime;// 下载完成时间
	public boolean isDownloadLog = false; // 是否是下载列表
	@com.google.gson.annotations.Expose
	public int state = 0;
	@com.google.gson.annotations.Expose
	public long fileSize;
	@com.google.gson.annotations.Expose
	public boolean isInstalled;
	@com.google.gson.annotations.Expose
	public String localImagePath;
	@com.google.gson.annotations.Expose
	public String type;// 应用类型
	@com.google.gson.annotations.Expose
	public String downloadUrl;// 下载url
	@com.google.gson.annotations.Expose
	public int localInstallState = 0; // 本地安装状态
	@com.google.gson.annotations.Expose
	public int downloadState = -1; // 下载状态
	public boolean selected = false; // 是否是选中状态

	@com.google.gson.annotations.Expose
	public String iconUrl; // 应用图标地址
	@com.google.gson.annotations.Expose
	public String newVersionName;// 新版的版本号
	@com.google.gson.annotations.Expose
	public int apkExist; // 安装包是否存在

	@com.google.gson.annotations.Expose
	public String caid;
	@com.google.gson.annotations.Expose
	public String dataId;
	@com.google.gson.annotations.Expose
	public long dtimes;

	/**
	 * Defaults to true and is not copied by clone, so a clone is downloadable whatever the source
	 * holds.
	 */
	public boolean downloadEnable = true;; // 标记应用是否可下载
	
	@com.google.gson.annotations.Expose
	public String keyword;
	
	public boolean isReDownload = false;
	@com.google.gson.annotations.Expose
	public String userId; // 所属用户

	/**
	 * With dataId "1024" and versionName "2.3" this gives apkDir + "/1024_2.3.apk"; a null field
	 * appears as the text "null" instead of failing.
	 */
	public String buildPathbyDataId() {
		return StoragePaths.apkDir + "/" + dataId + "_" + versionName + ".apk";
	}

	@Override
	public Object clone() {
		// Builds a new AppInfo rather than calling super.clone, so a subclass comes back as a
		// plain AppInfo and fields not set here (id, iconUrl, downloadState, keyword, selected and
		// others) revert to defaults. The icon Drawable is shared with the original, not copied.
		AppInfo ai = new AppInfo();
		ai.setAppIcon(this.appIcon);
		ai.setAppName(this.appName);
		ai.setFileSize(this.fileSize);
		ai.setInstalled(this.isInstalled);
		ai.setLocalImagePath(this.localImagePath);
		ai.setPackageName(this.packageName);
		ai.setPath(this.path);
		ai.setState(this.state);
		ai.setVersionCode(this.versionCode);
		ai.setVersionName(this.versionName);
		ai.setType(this.type);

		ai.setDownloadUrl(this.downloadUrl);
		// the downloader names the APK after caid; a clone sent to download again keeps it
		ai.caid = this.caid;
		ai.dataId = this.dataId;

		ai.userId = this.userId;

		return ai;
	}

	/**
	 * Zero means the parcel carries no file descriptors.
	 */
	public int describeContents() {
		return 0;
	}


	/**
	 * Only packageName counts, so two builds of one package are equal and collapse in sets or map
	 * keys; the getClass check keeps a BundleAppInfo from equalling a plain AppInfo.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		AppInfo appInfo = (AppInfo) o;

		if (packageName != null ? !packageName.equals(appInfo.packageName) : appInfo.packageName != null) {
			return false;
		}

		return true;
	}

	/**
	 * Hashes packageName alone to stay consistent with equals, giving 0 when it is null.
	 */
	@Override
	public int hashCode() {
		return packageName != null ? packageName.hashCode() : 0;
	}

	public int getApkExist() {
		return apkExist;
	}

	public Drawable getAppIcon() {
		return appIcon;
	}

	public String getAppName() {
		return appName;
	}

	public String getCaid() {
		return caid;
	}

	public String getDataId() {
		return dataId;
	}

	public int getDownloadState() {
		return downloadState;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public long getDtimes() {
		return dtimes;
	}

	public long getFileSize() {
		return fileSize;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public int getId() {
		return id;
	}

	public String getKeyword() {
		return keyword;
	}

	public int getLoaclInstallState() {
		return localInstallState;
	}

	public String getLocalImagePath() {
		return localImagePath;
	}

	public String getNewVersionName() {
		return newVersionName;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getPath() {
		return path;
	}

	public int getState() {
		return state;
	}

	public String getType() {
		return type;
	}

	public String getUserId() {
		return userId;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public boolean isInstalled() {
		return isInstalled;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setApkExist(int apkExist) {
		this.apkExist = apkExist;
	}

	public void setAppIcon(Drawable appIcon) {
		this.appIcon = appIcon;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public void setCaid(String caid) {
		this.caid = caid;
	}

	public void setDataId(String dataId) {
		this.dataId = dataId;
	}

	public void setDownloadState(int downloadState) {
		this.downloadState = downloadState;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public void setDtimes(long dtimes) {
		this.dtimes = dtimes;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setInstalled(boolean isInstalled) {
		this.isInstalled = isInstalled;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public void setLoaclInstallState(int loaclInstallState) {
		this.localInstallState = loaclInstallState;
	}

	public void setLocalImagePath(String localImagePath) {
		this.localImagePath = localImagePath;
	}

	public void setNewVersionName(String newVersionName) {
		this.newVersionName = newVersionName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public void setState(int state) {
		this.state = state;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String toJson() {
		return new JsonParser<AppInfo>().toJson(this);
	}


	/**
	 * Includes the icon's own toString but omits finishTime, keyword, userId and the UI flags, so
	 * objects differing only there print alike.
	 */
	@Override
    public String toString() {
        return "AppInfo{" +
                "id=" + id +
                ", appName='" + appName + '\'' +
                ", packageName='" + packageName + '\'' +
                ", versionName='" + versionName + '\'' +
                ", versionCode=" + versionCode +
                ", appIcon=" + appIcon +
                ", path='" + path + '\'' +
                ", state=" + state +
                ", fileSize=" + fileSize +
                ", isInstalled=" + isInstalled +
                ", localImagePath='" + localImagePath + '\'' +
                ", type='" + type + '\'' +
                ", downloadUrl='" + downloadUrl +
                ", downloadStatus='" + downloadState + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", newVersionName='" + newVersionName + '\'' +
                ", apkExist=" + apkExist +
                ", caid='" + caid + '\'' +
                ", dataId='" + dataId + '\'' +
                '}';
    }

    public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.id);
		dest.writeString(this.appName);
		dest.writeString(this.packageName);
		dest.writeString(this.versionName);
		dest.writeInt(this.versionCode);

		// A null Bitmap is written when there is no icon so the slot stays and later fields stay
		// aligned; any other Drawable type throws ClassCastException at the cast.
		Bitmap bitmap = null;
		if (this.appIcon != null) {
			bitmap = ((BitmapDrawable) this.appIcon).getBitmap();
		}
		dest.writeParcelable(bitmap, flags);

		dest.writeString(this.path);
		dest.writeSerializable(this.finishTime);
		// writeValue boxes each boolean and writes a type tag first, so the reader must use
		// readValue for these slots.
		dest.writeValue(this.isDownloadLog);
		dest.writeInt(this.state);
		dest.writeLong(this.fileSize);
		dest.writeValue(this.isInstalled);
		dest.writeString(this.localImagePath);
		dest.writeString(this.type);
		dest.writeString(this.downloadUrl);
		dest.writeInt(this.localInstallState);
		dest.writeInt(this.downloadState);
		dest.writeString(this.iconUrl);
		dest.writeString(this.newVersionName);
		dest.writeInt(this.apkExist);
		dest.writeString(this.caid);
		dest.writeString(this.dataId);
		dest.writeLong(this.dtimes);
		dest.writeValue(this.selected);
		dest.writeValue(this.downloadEnable);
		dest.writeString(this.keyword);
		dest.writeValue(this.isReDownload);
		dest.writeString(this.userId);
	}
}
