/*
 * Measures drawn text width with a fresh Paint, returning 0 for null, and tests text for
 * blankness.
 */
package app.resource

import android.graphics.Paint

object TextUtil {
    @JvmStatic
    fun measureTextWidth(text: String?, textSize: Float): Float {
        text?.let {
            val paint = Paint()
            paint.textSize = textSize
            return paint.measureText(text)
        }
        return 0f
    }

    @JvmStatic
    fun isNotEmpty(text: String?): Boolean {
        return !isBlank(text)
    }

    @JvmStatic
    fun isBlank(text: String?): Boolean {
        // For example, "", "  " and "null" are all blank, so isNotEmpty returns false for each.
        if (text == null || text.isEmpty() || text != null && text.isBlank() || text == "null") {
            return true
        }
        return false
    }
}
