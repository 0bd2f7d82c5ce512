/*
 * Manages favorite GIFs as files on disk plus rows kept through GifDao. Adding downloads the
 * preview resolution through the image loader and copies it with GifHelper. It then records the
 * copied path on the chat resolution and queues an insert on diskIO. Deleting removes each file
 * and then its row. Reading loads all rows on diskIO and hands them to the callback on the main
 * thread.
 */
package me.elrania.app.expression.data.source.local

import gifdata.FavoriteGifsCallback
import mitatia.GifResolutions.getResolutionForChat
import mitatia.GifResolutions.getResolutionForPreview
import app.resource.LogUtil2
import java.io.File
import me.elrania.app.expression.ExpressionManager
import me.elrania.app.expression.data.entity.GifEntity
import me.elrania.app.expression.util.AppExecutors
import me.elrania.app.expression.util.GifHelper
import me.elrania.app.expression.util.image.ImageLoaderFactory

class GifLocalDataSource(private val gifDao: GifDao) {

    /**
     * 添加收藏表情
     */
    fun addFavoriteGif(gif: GifEntity, callback: ((Boolean) -> Unit)?) {
        val fileLoader = ImageLoaderFactory.imageLoader
        val resolution = getResolutionForPreview(gif)

        fileLoader.loadImageWithCallback(ExpressionManager.applicationContext, resolution?.url) { file ->
            // 保存到本地
            val pair = GifHelper.saveToFiles(ExpressionManager.applicationContext, file?.absolutePath, gif.lowResolution?.url)
            val success = pair.first
            val path = pair.second
            if (success) {
                LogUtil2.logWithTag(this, TAG, "copy success, copy from ${file?.absolutePath} to path: $path")
                // The path must be set before the insert is queued, because toContentValues stores
                // this resolution's localPath. The callback fires right after queuing, so it can
                // run before the row exists.
                getResolutionForChat(gif)?.localPath = path
                // insert to database
                AppExecutors.instance.diskIO.execute {
                    gifDao.insert(gif)
                }
                callback?.invoke(true)
            } else {
                LogUtil2.logWithTag(this, TAG, "file doesn't exist, save failed")
                callback?.invoke(false)
            }
        }

    }

    /**
     * 删除多个表情及磁盘上的文件
     */
    fun deleteGifs(list: List<GifEntity>) {
        // The whole loop runs on diskIO; a failed file delete is only logged, and the row is still
        // removed.
        AppExecutors.instance.diskIO.execute {

            for (item in list) {
                getResolutionForChat(item)?.also { res ->
                    res.localPath?.also {
                        val result = File(it).delete()
                        LogUtil2.logWithTag(this, TAG, "delete ${item.id} from sdcard. success: $result")
                    }
                }
                gifDao.deleteById(item.id)
            }

        }
    }

    fun getFavoriteGifs(callback: FavoriteGifsCallback) {
        AppExecutors.instance.diskIO.execute {
            val gidList = gifDao.getAll()
            AppExecutors.instance.mainThread.execute { callback.onSuccess(gidList) }
        }
    }

    companion object {
        private const val TAG = "GifLocalDataSource"
    }

}
