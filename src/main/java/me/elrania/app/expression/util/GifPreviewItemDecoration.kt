/*
 * Puts topSpacing above every item and a zero left inset when the RecyclerView uses a
 * GridLayoutManager; any other layout manager leaves the offsets untouched.
 */
package me.elrania.app.expression.util

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class GifPreviewItemDecoration(
    val columnSpacing: Int,
    val topSpacing: Int
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val layoutManager = parent.layoutManager
        if (layoutManager is GridLayoutManager) {
            outRect.top = topSpacing
            outRect.left = 0
        }
    }
}
