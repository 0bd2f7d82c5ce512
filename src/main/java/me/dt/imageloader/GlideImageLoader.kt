/*
 * Implements ILoader on top of Glide. Each public load call passes its source (string, file, Uri,
 * bitmap, resource id or any object) into one Glide request, and getRequestOptions turns an
 * ImageLoadOptions into Glide RequestOptions. View-bound loads go through loadImageInternal, which
 * picks the decoded type and applies those options before binding to an ImageView. Callback loads
 * deliver the decoded Bitmap or Drawable to a LoadResultCallback instead. downloadImage is the
 * only blocking call: it waits for Glide to fetch the source into a File.
 */
package me.dt.imageloader

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.load.Transformation
import java.io.File
import me.dt.imageloader.transformation.RoundedCornerTransformation
import com.bumptech.glide.request.transition.Transition

class GlideImageLoader : ILoader {

    /**
     * Builds fresh RequestOptions on each call. The return values of the builder calls are
     * ignored, so this relies on each call changing requestOptions itself, hence the CheckResult
     * suppression. Null options give an empty RequestOptions with Glide's defaults.
     */
    @SuppressLint("CheckResult")
    private fun getRequestOptions(options: ImageLoadOptions?): RequestOptions {
        val requestOptions = RequestOptions()
        if (options == null) return requestOptions

        // -1 means no placeholder resource. When holderDrawable is also set, it is applied after
        // the id, so it is the last placeholder handed to Glide.
        if (options.holderDrawableId != -1) {
            requestOptions.placeholder(options.holderDrawableId)
        }
        if (options.holderDrawable != null) {
            requestOptions.placeholder( options.holderDrawable)
        }
        // errorDrawable is a resource id here, with -1 meaning none.
        if (options.errorDrawable != -1) {
            requestOptions.error(options.errorDrawable)
        }
        if (options.isDontAnimate) {
            requestOptions.dontAnimate()
        }
        if (options.isSkipMemoryCache) {
            requestOptions.skipMemoryCache(true)
        }

        // Makes Glide decode to exactly imageSize's width and height instead of the target's
        // measured size.
        if (options.imageSize != null) {
            requestOptions.override(options.imageSize.width, options.imageSize.height)
        }

        // DEFAULT keeps Glide's own strategy. SOURCE maps to Glide's DATA (the original bytes) and
        // RESULT maps to RESOURCE (the transformed output). An unmatched value sets nothing.
        if (options.diskCacheStrategy != ImageLoadOptions.DiskCacheStrategy.DEFAULT) {
            if (ImageLoadOptions.DiskCacheStrategy.NONE == options.diskCacheStrategy) {
                requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE)
            } else if (ImageLoadOptions.DiskCacheStrategy.All == options.diskCacheStrategy) {
                requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL)
            } else if (ImageLoadOptions.DiskCacheStrategy.SOURCE == options.diskCacheStrategy) {
                requestOptions.diskCacheStrategy(DiskCacheStrategy.DATA)
            } else if (ImageLoadOptions.DiskCacheStrategy.RESULT == options.diskCacheStrategy) {
                requestOptions.diskCacheStrategy(DiskCacheStrategy.RESOURCE)
            }
        }

        // Transformations are collected in a fixed order (circle, fit center, center crop, then
        // rounded corners) and run in that order. For example, isCircle with roundingRadius 8 and
        // cornerType ALL gives [CircleCrop, RoundedCorners(8)].
        val transformations = mutableListOf<Transformation<Bitmap>>()

        if (options.isCircle) {
            transformations.add(CircleCrop())
        }
        if (options.isFitCenter) {
            transformations.add(FitCenter())
        }
        if (options.isCenterCrop) {
            transformations.add(CenterCrop())
        }

        // Only a positive radius rounds. Partial corner types use the project's
        // RoundedCornerTransformation with margin 0, and ALL uses Glide's RoundedCorners.
        if (options.roundingRadius > 0) {
            if (options.cornerType != RoundedCornerTransformation.CornerType.ALL) {
                transformations.add(RoundedCornerTransformation(options.roundingRadius, 0, options.cornerType))
            } else {
                transformations.add(RoundedCorners(options.roundingRadius))
            }
        }

        if (transformations.size > 0) {
            // applies all collected bitmap transformations at once
            requestOptions.transform(*transformations.toTypedArray())
        }

        // This is checked after transform, so when set it removes every transformation collected
        // above.
        if (options.isDontTransform) {
            requestOptions.dontTransform()
        }

        return requestOptions
    }

    @SuppressLint("CheckResult")
    private fun <T> loadImageInternal(
        context: Context?,
        str: T?,
        view: View?,
        options: ImageLoadOptions?
    ) {
        // Does nothing, silently, without a context or a source, or when the target is not an
        // ImageView.
        if (context == null || str == null || view !is ImageView) return

        // Without options the load keeps Glide's default drawable decoding and settings.
        if (options == null) {
            Glide.with(context).load(str).into(view)
            return
        }
        val requestOptions = getRequestOptions(options)
        // isAsGif wins over isAsBitmap when both are true. Otherwise the result is decoded as a
        // Drawable.
        val requestBuilder = if (options.isAsGif) {
            Glide.with(context).asGif()
        } else if (options.isAsBitmap) {
            Glide.with(context).asBitmap()
        } else {
            Glide.with(context).asDrawable()
        }
        requestBuilder.load(str).apply(requestOptions).into(view)
    }

    /**
     * Blocks the calling thread on Glide's download future until the source is in a cache file.
     * Returns null when context or str is null, or when the download throws, after printing the
     * stack trace.
     */
    override fun downloadImage(context: Context?, str: Any?): File? {
        context?.let {
            str?.let {
                try {
                    val future = Glide.with(context).download(str).submit()
                    return future.get() as File
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return null
    }

    override fun loadImage(
        context: Context?,
        str: String?,
        view: View?,
        options: ImageLoadOptions?
    ) {
        loadImageInternal(context, str, view, options)
    }

    override fun loadImageAsBitmap(
        context: Context?,
        any: Any?,
        callback: LoadResultCallback<Bitmap?>,
        options: ImageLoadOptions?
    ) {
        // Returns without any callback when context or source is null. Options may be null, which
        // gives default RequestOptions.
        if (context == null || any == null) return
        val requestOptions = getRequestOptions(options)
        // The anonymous target receives the decoded bitmap and passes it to onLoadSuccess. No
        // other target method is overridden.
        Glide.with(context).asBitmap().load(any).apply(requestOptions).into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                callback.onLoadSuccess(resource)
            }
        })
    }

    override fun loadImageAsDrawable(
        context: Context?,
        any: Any?,
        callback: LoadResultCallback<Drawable?>,
        options: ImageLoadOptions?
    ) {
        if (context == null || any == null) return
        val requestOptions = getRequestOptions(options)
        // A plain load decodes as a Drawable by default, matching the Drawable target.
        Glide.with(context).load(any).apply(requestOptions).into(object : SimpleTarget<Drawable>() {
            override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                callback.onLoadSuccess(resource)
            }
        })
    }

    override fun loadImage(
        context: Context?,
        file: File?,
        view: View?,
        options: ImageLoadOptions?
    ) {
        loadImageInternal(context, file, view, options)
    }

    override fun loadImage(context: Context?, uri: Uri?, view: View?, options: ImageLoadOptions?) {
        loadImageInternal(context, uri, view, options)
    }

    override fun loadImage(
        context: Context?,
        bitmap: Bitmap?,
        view: View?,
        options: ImageLoadOptions?
    ) {
       loadImageInternal(context, bitmap, view, options)
    }

    /**
     * Unlike the other overloads, view is non-null here. The resource id still goes through the
     * same internal path, including its ImageView check.
     */
    override fun loadImage(
        context: Context?,
        integer: Int?,
        view: View,
        options: ImageLoadOptions?
    ) {
        loadImageInternal(context, integer, view, options)
    }

}
