/*
 * Holds one integer setting for event upload, defaulting to 1.
 */
package me.core.app.im.config.model

import androidx.annotation.Keep

@Keep
data class AmpConfig(
    val allowUploadEvent: Int = 1
)
