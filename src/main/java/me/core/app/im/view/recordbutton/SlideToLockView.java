/*
 * Draws the slide-up lock hint beside the record button, driven through slideUp. A progress in (0,
 * 1] draws a white rounded pill with an open-lock icon at the top and an upward arrow. A progress
 * of -1 draws a filled blue circle with a closed-lock icon, and other values draw nothing. Both
 * icons are decoded in init and scaled to the lock dimensions. showPop and dismissPop relay to an
 * optional PopTipsListener.
 */
package me.core.app.im.view.recordbutton;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import me.elrania.app.im.core.R;

public class SlideToLockView extends View {

    public Paint fillPaint;
    public Paint borderPaint;
    public Paint arrowPaint;
    public Paint circlePaint;

    public float arrowHeight;

    public Path arrowPath;

    //从下到上滑动进度（下面100%）
    public float slideProgress = -1;

    /**
     * Optional; showPop and dismissPop do nothing while it is null.
     */
    public PopTipsListener popTipsListener;

    public float iconWidth;
    public float iconHeight;

    public Bitmap unlockIcon;
    public Bitmap lockIcon;

    public RectF rect;

    public SlideToLockView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        fillPaint = new Paint();
        fillPaint.setColor(Color.WHITE);
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);

        borderPaint = new Paint();
        borderPaint.setColor(Color.parseColor("#CECECE"));
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);

        arrowPaint = new Paint();
        arrowPaint.setColor(Color.parseColor("#858E99"));
        arrowPaint.setAntiAlias(true);
        arrowPaint.setStyle(Paint.Style.STROKE);
        arrowPaint.setStrokeWidth(4);

        circlePaint = new Paint();
        circlePaint.setColor(Color.parseColor("#008EF0"));
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);

        arrowPath = new Path();

        Resources res = getContext().getResources();
        Bitmap bitmapUnlock = BitmapFactory.decodeResource(res, R.drawable.record_unlock);
        Matrix matrixUnlock = new Matrix();

        iconWidth = res.getDimension(R.dimen.chat_slide_up_lock_width);
        iconHeight = res.getDimension(R.dimen.chat_slide_up_lock_height);

        // The scale factors map the decoded bitmap to exactly iconWidth by iconHeight; for
        // example, a 96 px image with a 48 px target is scaled by 0.5.
        matrixUnlock.preScale(iconWidth / bitmapUnlock.getWidth(), iconHeight / bitmapUnlock.getHeight());
        unlockIcon = Bitmap.createBitmap(bitmapUnlock, 0, 0, bitmapUnlock.getWidth(), bitmapUnlock.getHeight(), matrixUnlock, false);

        Bitmap bitmapLock = BitmapFactory.decodeResource(res, R.drawable.record_lock);
        Matrix matrixLock = new Matrix();

        iconWidth = res.getDimension(R.dimen.chat_slide_up_lock_width);
        iconHeight = res.getDimension(R.dimen.chat_slide_up_lock_height);

        matrixLock.preScale(iconWidth / bitmapLock.getWidth(), iconHeight / bitmapLock.getHeight());
        lockIcon = Bitmap.createBitmap(bitmapLock, 0, 0, bitmapLock.getWidth(), bitmapLock.getHeight(), matrixLock, false);

        // The vertical rise of the arrow's chevron.
        arrowHeight = res.getDimension(R.dimen.chat_slide_up_arrow_height);

        rect = new RectF();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();

        // offset is half of the pill's extra length beyond a circle, so the pill is width plus 2 *
        // offset tall and shortens from the bottom as progress falls. Example: width 60, height
        // 200 and progress 0.5 give offset 35 and a pill 130 tall.
        float offset = (height - width) * slideProgress / 2;
        if (slideProgress > 0 && slideProgress <= 1) {
            rect.set(0, 0, width, offset * 2 + width);
            canvas.drawRoundRect(rect, width / 2, width / 2, fillPaint);
            canvas.drawRoundRect(rect, width / 2, width / 2, borderPaint);
            // The icon is centred in the top width-by-width square, where the pill's round cap is.
            canvas.drawBitmap(unlockIcon, (width - iconWidth) / 2, (width - iconHeight) / 2, null);
            // The arrow is drawn only once the pill is long enough. Example: offset 35 and
            // arrowHeight 10 give 130, which exceeds an iconHeight of 48, so the arrow shows.
            if (4 * offset - arrowHeight > iconHeight) {
                arrowPath.reset();
                // An upward chevron as wide as the icon, with its base at height/2 + offset. At
                // progress 1 that base is the centre of the bottom cap, width/2 above the bottom.
                arrowPath.moveTo((width - iconWidth) / 2,  height / 2 + offset);
                arrowPath.lineTo(width / 2, height / 2 + offset - arrowHeight);
                arrowPath.lineTo((width + iconWidth) / 2,  height / 2 + offset);
                canvas.drawPath(arrowPath, arrowPaint);
            }
        } else if (slideProgress == -1) {
            // The colour is set on every draw of the locked state.
            circlePaint.setColor(Color.parseColor("#008EF0"));
            canvas.drawCircle(width / 2, width / 2, width / 2, circlePaint);
            canvas.drawCircle(width / 2, width / 2, width / 2, borderPaint);
            canvas.drawBitmap(lockIcon, (width - iconWidth) / 2, (width - iconHeight) / 2, null);
        }
    }

    public void slideUp(float progress) {
        this.slideProgress = progress;
        // Alpha follows progress up to 128 at 1, so 0.5 gives 64. Values outside (0, 1] keep the
        // last alpha.
        if (progress > 0 && progress <= 1) {
            //滑动的时候改变箭头透明度
            arrowPaint.setAlpha((int) (progress * 128));
        }
        // A redraw is requested for every value, including -1 and values that draw nothing.
        invalidate();
    }

    public void setPopTipsListener(PopTipsListener l) {
        this.popTipsListener = l;
    }

    public void showPop() {
        if (popTipsListener != null) {
            popTipsListener.onShow();
        }
    }

    public void dismissPop() {
        if (popTipsListener != null) {
            popTipsListener.onDismiss();
        }
    }

    public interface PopTipsListener {
        void onShow();
        void onDismiss();
    }

}
