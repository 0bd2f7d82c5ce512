/*
 * Shows centered toasts with custom text layouts, one plain and one with an icon, through a single
 * shared instance. Both show methods store their toast in the same field and cancel the previous
 * toast first. A new message therefore replaces any toast still on screen instead of queuing
 * behind it.
 */
package app.profile2;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import me.elrania.app.im.core.R;

/**
 *
 * @Desc 资料更改页面弹出的toast
 *
 */

public class ProfileToast {

    public abstract static class ProfileToastHolder {
        public static ProfileToast instance = new ProfileToast();

        public static ProfileToast getInstance() {
            return instance;
        }
    }

    public static ProfileToast getInstance() {
        return ProfileToastHolder.getInstance();
    }

    public Toast toast;

    public ProfileToast() {
    }


    /**
     * Resolves the string resource with the given context, then delegates.
     */
    public void showNormalToastRes(Context ctx, int strRes) {
        showNormalToast(ctx, ctx.getString(strRes));
    }

    public void showNormalToast(Context ctx, final String msg) {
        //自动消失的toast
        if (toast != null) {
            toast.cancel();
        }
        // The layout's root view must be a TextView, or this cast fails.
        TextView toastView =
                (TextView) LayoutInflater.from(ctx).
                        inflate(R.layout.profile_normal_toast_layout, null);
        toastView.setText(msg);
        toast = new Toast(ctx);
        toast.setView(toastView);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public void showIconToastRes(Context ctx, int strRes) {
        showIconToast(ctx, ctx.getString(strRes));
    }

    /**
     * Follows the same flow as showNormalToast but with the icon layout. It also cancels a toast
     * shown by showNormalToast, since both share one field.
     */
    public void showIconToast(Context ctx, final String msg) {
        if (toast != null) {
            toast.cancel();
        }
        TextView toastView =
                (TextView) LayoutInflater.from(ctx)
                        .inflate(R.layout.profile_toast_layout_with_icon, null);
        toastView.setText(msg);
        toast = new Toast(ctx);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setView(toastView);
        toast.show();
    }

}
