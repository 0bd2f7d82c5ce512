package app.resource

import android.view.View

object ViewSizeUtils {
    /** Gives the view a fixed width and height in pixels. */
    fun setViewSize(view: View, width: Int, height: Int) {
        val params = view.layoutParams ?: return
        params.width = width
        params.height = height
        view.layoutParams = params
    }
}
