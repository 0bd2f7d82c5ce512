/*
 * Carries the install and uninstall times given to the constructor, a new-install flag, and an
 * integer-keyed map of URL parameters that starts empty.
 */
package me.core.app.im.entity;

import java.io.Serializable;
import java.util.HashMap;

/**
 * @Description 首次安装，卸载时间
 */
public class AppInfoUpload implements Serializable {

    public HashMap<Integer, String> urlParams =  new HashMap<>();

    public long it;
    public long uit;
    public boolean isNewInstall;

    public AppInfoUpload(long it, long uit) {
        this.it = it;
        this.uit = uit;
    }
}
