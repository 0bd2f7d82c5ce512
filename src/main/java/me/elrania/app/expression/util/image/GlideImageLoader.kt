/*
 * Implements ImageLoader on Glide. The view-loading calls return silently on a null context and
 * otherwise start an asynchronous request into the ImageView; URL, file and generic loads all go
 * through loadDrawable. loadImageWithCallback instead downloads on the shared network pool and
 * delivers the resulting File, or null on failure, on the main thread.
 */
package me.elrania.app.expression.util.image

import android.content.Context
import android.widget.ImageView
import app.resource.LogUtil2.logWithTag
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import me.elrania.app.expression.util.AppExecutors
import java.io.File
import java.util.concurrent.ExecutionException

class GlideImageLoader : ImageLoader {
    override fun loadImage(context: Context?, url: String?, imageView: ImageView, placeHolderResId: Int) {
        loadDrawable(context, url, imageView, placeHolderResId)
    }

    override fun loadUrlImage(context: Context?, url: String?, imageView: ImageView, placeHolderResId: Int) {
        loadDrawable(context, url, imageView, placeHolderResId)
    }

    override fun loadFileImage(context: Context?, filePath: File?, imageView: ImageView, placeHolderResId: Int) {
        loadDrawable(context, filePath, imageView, placeHolderResId)
    }

    override fun loadPlaceholderImage(context: Context?, imgPath: String?, imageView: ImageView, placeHolderResId: Int) {
        // Decodes as a bitmap and center-crops it, showing the placeholder both while loading and
        // on error.
        context ?: return
        Glide.with(context).asBitmap().load(imgPath).apply(RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.DATA).placeholder(
            placeHolderResId).error(placeHolderResId)
        ).into(imageView)
    }

    override fun loadCircleImage(context: Context?, url: String?, imageView: ImageView, placeHolderResId: Int) {
        context ?: return
        // The circle crop uses Glide's shared transform options, with the same placeholder shown
        // on error.
        Glide.with(context).load(url).apply(RequestOptions.circleCropTransform().placeholder(placeHolderResId).error(placeHolderResId)).into(imageView)
    }

    override fun loadImageWithCallback(context: Context?, url: String?, callback: (File?) -> Unit) {
        // A null context returns before the callback is ever invoked, so the caller gets no result
        // at all.
        context ?: return
        AppExecutors.instance.networkIO.execute(GlideLoadTask(context, this@GlideImageLoader, url, callback))
    }

    /**
     * Runs on a networkIO thread, and holding the context here keeps it referenced until the
     * download ends.
     */
    class GlideLoadTask(private val context: Context,
                        private val imageLoader: GlideImageLoader,
                        private val url: String?,
                        private val callback: (File?) -> Unit) : Runnable {
        override fun run() {
            try {
                // blocks the calling worker thread until the file is loaded at its original size
                Glide.with(context).download(url).submit(Int.MIN_VALUE, Int.MIN_VALUE).get().let { file ->
                    AppExecutors.instance.mainThread.execute {
                        callback.invoke(file)
                    }
                }
            } catch (e: ExecutionException) {
                logWithTag(imageLoader, "GlideImageLoader", e.message)
                AppExecutors.instance.mainThread.execute {
                    callback.invoke(null)
                }
            } catch (e: Exception) {
                logWithTag(imageLoader, "GlideImageLoader", e.message)
                AppExecutors.instance.mainThread.execute {
                    callback.invoke(null)
                }
            }
        }
    }

    private fun loadDrawable(context: Context?,
                             source: Any?,
                             imageView: ImageView,
                             placeHolderResId: Int) {
        context ?: return
        // DATA caches the fetched source bytes on disk; one resource id serves as both the
        // placeholder and the error image.
        Glide.with(context).asDrawable().load(source).apply(RequestOptions().diskCacheStrategy(DiskCacheStrategy.DATA).placeholder(
            placeHolderResId).error(placeHolderResId)).into(imageView)

    }
}
