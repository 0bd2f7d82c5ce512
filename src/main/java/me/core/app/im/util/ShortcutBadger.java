package me.core.app.im.util;

import android.content.Context;
import android.content.Intent;

/**
 * Sets the unread count on the app's launcher icon, through the badge broadcast launchers listen
 * to.
 */
public class ShortcutBadger {

    public static void setBadge(Context context, int count) {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch == null || launch.getComponent() == null) {
            return;
        }
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        intent.putExtra("badge_count_class_name", launch.getComponent().getClassName());
        context.sendBroadcast(intent);
    }
}
