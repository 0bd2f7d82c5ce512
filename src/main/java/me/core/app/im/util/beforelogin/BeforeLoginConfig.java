/*
 * Gson binding target for one integer flag from the before-login config JSON; @Keep preserves the
 * field name so reflection-based parsing can still match it.
 */
package me.core.app.im.util.beforelogin;

import androidx.annotation.Keep;

/**
 * BeforeLoginConfigUtil.parseBeforeLoginConfig()中已屏蔽对[facebookLoginDisabled]参数值的赋值，
 * 这里仅保留参数，不进行初始化。
 */
@Keep
public class BeforeLoginConfig {
    private int facebookLoginDisabled;

    public int getFacebookLoginDisabled() {
        return facebookLoginDisabled;
    }

    public void setFacebookLoginDisabled(int facebookLoginDisabled) {
        this.facebookLoginDisabled = facebookLoginDisabled;
    }
}
