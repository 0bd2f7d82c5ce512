package me.elrania.app.expression.search

import me.elrania.app.expression.data.entity.GifEntity

/** The GIF search view, as its presenter sees it. */
interface GifSearchCallback {
    var presenter: GifSearchPresenter2

    fun refreshGifList(data: List<GifEntity>, isTrending: Boolean)

    fun onLoadGifFailed(message: String?, exception: Exception?)

    fun showAddFavoriteSuccessHint()

    fun showAddFavoriteFailedHint()
}

/** Loads trending or searched GIFs for the view and saves favorites. */
interface GifSearchPresenter2 {
    fun loadGifs()

    fun onSearchQuery(query: String)

    fun addFavorite(gif: GifEntity)
}
