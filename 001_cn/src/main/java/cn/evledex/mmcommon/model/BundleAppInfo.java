/*
 * Extends AppInfo with a bundle name and a city name, and can be built by copying the shared
 * fields of an existing AppInfo. Parcelling goes through the inherited writeToParcel, which writes
 * only the AppInfo fields.
 */
package cn.evledex.mmcommon.model;

public class BundleAppInfo extends AppInfo {

    @com.google.gson.annotations.Expose
    public String bundleName;// 自定义捆绑包名

    public String cityName;

    public BundleAppInfo() {
    }

    public BundleAppInfo(AppInfo info, String bundleName, String cityName, boolean isLocal) {
        this.bundleName = bundleName;
        this.cityName = cityName;
        // 公共部分
        this.setAppName(info.getAppName());
        this.setPackageName(info.getPackageName());
        // A local source gives its dataId as caid, any other its caid; dataId is copied either
        // way, so a local entry with dataId "77" ends with caid and dataId both "77".
        if (isLocal) { // 本地数据取dataId
            this.setCaid(info.getDataId());
        } else {// 不是本地数据取caid
            this.setCaid(info.getCaid());
        }

        this.setDownloadUrl(info.getDownloadUrl());
        this.setIconUrl(info.getIconUrl());
        this.setVersionName(info.getVersionName());
        this.setType(info.getType());
        this.setFileSize(info.getFileSize());
        this.setDataId(info.getDataId());
        this.setUserId(info.getUserId());

    }

    public String getBundleName() {
        return bundleName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setBundleName(String bundleName) {
        this.bundleName = bundleName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    @Override
    public String toString() {
        return "BundleAppInfo{" +
                "bundleName='" + bundleName + '\'' +
                ", cityName='" + cityName + '\'' + ", " + super.toString() +
                '}';
    }
}
