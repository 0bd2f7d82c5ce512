package gifdata

import me.elrania.app.expression.data.entity.GifEntity

/** Receives the GIFs a load found, or the reason it failed. */
interface FavoriteGifsCallback {
    fun onSuccess(gifList: List<GifEntity>)

    fun onError(message: String?, exception: Exception?)
}
