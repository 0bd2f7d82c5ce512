/*
 * Routes gif requests to one of two sources: saving a single favorite and listing favorites use
 * the local source, while category and search lookups use the remote source. Every method returns
 * nothing and reports through the caller's callback, so results may arrive later.
 */
package gifdata

import gif.remote.GifRemoteDataSource
import me.elrania.app.expression.data.entity.GifEntity
import me.elrania.app.expression.data.source.local.GifLocalDataSource

class GifRepository(
    private val remoteDataSource: GifRemoteDataSource,
    private val localDataSource: GifLocalDataSource
) {

    fun saveGif(gif: GifEntity, callback: ((Boolean) -> Unit)?) {
        localDataSource.addFavoriteGif(gif, callback)
    }

    fun saveGifs(gifList: List<GifEntity>) {
        localDataSource.deleteGifs(gifList)
    }

    fun fetchLocalGifs(callback: FavoriteGifsCallback) {
        localDataSource.getFavoriteGifs(callback)
    }

    fun fetchGifsByCategory(categoryId: Int, callback: FavoriteGifsCallback) {
        remoteDataSource.loadTrending(categoryId, callback)
    }

    /**
     * The page number is passed to the remote source unchanged.
     */
    fun searchGifs(query: String, pageNum: Int, callback: FavoriteGifsCallback) {
        remoteDataSource.search(query, pageNum, callback)
    }
}
