package lib.im.core.base.util;

import android.app.Activity;

import me.core.app.im.util.DialogUtil;
import me.elrania.app.im.core.R;

/**
 * Shows the notice the app was told about.
 */
public class NoticeHelper {

    public static void showNotice(Activity activity) {
        DialogUtil.showMessageDialog(activity, activity.getString(R.string.notice_received));
    }
}
