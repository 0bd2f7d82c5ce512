/*
 * Sets a TextView's text size in whole scale-independent pixels.
 */
package me.core.app.im.util.extension

import android.util.TypedValue
import android.widget.TextView

fun TextView.setTextSizeSp(size: Int) {
    setTextSize(TypedValue.COMPLEX_UNIT_SP, size.toFloat())
}
