/*
 * Holds a version-update response: latest version, latest forced version, description and download
 * URL. It has no setters, so its fields stay null unless filled reflectively, for example by a
 * JSON parser.
 */
package com.quamevik.enterprise.entity;

/**
 * 功能：版本更新实体类
 */
public class VersionBean {

    /**
     * 最新版本号
     */
    private String lastVersion;
    /**
     * 最新强制版本号
     */
    private String lastForceVersion;
    /**
     * 版本描述
     */
    private String versionDesc;
    /**
     * 下载 url
     */
    private String downloadUrl;

    public String getLastVersion() {
        return lastVersion;
    }

    public String getLastForceVersion() {
        return lastForceVersion;
    }

    public String getVersionDesc() {
        return versionDesc;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
