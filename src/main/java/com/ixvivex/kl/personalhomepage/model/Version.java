package com.ixvivex.kl.personalhomepage.model;

/**
 * 版本信息（get/Ver、app-svr/version/query）
 */
public class Version {
    public boolean needUpdate;
    public boolean forceUpdate;
    public String versionName;
    public int versionNo;
    public String versionUrl;
    public String updateDesc;
    public String digest;
    public long size;

    public boolean needUpdate() {
        return needUpdate;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getVersionNo() {
        return versionNo;
    }

    public String getVersionUrl() {
        return versionUrl;
    }

    public String getUpdateDesc() {
        return updateDesc;
    }

    public String getDigest() {
        return digest;
    }

    public long getSize() {
        return size;
    }
}
