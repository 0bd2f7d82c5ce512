package me.core.app.im.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A circle outline with short text centred in it: a conference's start time in the list, or the
 * number of attendees on the detail page (setDetailStyle draws it larger). Text lines are split
 * at '\n'.
 */
public class RoundTimeView extends View {
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private String text = "";

    public RoundTimeView(Context context) {
        this(context, null);
    }

    public RoundTimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(1.5f * density);
        circlePaint.setColor(Color.GRAY);
        textPaint.setColor(Color.GRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(11 * density);
    }

    public void setTime(String time) {
        text = time == null ? "" : time;
        invalidate();
    }

    public void setAttendeesNum(String num) {
        setTime(num);
    }

    public void setCircleColor(int color) {
        circlePaint.setColor(color);
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    /** The detail page's look: bigger text and a thicker ring. */
    public void setDetailStyle() {
        textPaint.setTextSize(20 * density);
        circlePaint.setStrokeWidth(2 * density);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) - circlePaint.getStrokeWidth();
        if (radius > 0) {
            canvas.drawCircle(cx, cy, radius, circlePaint);
        }
        String[] lines = text.split("\n");
        float lineHeight = textPaint.descent() - textPaint.ascent();
        float y = cy - lineHeight * (lines.length - 1) / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        for (String line : lines) {
            canvas.drawText(line, cx, y, textPaint);
            y += lineHeight;
        }
    }
}
