/*
 * Holds one float setting whose default value is -1.
 */
package me.core.app.im.config.model

import androidx.annotation.Keep

@Keep
data class AdjustConfig(
    val consumptionGradientForAdjust: Float = -1f
)
