/*
 * Acts as the app-wide ILoader entry point. Each call is passed unchanged to one backing loader,
 * so callers never touch Glide directly. The backing loader is created on first use by
 * getImageLoadStrategy and reused afterwards. Every override goes through that method, so none of
 * them reads imageLoader before it is set.
 */
package me.dt.imageloader

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import java.io.File

object ImageLoader : ILoader {

    /**
     * Holds the single delegate; it stays unset until the first call needs it.
     */
    private lateinit var imageLoader: ILoader

    private fun getImageLoadStrategy(): ILoader {
        // The isInitialized check makes creation lazy, and the delegate created is always a
        // GlideImageLoader.
        if(!::imageLoader.isInitialized) imageLoader = GlideImageLoader()

        return imageLoader
    }

    /**
     * This blocks, as the delegate's download does.
     */
    override fun downloadImage(context: Context?, str: Any?): File? {
        return getImageLoadStrategy().downloadImage(context, str)
    }

    override fun loadImage(
        context: Context?,
        str: String?,
        view: View?,
        options: ImageLoadOptions?
    ) {
        getImageLoadStrategy().loadImage(context, str, view, options)
    }

    override fun loadImageAsBitmap(
        context: Context?,
        any: Any?,
        callback: LoadResultCallback<Bitmap?>,
        options: ImageLoadOptions?
    ) {
        getImageLoadStrategy().loadImageAsBitmap(context, any, callback, options)
    }

    override fun loadImageAsDrawable(
        context: Context?,
        any: Any?,
        callback: LoadResultCallback<Drawable?>,
        options: ImageLoadOptions?
    ) {
        getImageLoadStrategy().loadImageAsDrawable(context, any, callback, options)
    }

    override fun loadImage(
        context: Context?,
        file: File?,
        view: View?,
        options: ImageLoadOptions?
    ) {
        getImageLoadStrategy().loadImage(context, file, view, options)
    }

    override fun loadImage(
        context: Context?,
        uri: Uri?,
        view: View?,
        options: ImageLoadOptions?
    ) {
        getImageLoadStrategy().loadImage(context, uri, view, options)
    }

    override fun loadImage(
        context: Context?,
        bitmap: Bitmap?,
        view: View?,
        options: ImageLoadOptions?
    ) {
        getImageLoadStrategy().loadImage(context, bitmap, view, options)
    }

    override fun loadImage(
        context: Context?,
        integer: Int?,
        view: View,
        options: ImageLoadOptions?
    ) {
        getImageLoadStrategy().loadImage(context, integer, view, options)
    }

}
