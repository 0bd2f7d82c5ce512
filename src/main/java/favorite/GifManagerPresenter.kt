package favorite

import me.elrania.app.expression.data.entity.GifEntity

/** Drives the favorite GIF manager: shows the favorites, deletes the chosen ones and toggles the select mode. */
interface GifManagerPresenter {
    fun start()

    /** Deletes the given favorites. */
    fun showGifs(gifList: List<GifEntity>)

    /** Switches the select mode on or off. */
    fun showLoadError()
}
