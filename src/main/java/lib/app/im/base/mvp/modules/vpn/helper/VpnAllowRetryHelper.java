package lib.app.im.base.mvp.modules.vpn.helper;

import me.core.app.im.mvp.modules.vpn.ui.AllowActivity;

/** Asks once more for the VPN permission the user turned down, under the given request code. */
public class VpnAllowRetryHelper {
    public static void retry(AllowActivity activity, int requestCode) {
        if (AllowActivity.getVpnIntent(activity) == null) {
            activity.onAllowClicked();
        } else {
            activity.startActivityForResult(AllowActivity.getVpnIntent(activity), requestCode);
        }
    }
}
