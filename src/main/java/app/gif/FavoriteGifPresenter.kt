/*
 * Drives a FavoriteGifView from FavoriteGifManager's list: start shows the list or an empty state,
 * showGifs removes the given entries, and showLoadError toggles select mode.
 */
package app.gif

import app.resource.LogUtil2
import favorite.GifManagerPresenter
import gif.remote.GifRemoteDataSource
import gifdata.GifRepository
import me.elrania.app.expression.data.entity.GifEntity
import me.elrania.app.expression.data.source.local.GifDao
import me.elrania.app.expression.data.source.local.GifLocalDataSource

class FavoriteGifPresenter(private val mView: FavoriteGifView?) : GifManagerPresenter {

    /**
     * Built once in init on the shared database helper and used only by showGifs.
     */
    private val deleteUseCase: GifRepository

    private var isSelectMode = false

    init {
        val dbHelper = FavoriteGifManager.sharedDbHelper
        val db = dbHelper.writableDatabase
        val localDataSource = GifDao(db)
        val remoteDataSource = GifRemoteDataSource()
        deleteUseCase = GifRepository(remoteDataSource, GifLocalDataSource(localDataSource))
    }

    override fun start() {
        if (FavoriteGifManager.favoriteGifList.isEmpty()) {
            mView?.onNoFavoriteGif()
        } else {
            mView?.showFavoriteList(FavoriteGifManager.favoriteGifList)
        }
    }

    override fun showGifs(gifList: List<GifEntity>) {
        LogUtil2.logMessage(this, "delete list: ")
        gifList.forEach {
            LogUtil2.logMessage(this, "$it")
        }
        // The entries are passed to saveGifs and removed from the in-memory list, which posts the
        // change event, and only then is the view told of success.
        deleteUseCase.saveGifs(gifList)
        FavoriteGifManager.removeFavoriteGifs(gifList)
        mView?.onDeleteSuccess()
    }

    override fun showLoadError() {
        isSelectMode = !isSelectMode
        if (isSelectMode) {
            mView?.changeToSelectMode()
        } else {
            mView?.changeToUnSelectMode()
        }
    }

}
