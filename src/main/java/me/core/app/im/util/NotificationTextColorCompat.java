package me.core.app.im.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.widget.RemoteViews;

/**
 * Gives the text of a custom notification the title colour of the system notifications: light on
 * a dark (night) system theme, dark otherwise.
 */
public class NotificationTextColorCompat {
    private final int titleColor;

    private NotificationTextColorCompat(int titleColor) {
        this.titleColor = titleColor;
    }

    public static NotificationTextColorCompat byAuto(Context context) {
        boolean night = (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES;
        return new NotificationTextColorCompat(night ? Color.WHITE : Color.BLACK);
    }

    public void setContentTitleColor(RemoteViews views, int viewId) {
        views.setTextColor(viewId, titleColor);
    }
}
