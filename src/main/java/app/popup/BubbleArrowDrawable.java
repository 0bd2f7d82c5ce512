/*
 * Draws a black speech bubble sized from the anchor view, with a downward triangular arrow under
 * its bottom centre. The popup padding dimension sets the corner radius, the arrow size and the
 * space left for the arrow below the body.
 */
package app.popup;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import me.elrania.app.expression.R;

public class BubbleArrowDrawable extends Drawable {

	public View anchorView;
	public Paint paint;
	public Path arrowPath;
	public RectF rect;
	public float padding;

	public BubbleArrowDrawable(View anchor) {
		anchorView = anchor;
		// One padding value sets the corner radius, the arrow's half-width and height, and the
		// insets of the body.
		padding = anchor.getContext().getResources().getDimension(R.dimen.expression_popup_window_padding);

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);

		rect = new RectF();
		arrowPath = new Path();
	}

	@Override
	public void draw(Canvas canvas) {

		// The body stops one padding above the bottom edge, leaving a strip for the arrow, and a
		// quarter padding short of the right edge.
		rect.set(0, 0, anchorView.getWidth() - padding / 4, anchorView.getHeight() - padding);
		canvas.drawRoundRect(rect, padding, padding, paint);

		// arrow pointing down from the bottom center of the bubble
		arrowPath.moveTo(anchorView.getWidth() / 2.0f - padding, anchorView.getHeight() - padding);
		// The apex sits on the view's bottom edge, so the base is 2 × padding wide and the arrow
		// is padding tall.
		arrowPath.lineTo(anchorView.getWidth() / 2.0f, anchorView.getHeight());
		arrowPath.lineTo(anchorView.getWidth() / 2.0f + padding, anchorView.getHeight() - padding);
		arrowPath.close();

		canvas.drawPath(arrowPath, paint);

	}

	@Override
	public void setAlpha(int alpha) {
		// Alpha and color filter are applied to the shared paint, so they affect the body and the
		// arrow alike.
		paint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		// UNKNOWN is returned because the bubble's transparency depends on the alpha and any color
		// filter set on the paint.
		return PixelFormat.UNKNOWN;
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
		invalidateSelf();
	}

}
