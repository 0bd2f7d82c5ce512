/*
 * Describes an image load with no view behind it. Size, scale type and URI are fixed, and the
 * setters accept every image and do nothing with it.
 */
package app.imageaware;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;

import com.nostra13.universalimageloader.core.assist.ImageSize;

public class NonViewAware implements ImageAware {
    public final ImageSize imageSize;
    public final String imageUri;
    public final ViewScaleType scaleType;
    
    public NonViewAware(final String imageUri, final ImageSize imageSize, final ViewScaleType viewScaleType) {
        // Size and scale type must be non-null because getWidth, getHeight and getScaleType return
        // them unchecked; a null URI is allowed.
        if (imageSize == null) {
        	throw new IllegalArgumentException("imageSize must not be null");
        }
        if (viewScaleType == null) {
        	throw new IllegalArgumentException("scaleType must not be null");
        }
        this.imageUri = imageUri;
        this.imageSize = imageSize;
        this.scaleType = viewScaleType;
    }

    @Override
    public int getWidth() {
        return this.imageSize.getWidth();
    }
    
    @Override
    public int getHeight() {
        return this.imageSize.getHeight();
    }

    @Override
    public ViewScaleType getScaleType() {
        return this.scaleType;
    }

    @Override
    public View getWrappedView() {
        return null;
    }

    @Override
    public boolean isCollected() {
        return false;
    }

    @Override
    public int getId() {
        // Two instances with the same nonempty URI share an id. With a null or empty URI each
        // instance uses its identity hash, so their ids differ.
        return TextUtils.isEmpty(this.imageUri) ? super.hashCode() : this.imageUri.hashCode();
    }
    
    @Override
    public boolean setImageDrawable(final Drawable drawable) {
        return true;
    }
    
    @Override
    public boolean setImageBitmap(final Bitmap bitmap) {
        return true;
    }
}
