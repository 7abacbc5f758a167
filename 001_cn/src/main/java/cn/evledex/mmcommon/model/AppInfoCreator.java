/*
 * Rebuilds an AppInfo from a Parcel by reading its fields one after another in a fixed sequence.
 * createFromParcel and newArray are the Parcelable.Creator entry points, and they only delegate to
 * readAppInfo and newAppInfoArray.
 */
package cn.evledex.mmcommon.model;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * AppInfo的外部类
 */
class AppInfoCreator implements Parcelable.Creator {

	/**
	 * Parcel data carries no field names, so each read must come in exactly the order and type in
	 * which the fields were written. Moving or dropping one read shifts every field after it.
	 */
	public AppInfo readAppInfo(Parcel source) {
		AppInfo appInfo = new AppInfo();

		appInfo.id = source.readInt();
		appInfo.appName = source.readString();
		appInfo.packageName = source.readString();
		appInfo.versionName = source.readString();
		appInfo.versionCode = source.readInt();
		Bitmap appIcon = (Bitmap) source.readParcelable(getClass()
				.getClassLoader());
		// A null icon leaves appInfo.appIcon as it was, rather than wrapping nothing in a
		// drawable.
		if (appIcon != null) {
			appInfo.appIcon = new BitmapDrawable(appIcon);
		}
		appInfo.path = source.readString();
		appInfo.finishTime = (Date) source.readSerializable();
		// readValue returns a boxed object, so these casts rely on a Boolean having been written
		// at this position.
		appInfo.isDownloadLog = (Boolean) source.readValue(getClass()
				.getClassLoader());
		appInfo.state = source.readInt();
		appInfo.fileSize = source.readLong();
		appInfo.isInstalled = (Boolean) source.readValue(getClass()
				.getClassLoader());
		appInfo.localImagePath = source.readString();
		appInfo.type = source.readString();
		appInfo.downloadUrl = source.readString();
		appInfo.localInstallState = source.readInt();
		appInfo.downloadState = source.readInt();
		appInfo.iconUrl = source.readString();
		appInfo.newVersionName = source.readString();
		appInfo.apkExist = source.readInt();
		appInfo.caid = source.readString();
		appInfo.dataId = source.readString();
		appInfo.dtimes = source.readLong();

		appInfo.selected = (Boolean) source.readValue(getClass()
				.getClassLoader());
		appInfo.downloadEnable = (Boolean) source.readValue(getClass()
				.getClassLoader());
		appInfo.keyword = source.readString();
		appInfo.isReDownload = (Boolean) source.readValue(getClass()
				.getClassLoader());
		appInfo.userId = source.readString();

		return appInfo;
	}

	public AppInfo[] newAppInfoArray(int size) {
		return new AppInfo[size];
	}

	@Override
	public Object createFromParcel(Parcel source) {
		return readAppInfo(source);
	}

	@Override
	public Object[] newArray(int size) {
		return newAppInfoArray(size);
	}

}
