package me.core.app.im.config.model

import androidx.annotation.Keep

/**
 * Kept from shrinking; all lists default to empty and displayType to 1.
 */
@Keep
data class PMConfig(
    val desc: List<String> = listOf(),
    val displayType: Int = 1,
    val product: List<PMProduct> = listOf(),
    val descLanguage: List<DescLanguage> = listOf(),
    val descIcon: List<Int> = listOf(),
    val review: List<Review> = listOf(),
)
