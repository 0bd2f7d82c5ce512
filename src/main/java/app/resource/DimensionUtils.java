/*
 * Returns a resource dimension as whole pixels from the context's resources, or 0 when the context
 * is null.
 */
package app.resource;

import android.content.Context;

public abstract class DimensionUtils {
    public static final int getDimensionPixelSize2(Context context, int resId) {
        if (context != null) {
            return context.getResources().getDimensionPixelSize(resId);
        }
        return 0;
    }
}
