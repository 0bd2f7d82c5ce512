package me.core.app.im.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import me.elrania.app.im.core.R;

/**
 * Circular progress: a ring in roundColor with the done part (progress / max) drawn over it in
 * roundProgressColor (as an arc, or as a filled sector for progressStyle FILL), and in the middle
 * the percentage, or the text given with setText.
 */
public class RoundProgressBar extends View {
    private static final int STROKE = 0;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final int roundColor;
    private final int roundProgressColor;
    private final float roundWidth;
    private final int textColor;
    private final float textSize;
    private final boolean textIsDisplayable;
    private final int style;
    private int max;
    private int progress;
    private String text;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
        roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, 0xFFDDDDDD);
        roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, 0xFF1E88E5);
        roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 5 * density);
        textColor = a.getColor(R.styleable.RoundProgressBar_textColor, 0xFF1E88E5);
        textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 15 * density);
        max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
        textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
        style = a.getInt(R.styleable.RoundProgressBar_progressStyle, STROKE);
        a.recycle();
    }

    public synchronized void setMax(int max) {
        if (max > 0) {
            this.max = max;
        }
    }

    /** Clamped to 0..max; clears any text set with setText. */
    public synchronized void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(progress, max));
        text = null;
        postInvalidate();
    }

    /** Shows the text in the middle instead of the percentage. */
    public void setText(String text) {
        this.text = text;
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) - roundWidth / 2f;
        if (radius <= 0) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(roundWidth);
        paint.setColor(roundColor);
        canvas.drawCircle(cx, cy, radius, paint);

        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setColor(roundProgressColor);
        float sweep = 360f * progress / max;
        if (style == STROKE) {
            canvas.drawArc(oval, -90, sweep, false, paint);
        } else {
            paint.setStyle(Paint.Style.FILL);
            canvas.drawArc(oval, -90, sweep, true, paint);
        }

        String label = text != null ? text : (textIsDisplayable ? (100 * progress / max) + "%" : null);
        if (label != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(0);
            paint.setColor(textColor);
            paint.setTextSize(textSize);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(label, cx, cy - (paint.descent() + paint.ascent()) / 2f, paint);
        }
    }
}
