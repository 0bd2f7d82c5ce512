package app.imageaware;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;

import java.lang.ref.WeakReference;

import logging.ErrorLogger;

/**
 * A load target backed by a view held weakly. The size comes from the laid-out view, else from
 * its layout params; images are set only on the main thread and only while the view lives.
 */
public abstract class BaseViewAware implements ImageAware {
    public final WeakReference<View> viewRef;

    public BaseViewAware(View view) {
        if (view == null) {
            throw new IllegalArgumentException("view must not be null");
        }
        viewRef = new WeakReference<>(view);
    }

    @Override
    public int getWidth() {
        View view = viewRef.get();
        if (view == null) {
            return 0;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int width = view.getWidth();
        if (width <= 0 && params != null && params.width != ViewGroup.LayoutParams.WRAP_CONTENT) {
            width = params.width;
        }
        return width;
    }

    @Override
    public int getHeight() {
        View view = viewRef.get();
        if (view == null) {
            return 0;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int height = view.getHeight();
        if (height <= 0 && params != null && params.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
            height = params.height;
        }
        return height;
    }

    @Override
    public ViewScaleType getScaleType() {
        return ViewScaleType.CROP;
    }

    @Override
    public View getWrappedView() {
        return viewRef.get();
    }

    @Override
    public boolean isCollected() {
        return viewRef.get() == null;
    }

    @Override
    public int getId() {
        View view = viewRef.get();
        return view == null ? super.hashCode() : view.hashCode();
    }

    @Override
    public boolean setImageDrawable(Drawable drawable) {
        View view = viewRef.get();
        if (!onMainThread() || view == null) {
            return false;
        }
        setImageDrawable2(drawable, view);
        return true;
    }

    @Override
    public boolean setImageBitmap(Bitmap bitmap) {
        View view = viewRef.get();
        if (!onMainThread() || view == null) {
            return false;
        }
        setImageBitmap2(bitmap, view);
        return true;
    }

    private static boolean onMainThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return true;
        }
        ErrorLogger.log(new IllegalStateException("an image can be set only on the main thread"));
        return false;
    }

    public abstract void setImageDrawable2(Drawable drawable, View view);

    public abstract void setImageBitmap2(Bitmap bitmap, View view);
}
