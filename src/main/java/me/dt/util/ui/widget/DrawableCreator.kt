package me.dt.util.ui.widget

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable

object DrawableCreator {
    /** Builds a background in one colour normally and another while pressed; colours are "#AARRGGBB" or "#RRGGBB". */
    class SelectorBuilder(private val normalColor: String, private val pressedColor: String) {
        private var shape = GradientDrawable.RECTANGLE
        private var cornerRadii: FloatArray? = null

        fun setShape(shape: Int) = apply { this.shape = shape }

        /** Four radii, top-left, top-right, bottom-right and bottom-left, each used for both axes. */
        fun setCornerRadii(radii: FloatArray) = apply { cornerRadii = radii }

        fun build(): StateListDrawable = StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_pressed), shapeOf(pressedColor))
            addState(intArrayOf(), shapeOf(normalColor))
        }

        private fun shapeOf(color: String) = GradientDrawable().apply {
            shape = this@SelectorBuilder.shape
            setColor(Color.parseColor(color))
            this@SelectorBuilder.cornerRadii?.let { r -> cornerRadii = r.flatMap { listOf(it, it) }.toFloatArray() }
        }
    }
}
