/*
 * Spaces items in a grid: every item gets bottom spacing, and all columns but the first get left
 * spacing. Other layout managers get no offsets.
 */
package me.elrania.app.expression.util

import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class GifManageItemDecoration : RecyclerView.ItemDecoration() {
    var spacing = 0

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val layoutManager = parent.layoutManager
        if (layoutManager is GridLayoutManager) {
            // With 4 spans, position 5 lands in column 1 and so receives left spacing.
            val column = parent.getChildAdapterPosition(view) % layoutManager.spanCount
            if (column != 0) {
                outRect.left = spacing
            }

            outRect.bottom = spacing
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)
    }
}
