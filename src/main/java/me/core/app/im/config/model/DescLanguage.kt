/*
 * Links a locale code to its description lines, which PMConfig matches ignoring case.
 */
package me.core.app.im.config.model

import androidx.annotation.Keep

@Keep
data class DescLanguage(
    val isoCountryCode: String = "",
    val desc: List<String> = listOf(),
)
