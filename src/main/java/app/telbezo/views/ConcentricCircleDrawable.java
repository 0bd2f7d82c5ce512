/*
 * Draws one, two or three filled white circles centred on the canvas, each ring fainter than the
 * one inside it. The constructor reads three dimension resources as diameters and halves them into
 * radii. draw uses the style given at construction to choose how many circles to paint, working
 * from the outermost inwards so the smaller, stronger circles land on top. Any style other than 1,
 * 2 or 3 draws nothing.
 */
package app.telbezo.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import me.elrania.app.im.core.R;

public class ConcentricCircleDrawable extends Drawable {

    private float innerRadius;
    private float middleRadius;
    private float outerRadius;

    private Paint paint;

    private static final int TRANS_LEVEL_1 = 15;
    private static final int TRANS_LEVEL_2 = 10;
    /**
     * Builds an #AARRGGBB string with the alpha as two hex digits: 15 becomes 0f, so COLOR_STRONG
     * is white at alpha 15 of 255. COLOR_MID uses 10 (0a) and COLOR_WEAK uses 10/2 = 5 (05).
     */
    private static final int COLOR_STRONG = Color.parseColor("#"+String.format("%02x", TRANS_LEVEL_1)+"ffffff");
    private static final int COLOR_MID = Color.parseColor("#"+String.format("%02x", TRANS_LEVEL_2)+"ffffff");
    private static final int COLOR_WEAK = Color.parseColor("#"+String.format("%02x", TRANS_LEVEL_2 /2)+"ffffff");

    private static final int COPY_ME1 = 1;
    private static final int COPY_ME2 = 2;
    private static final int COPY_ME3 = 3;

    private int style;

    public ConcentricCircleDrawable(Context context, int style) {
        paint = new Paint();
        this.style = style;
        paint.setAntiAlias(true);

        Resources resources = context.getResources();
        // getDimensionPixelSize returns an int, so the halving is integer division before widening
        // to float: a 75 px size gives a radius of 37, not 37.5.
        innerRadius = resources.getDimensionPixelSize(R.dimen.call_transfer_bg_size) / 2;
        middleRadius = resources.getDimensionPixelSize(R.dimen.call_transfer_bg_size1) / 2;
        outerRadius = resources.getDimensionPixelSize(R.dimen.call_transfer_bg_size2) / 2;
    }

    @Override
    public void draw(Canvas canvas) {
        // The centre comes from the canvas size, not from getBounds, so the circles centre on
        // whatever canvas this is drawn into.
        float x = canvas.getWidth() / 2.0f;
        float y = canvas.getHeight() / 2.0f;

        if (style == COPY_ME1) {
            paint.setColor(COLOR_STRONG);
            canvas.drawCircle(x, y, innerRadius, paint);
        } else if (style == COPY_ME2) {
            paint.setColor(COLOR_MID);
            canvas.drawCircle(x, y, middleRadius, paint);
            paint.setColor(COLOR_STRONG);
            canvas.drawCircle(x, y, innerRadius, paint);
        } else if (style == COPY_ME3) {
            paint.setColor(COLOR_WEAK);
            canvas.drawCircle(x, y, outerRadius, paint);
            paint.setColor(COLOR_MID);
            canvas.drawCircle(x, y, middleRadius, paint);
            paint.setColor(COLOR_STRONG);
            canvas.drawCircle(x, y, innerRadius, paint);
        }
    }

    /**
     * setAlpha and setColorFilter do nothing, so callers cannot fade or tint this drawable.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    @SuppressLint("WrongConstant")
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
