/*
 * Holds an integer flag, defaulting to 0, and a list of campaign strings.
 */
package me.core.app.im.config.model

import androidx.annotation.Keep

@Keep
data class ChangeNumberSwitch(
    val isUSOrganicAdapted: Int = 0,
    val campaignAdapted: List<String> = listOf(),
)
