/*
 * Paints a black rounded bubble with a small triangular arrow as a view background, sizing both
 * from the anchor and arrow views each time it draws. The corner radius comes from a dimension
 * resource. It also sets the arrow's half-width and height, and the strip left free for the arrow.
 * The arrow tip's x is the anchor width minus half the arrow view's width. setAlpha and
 * setColorFilter leave the paint unchanged.
 */
package app.telbezo.views;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import me.elrania.app.im.core.R;

public class BubbleDrawable extends Drawable {

    public float cornerRadius;
    public Paint paint;
    public Path path;
    public RectF rect;
    public View anchorView;
    public View arrowView;
    /**
     * Only 1, 2 and 3 draw anything; any other value leaves the canvas untouched.
     */
    public int arrowDirection;

    public BubbleDrawable(View anchor, View arrow, int arrowDirection) {
        this.anchorView = anchor;
        this.arrowView = arrow;
        this.arrowDirection = arrowDirection;

        cornerRadius = anchor.getContext().getResources().getDimension(R.dimen.chat_toast_padding);

        paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        rect = new RectF();
        path = new Path();
    }

    @Override
    public void draw(Canvas canvas) {
        // Reset on every draw, because the path object is reused and would otherwise keep the
        // previous triangle.
        path.reset();
        // 1: arrow on top, 2: arrow at the bottom, 3: arrow at the bottom with a narrower right inset
        if (arrowDirection == 1) {
            // The body starts cornerRadius down, leaving a strip above for the arrow, and stops
            // cornerRadius short of the right edge.
            rect.set(0, cornerRadius, anchorView.getWidth() - cornerRadius, anchorView.getHeight());
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

            // Example: anchor 200 wide, arrow view 40 wide, radius 10. The tip sits at (180, 0)
            // and the base runs from x 170 to 190 at y 10.
            path.moveTo((anchorView.getWidth() - arrowView.getWidth() / 2) - cornerRadius, cornerRadius);
            path.lineTo((anchorView.getWidth() - arrowView.getWidth() / 2), 0);
            path.lineTo((anchorView.getWidth() - arrowView.getWidth() / 2) + cornerRadius, cornerRadius);

            path.close();
            canvas.drawPath(path, paint);

        } else if (arrowDirection == 2) {
            // Mirror of case 1: the body loses cornerRadius at the bottom, and the tip touches the
            // anchor's bottom edge.
            rect.set(0, 0, anchorView.getWidth() - cornerRadius, anchorView.getHeight() - cornerRadius);
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

            path.moveTo((anchorView.getWidth() - arrowView.getWidth() / 2) - cornerRadius, anchorView.getHeight()-cornerRadius);
            path.lineTo((anchorView.getWidth() - arrowView.getWidth() / 2), anchorView.getHeight());
            path.lineTo((anchorView.getWidth() - arrowView.getWidth() / 2) + cornerRadius, anchorView.getHeight()-cornerRadius);

            path.close();
            canvas.drawPath(path, paint);
        } else if (arrowDirection == 3) {
            // Like case 2, but the right inset is a quarter of the radius, so the body reaches
            // almost to the anchor's right edge.
            rect.set(0, 0, anchorView.getWidth() - cornerRadius / 4, anchorView.getHeight() - cornerRadius);
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

            path.moveTo((anchorView.getWidth() - arrowView.getWidth() / 2) - cornerRadius, anchorView.getHeight()-cornerRadius);
            path.lineTo((anchorView.getWidth() - arrowView.getWidth() / 2), anchorView.getHeight());
            path.lineTo((anchorView.getWidth() - arrowView.getWidth() / 2) + cornerRadius, anchorView.getHeight()-cornerRadius);

            path.close();
            canvas.drawPath(path, paint);
        }

    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}
