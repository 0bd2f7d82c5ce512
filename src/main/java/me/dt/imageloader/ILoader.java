package me.dt.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;

import java.io.File;

/**
 * An image loading engine.
 */
public interface ILoader {
    File downloadImage(Context context, Object source);

    void loadImage(Context context, String url, View view, ImageLoadOptions options);

    void loadImage(Context context, File file, View view, ImageLoadOptions options);

    void loadImage(Context context, Uri uri, View view, ImageLoadOptions options);

    void loadImage(Context context, Bitmap bitmap, View view, ImageLoadOptions options);

    void loadImage(Context context, Integer resourceId, View view, ImageLoadOptions options);

    void loadImageAsBitmap(Context context, Object source, LoadResultCallback<Bitmap> callback, ImageLoadOptions options);

    void loadImageAsDrawable(Context context, Object source, LoadResultCallback<Drawable> callback, ImageLoadOptions options);
}
