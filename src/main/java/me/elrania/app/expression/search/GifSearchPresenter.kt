/*
 * Connects the GIF search view to a GifRepository built from a remote source and a local DAO on
 * the favorite manager's shared writable database. Trending and search requests each ask for 20
 * GIFs. Results are forwarded with isTrending true or false, and errors go to onLoadGifFailed.
 * Every view call is skipped when view is null.
 */
package me.elrania.app.expression.search

import android.database.sqlite.SQLiteDatabase
import app.gif.FavoriteGifManager
import app.resource.LogUtil2
import gif.remote.GifRemoteDataSource
import gifdata.FavoriteGifsCallback
import gifdata.GifRepository
import me.elrania.app.expression.data.entity.GifEntity
import me.elrania.app.expression.data.source.local.GifDao
import me.elrania.app.expression.data.source.local.GifLocalDataSource

class GifSearchPresenter(callback: GifSearchCallback?) : GifSearchPresenter2 {
    /**
     * Mutable and nullable; results that arrive while it is null are dropped.
     */
    var view: GifSearchCallback? = callback
    private val adapterModel: GifRepository

    init {
        val writableDatabase: SQLiteDatabase =
            FavoriteGifManager.sharedDbHelper.writableDatabase
        adapterModel = GifRepository(
            GifRemoteDataSource(),
            GifLocalDataSource(GifDao(writableDatabase))
        )
    }

    override fun loadGifs() {
        LogUtil2.logMessage(this, "getTrendingGif")
        // Reported as trending so the view caches it for blank queries.
        adapterModel.fetchGifsByCategory(20, object : FavoriteGifsCallback {
            override fun onSuccess(gifList: List<GifEntity>) {
                view?.refreshGifList(gifList, true)
            }

            override fun onError(message: String?, exception: java.lang.Exception?) {
                view?.onLoadGifFailed(message, exception)
            }
        })
    }

    override fun onSearchQuery(query: String) {
        adapterModel.searchGifs(query, 20, object : FavoriteGifsCallback {
            override fun onSuccess(gifList: List<GifEntity>) {
                view?.refreshGifList(gifList, false)
            }

            override fun onError(message: String?, exception: java.lang.Exception?) {
                view?.onLoadGifFailed(message, exception)
            }
        })
    }

    override fun addFavorite(gif: GifEntity) {
        // On success it also registers the GIF with FavoriteGifManager, which the layout checks
        // before offering the favorite popup on long press.
        adapterModel.saveGif(gif) {
            if (it) {
                view?.showAddFavoriteSuccessHint()
                FavoriteGifManager.addFavorite(gif)
            } else {
                view?.showAddFavoriteFailedHint()
            }
        }
    }
}
