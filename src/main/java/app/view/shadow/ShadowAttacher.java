package app.view.shadow;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import me.core.app.im.view.shadow.ShadowProperty;

/**
 * Gives a view a white rounded background with a shadow around it. The view is padded by the
 * shadow radius so its content stays inside the card.
 */
public class ShadowAttacher {
    public static void attach(ShadowProperty property, View view, final int radiusX, final int radiusY) {
        final int shadow = property.getShadowRadius();
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setShadowLayer(shadow, 0, 0, property.getShadowColor());
        // Shadow layers are drawn only in software.
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        view.setPadding(view.getPaddingLeft() + shadow, view.getPaddingTop() + shadow,
                view.getPaddingRight() + shadow, view.getPaddingBottom() + shadow);
        view.setBackground(new Drawable() {
            @Override
            public void draw(Canvas canvas) {
                Rect b = getBounds();
                canvas.drawRoundRect(new RectF(b.left + shadow, b.top + shadow, b.right - shadow, b.bottom - shadow), radiusX, radiusY, paint);
            }

            @Override
            public void setAlpha(int alpha) {
                paint.setAlpha(alpha);
            }

            @Override
            public void setColorFilter(ColorFilter colorFilter) {
                paint.setColorFilter(colorFilter);
            }

            @Override
            public int getOpacity() {
                return PixelFormat.TRANSLUCENT;
            }
        });
    }
}
