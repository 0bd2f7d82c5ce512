package me.dt.imageloader.transformation;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

/**
 * Rounds the corners of an image, all four or the top two, with the given radius in pixels,
 * inset by margin.
 */
public class RoundedCornerTransformation extends BitmapTransformation {

    public enum CornerType {
        ALL, TOP
    }

    private static final String ID = RoundedCornerTransformation.class.getName();
    private final int radius;
    private final int margin;
    private final CornerType cornerType;

    public RoundedCornerTransformation(int radius, int margin, CornerType cornerType) {
        this.radius = radius;
        this.margin = margin;
        this.cornerType = cornerType;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        result.setHasAlpha(true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float r = radius;
        float[] radii = cornerType == CornerType.TOP ? new float[]{r, r, r, r, 0, 0, 0, 0} : new float[]{r, r, r, r, r, r, r, r};
        Path path = new Path();
        path.addRoundRect(new RectF(margin, margin, width - margin, height - margin), radii, Path.Direction.CW);
        new Canvas(result).drawPath(path, paint);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RoundedCornerTransformation && ((RoundedCornerTransformation) o).radius == radius
                && ((RoundedCornerTransformation) o).margin == margin && ((RoundedCornerTransformation) o).cornerType == cornerType;
    }

    @Override
    public int hashCode() {
        return (ID + radius + margin + cornerType).hashCode();
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update((ID + radius + margin + cornerType).getBytes(Key.CHARSET));
    }
}
