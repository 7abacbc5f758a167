/*
 * Serializable record of one app group: a numeric id, a string group id, a parent id, icon, name
 * and owning user, each kept in a private field behind a getter and setter.
 */
package cn.evledex.mmcommon.model;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape and adding or
 * removing fields changes it.
 */
public class AppBundle implements Serializable {

    private int id;

    private String parentId;

    private String bundleId;// 分组ID

    private String icon;// 图标

    private String bundleName;// 分组名称

    private String userId;// 所属用户

    public String getBundleId() {
        return bundleId;
    }

    public String getBundleName() {
        return bundleName;
    }

    public String getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public String getParentId() {
        return parentId;
    }

    public String getUserId() {
        return userId;
    }

    public void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }

    public void setBundleName(String bundleName) {
        this.bundleName = bundleName;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Prints every field except userId, so groups owned by different users can print alike.
     */
    @Override
    public String toString() {
        return "AppBundle{" +
                "id=" + id +
                ", bundleId='" + bundleId + '\'' +
                ", parentId='" + parentId + '\'' +
                ", bundleName='" + bundleName + '\'' +
                ", icon='" + icon + '\'' +
                '}';
    }
}
