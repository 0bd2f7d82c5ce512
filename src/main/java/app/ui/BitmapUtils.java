/*
 * Decodes drawable resources into bitmaps that fit a requested box. A bounds-only pass reads the
 * image size, the target size keeps the image's aspect ratio, and power-of-two subsampling is
 * followed by an exact rescale. Failures are returned inside a DecodeResult rather than thrown.
 * decodeBitmapWithRetry uses that to retry at halved sizes after out-of-memory errors, and
 * createImageView wraps the result in a clickable ImageView. The rest are small dp/sp conversions,
 * collection checks and a view-reset helper.
 */
package app.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import androidx.core.util.Pair;
import androidx.core.view.ViewCompat;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.List;

public abstract class BitmapUtils {

    /**
     * Doubles the factor while half the image, divided by it, still meets both requested sides.
     * Example: a 4000x3000 image with 500x500 requested gives halves 2000x1500; factor 2 passes
     * (1000x750) and factor 4 fails (500x375), so the result is 4. A zero requested side gives 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        if (reqWidth == 0 || reqHeight == 0) return 1;
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfWidth = width / 2;
            final int halfHeight = height / 2;
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public static int dpToPx(Context context, float dp) {
        // The cast truncates, so 1.5 dp at density 1.0 gives 1 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * With both sizes 0 the whole image is decoded at its own size; otherwise it is fitted inside
     * width x height. All decodes use RGB_565. Both Error and Exception paths return a result with
     * a null bitmap and the cause attached.
     */
    public static DecodeResult decodeSampledBitmap(Context context, int resId, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        InputStream is = null;
        DecodeResult result = null;
        try {
            if (width == 0 && height == 0) {
                // 未指定尺寸:按原图解码,不缩放
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                is = context.getResources().openRawResource(resId);
                result = new DecodeResult(BitmapFactory.decodeStream(is, null, options), null);
                is.close();
            } else {
                // This pass fills only outWidth and outHeight and allocates no pixels, so the
                // stream is reopened for the real decode.
                options.inJustDecodeBounds = true;
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                is = context.getResources().openRawResource(resId);
                BitmapFactory.decodeStream(is, null, options);
                is.reset();
                is.close();

                // The arguments are swapped for the height, so one helper serves both axes.
                // Example: a 1200x600 image in a 300x300 box gives targetWidth 300 and
                // targetHeight 300 / (1200/600) = 150.
                int targetWidth = BitmapUtils.calculateTargetSize(width, height, options.outWidth, options.outHeight);
                int targetHeight = BitmapUtils.calculateTargetSize(height, width, options.outHeight, options.outWidth);
                options.inJustDecodeBounds = false;
                options.inSampleSize = BitmapUtils.calculateInSampleSize(options, targetWidth, targetHeight);
                options.inPreferredConfig = Bitmap.Config.RGB_565;
                is = context.getResources().openRawResource(resId);

                Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
                is.close();
                // Subsampling only divides by powers of two, so the decoded bitmap can still be
                // larger than the target. It is then scaled to the exact size, and the larger copy
                // is recycled.
                if(bitmap != null && (bitmap.getWidth() > targetWidth || bitmap.getHeight() > targetHeight)) {
                    Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
                    bitmap.recycle();
                    result = new DecodeResult(newBitmap, null);
                } else {
                    result = new DecodeResult(bitmap, null);
                    return result;
                }
            }
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
            return new DecodeResult(null, error);
        } catch (Exception e) {
            e.printStackTrace();
            return new DecodeResult(null, e);
        } finally {
            // Closes the stream when an exception skips the explicit close calls above.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    public static ImageView createImageView(Context context, int resId, SizeConfig sizeConfig,
                                     ImageView.ScaleType scaleType) {
        ImageView imageView = new ImageView(context);
        // sizeConfig must not be null. The bitmap can be null when every attempt fails, leaving
        // the ImageView empty.
        Bitmap bitmap = decodeBitmapWithRetry(context, resId, sizeConfig.getWidth(),
                sizeConfig.getHeight(), sizeConfig.getScaleX(), sizeConfig.getScaleY());
        imageView.setImageBitmap(bitmap);
        imageView.setClickable(true);
        imageView.setScaleType(scaleType);
        return imageView;
    }

    /**
     * Fits the image into width x height while keeping its aspect ratio. A 0 width is derived from
     * the height, and a 0 height returns width unchanged. Example: a 1000x500 image in a 400x100
     * box has ratio 0.5, 0.5*400 = 200 > 100, so it returns 100/0.5 = 200.
     */
    public static int calculateTargetSize(int width, int height, int bmpWidth, int bmpHeight) {
        if (width == 0 && height == 0) {
            return bmpWidth;
        }

        if (width == 0) {
            return (int) ((((double) height) / ((double) bmpHeight)) * bmpWidth);
        }
        if (height == 0) {
            return width;
        }
        return (((double) bmpHeight) / ((double) bmpWidth)) * width > height ? (int)
                (height / (((double) bmpHeight) / ((double) bmpWidth))) : width;
    }

    /**
     * Returns true as soon as any argument is null or empty, checking first and then each of rest
     * in order.
     */
    public static boolean anyEmpty(Collection first, Collection... rest) {
        if (first == null || first.isEmpty()) {
            return true;
        }
        for (Collection collection : rest) {
            if (collection == null || collection.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public static boolean allNonEmpty(Collection first, Collection... rest) {
        return !anyEmpty(first, rest);
    }

    public static Bitmap decodeBitmapWithRetry(Context context,int resId, int width, int height,
                                               float scaleMinX, float scaleMinY) {
        // Each pass halves both sizes before the loop test. It repeats only when the decode
        // returned no bitmap because of OutOfMemoryError and both halved sizes still exceed the
        // minimums. Example: 800x600 with minimums 100 tries 800x600, 400x300 and 200x150, then
        // stops at 100x75.
        DecodeResult result = null;
        do {
            result = BitmapUtils.decodeSampledBitmap(context, resId, width, height);
            width /= 2;
            height /= 2;
        } while ((result == null || result.first == null)
                && result != null && result.second instanceof OutOfMemoryError &&
                width > scaleMinX && height > scaleMinY);

        if (result == null) return null;
        return result.first;
    }

    /**
     * first is the bitmap and second is the failure. A failure has a null bitmap, and a success
     * has a null throwable, although its bitmap can still be null if decoding returned none.
     */
    public static class DecodeResult extends Pair<Bitmap, Throwable> {

        public DecodeResult(Bitmap first, Throwable second) {
            super(first, second);
        }
    }

    public static int spToPx(Context context, float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    /**
     * A null list is ignored. Each view becomes visible and opaque, with pivots at the centre of
     * its measured size and no translation, scale or rotation.
     */
    public static void resetViews(List<View> viewList) {
        if (viewList != null) {
            for (View view : viewList) {
                view.setVisibility(View.VISIBLE);
                ViewCompat.setAlpha(view, 1f);
                ViewCompat.setPivotX(view, view.getMeasuredWidth() * 0.5f);
                ViewCompat.setPivotY(view, view.getMeasuredHeight() * 0.5f);
                ViewCompat.setTranslationX(view, 0);
                ViewCompat.setTranslationY(view, 0);
                ViewCompat.setScaleX(view, 1f);
                ViewCompat.setScaleY(view, 1f);
                ViewCompat.setRotationX(view, 0);
                ViewCompat.setRotationY(view, 0);
                ViewCompat.setRotation(view, 0);

            }
        }
    }
}
