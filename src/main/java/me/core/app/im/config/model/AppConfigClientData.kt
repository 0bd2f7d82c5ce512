/*
 * Pairs a version string, defaulting to "-1", with an optional config.
 */
package me.core.app.im.config.model

import androidx.annotation.Keep

@Keep
data class AppConfigClientData(
    val version: String = "-1",
    val config: ConfigData? = null,
)
