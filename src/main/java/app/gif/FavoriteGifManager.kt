/*
 * Keeps an in-memory list of favorite GIFs in step with a local database and saved files. Adds and
 * removes change the list at once and post a GifListChangedEvent, while database and file work
 * runs later on the disk executor. loadFavoriteGifs refills the list from the repository's local
 * data, and isFavorite checks it by id or by file name.
 */
package app.gif

import app.resource.LogUtil2
import app.resource.TextUtil
import org.greenrobot.eventbus.EventBus
import gif.remote.GifRemoteDataSource
import gifdata.FavoriteGifsCallback
import gifdata.GifRepository
import mitatia.GifResolutions
import me.elrania.app.expression.ExpressionManager
import me.elrania.app.expression.data.entity.GifEntity
import me.elrania.app.expression.data.source.local.GifDao
import me.elrania.app.expression.data.source.local.GifDatabaseHelper
import me.elrania.app.expression.data.source.local.GifLocalDataSource
import me.elrania.app.expression.util.AppExecutors
import me.elrania.app.expression.util.GifHelper
import me.elrania.app.expression.util.GifIdHelper
import me.elrania.app.expression.util.GifListChangedEvent
import java.io.File

object FavoriteGifManager {

    /**
     * Set while a load is running so repeat calls return early; cleared in both repository
     * callbacks.
     */
    private var loading = false

    /**
     * The add, load and remove paths and FavoriteGifPresenter all open the database through this
     * one helper.
     */
    val sharedDbHelper by lazy { GifDatabaseHelper(ExpressionManager.applicationContext) }

    /**
     * Newest first, because additions insert at index 0.
     */
    val favoriteGifList = ArrayList<GifEntity>()

    fun addFavoriteGif(
        id: String?,
        gifFileName: String?,
        callback: ((Boolean) -> Unit)? = null
    ) {
        val unUseResolution = GifEntity.Resolution("", 0, 0, 0, "", "")
        // 添加收藏时，有可能没有传过来gif id，需要做一次转换
        val idIsBlank = TextUtil.isBlank(id)
        // TextUtil.isBlank treats null, whitespace and the text "null" as blank, so id!! only runs
        // on a non-null id.
        val innerGifId = if (idIsBlank) GifIdHelper.toInnerGifId(gifFileName) else id!!
        val favoriteGif = GifEntity(
            innerGifId, "", unUseResolution,
            unUseResolution, unUseResolution
        )

        LogUtil2.logWithTag(this, "FavoriteGifManager", "innerGifId = $innerGifId")
        val gifLocalPath =
            GifHelper
                .saveToFiles(ExpressionManager.applicationContext, gifFileName, gifFileName)

        val success = gifLocalPath.first
        val dstPath = gifLocalPath.second

        if (success) {
            LogUtil2.logWithTag(
                this, "FavoriteGifManager",
                "copy success, copy from $gifFileName} to gifPath: $dstPath"
            )

            val chatResolution: GifEntity.Resolution? = GifResolutions.getResolutionForChat(favoriteGif)
            // Only the chat resolution records the saved path; if getResolutionForChat returns
            // null, no path is stored.
            chatResolution?.localPath = dstPath

            val dbHelper = sharedDbHelper
            val db = dbHelper.writableDatabase
            val localDataSource = GifDao(db)
            // The insert runs later on the disk executor, so the list update and callback below
            // happen before the row is written.
            AppExecutors.instance.diskIO.execute(object : Runnable {
                override fun run() {
                    localDataSource.insert(favoriteGif)
                }
            })

            addFavorite(favoriteGif)
            callback?.invoke(true)
        } else {
            LogUtil2.logWithTag(
                this, "FavoriteGifManager", "file doesn't exist, save failed"
            )
            callback?.invoke(false)
        }
    }

    fun addFavorite(gif: GifEntity) {
        FavoriteGifManager.favoriteGifList.add(0, gif)

        postFavoriteChanged()
    }

    /**
     * Scans the list for an entry whose id equals id or, when a file name is given, the inner id
     * made from it; an empty list gives false.
     */
    fun isFavorite(
        id: String?, gifFileName: String? = null
    ): Boolean {
        for (item in FavoriteGifManager.favoriteGifList) {
            if (item.id.equals(id)) {
                return true
            }

            if (gifFileName != null) {
                val uid = GifIdHelper.toInnerGifId(gifFileName)
                val idEqualWithUID = item.id.equals(uid)
                if (idEqualWithUID) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * The lock covers only starting the fetch; the loading flag keeps a second call from starting
     * another fetch until onSuccess or onError clears it.
     */
    @Synchronized
    fun loadFavoriteGifs() {
        if (loading) {
            return
        }

        loading = true
        val dbHelper = sharedDbHelper
        val db = dbHelper.writableDatabase
        val localDataSource = GifDao(db)
        val remoteDataSource = GifRemoteDataSource()
        val gifRepository = GifRepository(remoteDataSource, GifLocalDataSource(localDataSource))
        gifRepository.fetchLocalGifs(object : FavoriteGifsCallback {
            override fun onSuccess(gifList: List<GifEntity>) {
                loading = false
                // While cacheCleared is set, the fetched list is discarded and the current list is
                // kept.
                if (!ExpressionManager.cacheCleared) {
                    FavoriteGifManager.favoriteGifList.clear()
                    FavoriteGifManager.favoriteGifList.addAll(gifList)
                }
            }

            override fun onError(message: String?, exception: Exception?) {
                loading = false
            }
        })

    }

    /**
     * Always reports true: the lookup, file delete and row delete run later on the disk executor,
     * while the list entry is removed at once.
     */
    fun removeFavoriteGif(id: String?, gifFileName: String?, callback: ((Boolean) -> Unit)? = null) {
        val dbHelper = sharedDbHelper
        val db = dbHelper.writableDatabase
        val localDataSource = GifDao(db)
        // 删除收藏时，有可能没有传过来gif id，需要做一次转换
        val idIsBlank = TextUtil.isBlank(id)
        val innerGifId = if (idIsBlank) GifIdHelper.toInnerGifId(gifFileName) else id!!
        AppExecutors.instance.diskIO.execute(object : Runnable {
            override fun run() {
                val storedGif = localDataSource.getById(innerGifId)
                LogUtil2.logWithTag(this@FavoriteGifManager, "FavoriteGifManager", "storedGif = $storedGif")
                val chatResolution = storedGif?.let { GifResolutions.getResolutionForChat(it) }
                var localPath = chatResolution?.localPath
                // isNotEmpty also rejects whitespace and the text "null", so only a real path
                // reaches File.
                if (TextUtil.isNotEmpty(localPath)) {
                    val file = File(localPath!!)
                    if (file.exists()) {
                        LogUtil2.logWithTag(
                            this@FavoriteGifManager,
                            "FavoriteGifManager",
                            "delete from sdcard ${file.delete()}"
                        )
                    }

                }
                localDataSource.deleteById(innerGifId)
            }
        })
        removeFavoriteById(innerGifId)
        callback?.invoke(true)
    }

    /**
     * Removes only the first entry with a matching id, and posts the change event even when none
     * matched.
     */
    fun removeFavoriteById(id: String?) {
        val iterator = FavoriteGifManager.favoriteGifList.iterator()
        while (iterator.hasNext()) {
            val next = iterator.next()
            if (next.id.equals(id)) {
                iterator.remove()
                break
            }
        }
        postFavoriteChanged()
    }

    fun removeFavoriteGifs(list: List<GifEntity>) {
        // removeAll matches entries by GifEntity equality, and one event is then posted for the
        // whole batch.
        FavoriteGifManager.favoriteGifList.removeAll(list)
        postFavoriteChanged()
    }

    fun postFavoriteChanged() {
        EventBus.getDefault().post(GifListChangedEvent())
    }
}
