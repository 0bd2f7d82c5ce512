package lib.im.core.base.util;

import android.app.Activity;

import me.core.app.im.util.DtUtil;

/**
 * Whether WeChat is installed.
 */
public class WeChatUtil {

    public static boolean checkWeChatAvailable(Activity activity) {
        return DtUtil.isPackageInstalled("com.tencent.mm", activity);
    }
}
