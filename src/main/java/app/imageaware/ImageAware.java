/*
 * Describes a target for a loaded image: its size and scale type for decoding, an id, whether it
 * was collected, and setters that report success.
 */
package app.imageaware;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;

public interface ImageAware {

    int getWidth();
    int getHeight();
    ViewScaleType getScaleType();
    View getWrappedView();
    boolean isCollected();
    int getId();
    boolean setImageDrawable(Drawable drawable);
    boolean setImageBitmap(Bitmap bitmap);
}
