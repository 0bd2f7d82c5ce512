/*
 * Copies an existing local GIF into the favorites folder and returns true with the new absolute
 * path, or false with null. The two wrappers only fix whether the cache or the files directory is
 * used.
 */
package me.elrania.app.expression.util

import android.content.Context
import app.resource.LogUtil2.logWithTag
import app.resource.TextUtil.isBlank as isEmptyText
import java.io.File

object GifHelper {
    fun saveToCache(
        context: Context?,
        gifUrl: String?,
        filePath: String?
    ): Pair<Boolean, String?> {
        return saveGif(context, gifUrl, filePath, true)
    }

    fun saveToFiles(
        context: Context?,
        gifUrl: String?,
        filePath: String?
    ): Pair<Boolean, String?> {
        return saveGif(context, gifUrl, filePath, false)
    }

    /**
     * Result is success or failure. and return new path.
     *
     */
    fun saveGif(
        context: Context?,
        gifUrl: String?,
        filePath: String?,
        saveToCache: Boolean
    ): Pair<Boolean, String?> {
        // gifUrl must name an existing file, while filePath only decides the destination name.
        if (context != null && !isEmptyText(gifUrl) && File(gifUrl).exists() && !isEmptyText(filePath)) {
            try {
                val dest = FavoriteGifStorage.getFavoriteFile(context, filePath!!, saveToCache) ?: return Pair(false, null)
                if (dest.exists()) {
                    logWithTag(this, "GifHelper", "destFile exists")
                }
                // Overwriting is allowed just when the destination already exists, so an earlier
                // copy is replaced; any exception falls through to the failure result.
                File(gifUrl).copyTo(dest, dest.exists())
                return Pair(true, dest.absolutePath)
            } catch (e: Exception) {
                logWithTag(this, "GifHelper", e.message)
            }
        }
        return Pair(false, null)
    }
}
