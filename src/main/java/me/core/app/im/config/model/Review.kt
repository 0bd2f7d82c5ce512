/*
 * Holds a reviewer name and review text, both empty by default.
 */
package me.core.app.im.config.model

import androidx.annotation.Keep

@Keep
data class Review(
    val name: String = "",
    val content: String = ""
)
