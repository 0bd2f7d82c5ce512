package me.core.app.im.imageutil.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * The crop screen's body: a ClipZoomImageView under a frame that marks the square to keep and
 * dims the rest. clip() returns the square's content.
 */
public class ClipImageLayout extends RelativeLayout {
    private final ClipZoomImageView zoomImageView;

    public ClipImageLayout(Context context) {
        this(context, null);
    }

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        int padding = Math.round(20 * getResources().getDisplayMetrics().density);
        zoomImageView = new ClipZoomImageView(context);
        zoomImageView.setHorizontalPadding(padding);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(zoomImageView, lp);
        addView(new BorderView(context, padding), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setBitmap(Bitmap bitmap) {
        zoomImageView.setImageBitmap(bitmap);
    }

    public void setImageByUri(Uri uri) {
        zoomImageView.resetImageSrc(uri);
    }

    public Bitmap clip() {
        return zoomImageView.clip();
    }

    /** Dims everything outside the clip square and outlines the square. */
    private static class BorderView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int padding;

        BorderView(Context context, int padding) {
            super(context);
            this.padding = padding;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float side = Math.min(getWidth() - 2 * padding, getHeight());
            float left = (getWidth() - side) / 2f;
            float top = (getHeight() - side) / 2f;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xAA000000);
            canvas.drawRect(0, 0, getWidth(), top, paint);
            canvas.drawRect(0, top + side, getWidth(), getHeight(), paint);
            canvas.drawRect(0, top, left, top + side, paint);
            canvas.drawRect(left + side, top, getWidth(), top + side, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
            paint.setColor(Color.WHITE);
            canvas.drawRect(left, top, left + side, top + side, paint);
        }
    }
}
