/*
 * Draws a white, anti-aliased V-shaped check mark in a view measured as size wide and size/2 tall.
 * The stroke width is size/15. For size 30, the stroke is 2 and the path runs from (2,1) to
 * (15,14) to (28,1). onDraw relies on the paint and path, which only the two-argument constructor
 * creates.
 */
package widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

public class CheckMarkView extends View {
    public int size;
    public Paint paint;
    public Path path;
    public int vertexX;
    public int vertexY;
    public float strokeWidth;

    public CheckMarkView(Context context, int size) {
        this(context);
        this.size = size;
        vertexX = size/2;
        vertexY = size/2;
        strokeWidth = size/15.0f;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0xffffffff);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        path = new Path();
    }

    public CheckMarkView(Context context) {
        super(context);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ends are inset by the stroke width and raised by half a stroke, so the full line
        // thickness stays inside the size by size/2 bounds. The vertex sits at y = size/2, the
        // bottom edge.
        path.moveTo(strokeWidth, strokeWidth/2);
        path.lineTo(vertexX, vertexY-strokeWidth/2);
        path.lineTo(size-strokeWidth, strokeWidth/2);
        canvas.drawPath(path, paint);
    }
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored; the view always asks for exactly size by size/2.
        setMeasuredDimension(size, size/2);
    }
}
