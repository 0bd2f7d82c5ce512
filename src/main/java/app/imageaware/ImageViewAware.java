/*
 * Adapts an ImageView as an image-loading target. Images are set straight on the view. A width or
 * height of 0 or less from the base class falls back to the view's maximum width or height, read
 * by reflection from ImageView's private fields.
 */
package app.imageaware;

import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;

import java.lang.reflect.Field;

import logging.ErrorLogger;

public class ImageViewAware extends BaseViewAware {

    public ImageViewAware(final ImageView imageView) {
        super(imageView);
    }

    @Override
    public ImageView getWrappedView() {
        return (ImageView)super.getWrappedView();
    }
    
    @Override
    public void setImageDrawable2(final Drawable drawable, final View wrappedView) {
        ((ImageView)wrappedView).setImageDrawable(drawable);
        // Animated drawables are started here so they play without the caller starting them.
        if (drawable instanceof AnimationDrawable) {
        	((AnimationDrawable) drawable).start();
        }
    }

    @Override
    public void setImageBitmap2(final Bitmap bitmap, final View wrappedView) {
        ((ImageView)wrappedView).setImageBitmap(bitmap);
    }

    @Override
    public int getWidth() {
        int width = super.getWidth();
        // A fallback is tried only while the view is still referenced; a collected view keeps the
        // base value.
        if (width <= 0) {
            final ImageView imageView = (ImageView)viewRef.get();
            if (imageView != null) {
                width = getFieldIntValue(imageView, "mMaxWidth");
            }
        }
        return width;
    }

    
    @Override
    public int getHeight() {
        int height = super.getHeight();
        if (height <= 0) {
            final ImageView imageView = (ImageView)viewRef.get();
            if (imageView != null) {
                height = getFieldIntValue(imageView, "mMaxHeight");
            }
        }
        return height;
    }

    @Override
    public ViewScaleType getScaleType() {
        final ImageView imageView = (ImageView)viewRef.get();
        if (imageView != null) {
            return ViewScaleType.fromImageView(imageView);
        }
        return super.getScaleType();
    }
    
    /**
     * Reads the field declared on ImageView, so object must be an ImageView. A value of 0 or less,
     * or Integer.MAX_VALUE, which ImageView uses when no maximum is set, yields 0. Any reflection
     * failure is logged and also yields 0.
     */
    public static int getFieldIntValue(final Object object, final String fieldName) {
        try {
            final Field field = ImageView.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            final int intValue = (int)field.get(object);
            if (intValue > 0 && intValue < Integer.MAX_VALUE) {
            	return intValue;
            }
        }
        catch (Exception e) {
        	ErrorLogger.log(e);
        }
        
        return 0;
    }
}
