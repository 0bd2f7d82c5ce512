/*
 * Maps a GIF URL to a file inside a favoritegif folder under either the app cache or the files
 * directory. getFavoriteFile chains the folder lookup and the naming.
 */
package me.elrania.app.expression.util

import android.content.Context
import me.core.app.im.util.MD5
import java.io.File
import kotlin.io.FileSystemException

object FavoriteGifStorage {

    fun getFileName(url: String?): String {
        return MD5.toMD5(url) + ".gif"
    }

    /*
     * return the directory to save gif.
     */
    fun getFavoriteDir(context: Context?, saveToCache: Boolean): File? {
        return context?.let { ctx ->
            val dest = if (saveToCache) File(ctx.cacheDir, "favoritegif") else File(ctx.filesDir, "favoritegif")
            // Creates the folder when it is missing and throws FileSystemException when that
            // fails; a null context skips this and yields null.
            if ((dest.exists() || dest.mkdirs()).not()) {
                throw FileSystemException(ctx.filesDir, dest, "Failed to create target directory.")
            }
            dest
        }
    }

    /*
     * return the file to save gif.
     */
    fun getFavoriteFile(context: Context?, gifUrl: String, saveToCache: Boolean): File? {
        return getFavoriteDir(context, saveToCache)?.let { folder ->
            val fileName = getFileName(gifUrl)
            File(folder, fileName)
        }
    }

}
