/*
 * Image view whose measured height follows its drawable's aspect ratio at the width the parent
 * offers; with no drawable it measures as a plain image view.
 */
package me.core.app.im.mvp.modules.point.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

public class ResizableImageView extends androidx.appcompat.widget.AppCompatImageView {

    public ResizableImageView(Context context) {
        super(context);
    }

    public ResizableImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        Drawable drawable = getDrawable();

        if (drawable != null)
        {
            // keep the drawable's aspect ratio at the measured width
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // Rounded up, so a width of 300 with a 200 by 150 intrinsic size gives 225, and 301
            // gives ceil(225.75) = 226. The height spec is not consulted, and the width is the
            // spec size in every measure mode.
            int height = (int) Math.ceil((float) width *
                    (float) drawable.getIntrinsicHeight() /
                    (float) drawable.getIntrinsicWidth());
            setMeasuredDimension(width, height);
        }
        else
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
