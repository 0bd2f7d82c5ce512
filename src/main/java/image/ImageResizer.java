package image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileDescriptor;

import me.core.app.im.imageutil.ImageWorker;
import me.core.app.im.imageutil.ImageCache;
import me.syvovik.app.im.log.TZLog;

/**
 * A simple subclass of {@link ImageWorker} that decodes and resizes images given a target width
 * and height. Useful for when the input images might be too large to simply load directly into
 * memory.
 */
public abstract class ImageResizer extends ImageWorker {
    /**
     * Target decode width used by this worker; set through setSize or setSquareSize.
     */
    public int permanentWidth;
    public int permanentHeight;

    /**
     * 生图片指定的文件描述
     */
    public static Bitmap decodeSampledBitmapFromDescriptor(FileDescriptor fileDescriptor, int reqWidth, int reqHeight, ImageCache cache) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call returns no bitmap and only fills outWidth and
        // outHeight for calculateInSampleSize.
        BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        TZLog.d("ImageResizer", " options.inSampleSize=" + options.inSampleSize);
        // When sampleSizeDisabled is set, the full-size image is decoded and the computed value is
        // only logged.
        if (sampleSizeDisabled) {
            options.inSampleSize = 1;
        }
        // This must be cleared before the second decode, or it would again return only the bounds.
        options.inJustDecodeBounds = false;
        // If reusable bitmaps are supported, try to use inBitmap
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            // Reuse is applied after inSampleSize is final, because a candidate is looked up from
            // these options.
            applyReusableBitmap(options, cache);
        }

        // Decode bitmap with inSampleSize set
        try {
            // A decode that throws, for example when the reused bitmap cannot take the result, is
            // logged and gives null.
            return BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
        } catch (Exception e) {
            TZLog.e("ImageResizer", "DecodeFileDescriptor exception " + e.getMessage());
            return null;
        }
    }

    /**
     * 计算压缩值
     */
    public static int calculateInSampleSize(final BitmapFactory.Options options, final int reqWidth, final int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Images that already fit both targets keep factor 1. Because of rounding, 1400 against
        // 1000 also gives 1.
        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and width
            final int halfHeight = Math.round((float) height / reqHeight);
            final int widthRatio = Math.round((float) width / reqWidth);

            // Choose the smallest ratio as inSampleSize value, this will guarantee
            // a final image with both dimensions larger than or equal to the
            // requested height and width.
            inSampleSize = halfHeight < widthRatio ? halfHeight : widthRatio;

            // This offers some additional logic in case the image has a strange
            // aspect ratio. For example, a panorama may have a much larger
            // width than height. In these cases the total pixels might still
            // end up being too large to fit into memory. So we should be more
            // aggressive with sample down the image (=larger inSampleSize).

            final float totalPixels = width * height;

            // Anything more than 2x the requested pixels we'll sample down further
            final float totalReqPixelsCap = reqWidth * reqHeight * 2;

            // Raises the factor one step at a time until the decoded pixel count is at most twice
            // the requested area.
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

    /**
     * Forces the decoder to return a mutable bitmap and, if a decoded {@link Bitmap}
     * is available for reuse in the cache, sets Options.inBitmap to it
     * for reuse of memory. This method modifies the input
     * {@link BitmapFactory.Options} parameter.
     *
     * @param options The ImageWorker Options to prepare for performing an image decode.
     * @param cache   The ImageCache used to find candidate bitmaps for use with inBitmap.
     */
    public static void applyReusableBitmap(BitmapFactory.Options options, ImageCache cache) {
        // inBitmap only works with mutable bitmaps so force the decoder to
        // return mutable bitmaps.
        options.inMutable = true;

        if (cache != null) {
            // Try and find a bitmap to use for inBitmap
            Bitmap inBitmap = cache.getBitmapFromReusableSet(options);

            // With no candidate, inBitmap stays unset and the decoder allocates a new bitmap.
            if (inBitmap != null) {
                options.inBitmap = inBitmap;
            }
        }
    }

    /**
     * @param context   The context to use
     * @param imageSize The target width and height
     */
    public ImageResizer(Context context, int imageSize) {
        // The square size goes into both permanentWidth and permanentHeight.
        super(context);
        setSquareSize(imageSize);
    }

    /**
     * Set the target image width and height.
     *
     * @param width The width to use.
     * @param height The height to use.
     */
    public void setSize(int width, int height) {
        permanentWidth = width;
        permanentHeight = height;
    }

    /**
     * Set the target image size (width and height will be the same).
     *
     * @param size The size to use.
     */
    public void setSquareSize(int size) {
        setSize(size, size);
    }

}
