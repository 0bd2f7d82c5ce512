/*
 * Crops bitmaps to a circle as a Glide BitmapTransformation, using Glide's
 * TransformationUtils.circleCrop at the requested output size. Its cache identity is the class
 * name: equals accepts any instance, hashCode hashes the name, and the disk cache key digests its
 * bytes. As a result, all instances share cached results.
 */
package me.dt.imageloader.transformation

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import com.bumptech.glide.load.Key
import java.security.MessageDigest

class CircleTransformation : BitmapTransformation() {
    private val ID = CircleTransformation::class.java.name
    private val ID_BYTES: ByteArray = ID.toByteArray(Key.CHARSET)

    override fun equals(other: Any?): Boolean {
        return other is CircleTransformation
    }

    override fun hashCode(): Int {
        return ID.hashCode()
    }

    override fun transform(
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap {
        return TransformationUtils.circleCrop(pool, toTransform,outWidth, outHeight)
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID_BYTES)
    }
}
