package me.core.app.im.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts.
 */
public class ToastUtil {

    public static void showMessage(Context context, String text) {
        if (context != null) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showMessage(Context context, int resId) {
        if (context != null) {
            showMessage(context, context.getString(resId));
        }
    }

    public static void show(Context context, String text) {
        showMessage(context, text);
    }

    public static void showShort(Context context, String text) {
        showMessage(context, text);
    }
}
