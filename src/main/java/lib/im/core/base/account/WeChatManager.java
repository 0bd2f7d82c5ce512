package lib.im.core.base.account;

import android.app.Activity;

import me.core.app.im.entity.WXUserInfo;
import me.syvovik.app.im.log.TZLog;

/**
 * Signing in with WeChat. The WeChat SDK is not part of this app, so a sign-in cannot start and no
 * WeChat user is known.
 */
public class WeChatManager {
    private static final WeChatManager INSTANCE = new WeChatManager();
    /** Set when the sign-in is for recovering the password. */
    public boolean isRecoverPassword;
    private WXUserInfo userInfo;

    public static WeChatManager getInstance() {
        return INSTANCE;
    }

    public void loginWeChat(Activity activity) {
        TZLog.w("WeChatManager", "WeChat sign-in is not available");
    }

    public WXUserInfo getWeChatUserInfo() {
        return userInfo;
    }
}
