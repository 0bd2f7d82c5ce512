/*
 * Holds a list of string keys for a switch; @Keep stops the shrinker from renaming or removing its
 * members.
 */
package me.core.app.im.mvp.modules.point.model;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class AuthGraySwitch {
    private List<String> openKeys;

    public List<String> getOpenKeys() {
        return openKeys;
    }

    public void setOpenKeys(List<String> openKeys) {
        this.openKeys = openKeys;
    }
}
