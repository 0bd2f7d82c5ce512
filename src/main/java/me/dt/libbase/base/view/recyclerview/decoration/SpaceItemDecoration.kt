package me.dt.libbase.base.view.recyclerview.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Leaves horizontalSpace pixels after each item and verticalSpace pixels below it. */
class SpaceItemDecoration(private val horizontalSpace: Int, private val verticalSpace: Int) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.right = horizontalSpace
        outRect.bottom = verticalSpace
    }
}
