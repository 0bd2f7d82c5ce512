/*
 * Draws a horizontal progress bar as two thick round-capped lines centred vertically: a grey track
 * across the full width and a gradient line whose length follows progress/max. onMeasure stores
 * the measured size and sizes the strokes and the gradient. setProgress rebuilds the gradient to
 * cover only the filled part and requests a redraw; before measurement width is still 0, so that
 * gradient would end at x 0.
 */
package me.core.app.im.mvp.modules.ad.nativead.new3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

public class ColorProgressbar extends View {
    public Paint progressPaint;
    public Paint backgroundPaint;
    public int max = 100;

    public int width;
    public int height;
    public int progress = 20;

    /**
     * Gradient colour stops, spaced evenly because null positions are passed to LinearGradient.
     */
    public int[] gradientColors = { 0xFFFFC50C, 0xFFFF9305, 0xFFFF6662};

    public ColorProgressbar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Placeholder gradient; onMeasure and setProgress replace it once the real size is known.
        LinearGradient lg = new LinearGradient(0,0,100,100, gradientColors,
                null, Shader.TileMode.CLAMP);
        progressPaint = new Paint();
        progressPaint.setShader(lg);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setAntiAlias(true);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(0xFFDDDDDD);
        backgroundPaint.setStrokeCap(Paint.Cap.ROUND);
        backgroundPaint.setAntiAlias(true);
    }

    private void setColor(int[] color){
        gradientColors = color;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Both lines sit at y = height/2 and are inset by height/2 at each end; with a stroke of
        // height/2 and round caps, each cap extends height/4 past its endpoint and stays inside
        // the view.
        canvas.drawLine(height/2,height/2,width-height/2,height/2, backgroundPaint);
        // End x grows from height/2 toward height/2 + (width - height): width 200, height 20,
        // progress 500, max 1000 gives 10 + 180*500/1000 = 100. Multiplying before dividing keeps
        // integer precision, and max must be non-zero.
        canvas.drawLine(height/2,
                height/2,
                height/2+(width-height)*progress/max,
                height/2,
                progressPaint);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        progressPaint.setStrokeWidth(height/2);
        LinearGradient lg = new LinearGradient(0,0,width,height/2, gradientColors,
                null, Shader.TileMode.CLAMP);
        progressPaint.setShader(lg);
        backgroundPaint.setStrokeWidth(height/2);
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // The gradient spans only the filled length, so the whole colour range shows at any
        // progress: width 200 with progress 250 of 1000 ends the gradient at x 50.
        LinearGradient lg = new LinearGradient(0,0,width*this.progress/max,height/2, gradientColors,
                null, Shader.TileMode.CLAMP);
        progressPaint.setShader(lg);
        invalidate();
    }
}
