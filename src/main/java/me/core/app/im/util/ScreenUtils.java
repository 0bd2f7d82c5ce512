package me.core.app.im.util;

import android.content.Context;

import me.core.app.im.manager.DTApplication;

/**
 * Screen size and dp to pixels.
 */
public class ScreenUtils {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int convertDip2Px(float dip) {
        return ToolsForAll.dip2px(DTApplication.getInstance(), dip);
    }
}
