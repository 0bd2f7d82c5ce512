/*
 * Records one installed app: a package name and first install time, both fixed by the constructor,
 * and an uninstall time that can be set later and stays 0 until it is.
 */
package me.core.app.im.entity;

import java.io.Serializable;

/**
 * @Description 用户安卓系统上面安装的app信息
 */
public class AppInfoEntity implements Serializable {

    private String packageName;
    private long firstInstallTime;
    /**
     * Remains 0 until setUnInstallTime is called.
     */
    private long unInstallTime;

    public AppInfoEntity(String packageName, long firstInstallTime) {
        this.packageName = packageName;
        this.firstInstallTime = firstInstallTime;
    }

    public long getFirstInstallTime() {
        return firstInstallTime;
    }

    public String getPackageName() {
        return packageName;
    }

    public long getUnInstallTime() {
        return unInstallTime;
    }

    public void setUnInstallTime(long unInstallTime) {
        this.unInstallTime = unInstallTime;
    }
}
