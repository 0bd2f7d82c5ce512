/*
 * Holds a switch value defaulting to 1 and a list of campaign strings.
 */
package me.core.app.im.config.model

import androidx.annotation.Keep

@Keep
data class PreGuidePayLocalPushConfig(
    val switch: Int = 1,
    val campaigns: List<String> = listOf()
)
