/*
 * Holds product plan display settings and chooses description lines by product id, then device
 * language, then the generic desc list, then plan notes; it also maps billing periods to type
 * codes.
 */
package me.core.app.im.config.model

import androidx.annotation.Keep
import android.annotation.SuppressLint
import me.core.app.im.manager.DTApplication
import me.syvovik.app.im.log.TZLog
import app.plan.NumberPlanConfig

@Keep
data class PMConfig(
    val desc: List<String> = listOf(),
    val displayType: Int = 1,
    val product: List<PMProduct> = listOf(),
    val descLanguage: List<DescLanguage> = listOf(),
    val descIcon: List<Int> = listOf(),
    val review: List<Review> = listOf(),
)

@SuppressLint("NewApi")
fun PMConfig.getDescByLanguage(): List<String> {
    val language = DTApplication.getInstance().resources.configuration.locale.language
    TZLog.i("getDescByLanguage", "language iso code = $language")
    /**
     * The language match ignores case, and no match gives an empty list so the later fallbacks
     * apply.
     */
    val desc = descLanguage.firstOrNull { it.isoCountryCode.equals(language, true) }?.desc
        ?: listOf()
    return desc.ifEmpty { this.desc }.ifEmpty {
        NumberPlanConfig.getPlanNotes()
    }
}

fun PMConfig.getDescByProductId(productId: String?): List<String> {
    return if (productId == null) {
        getDescByLanguage()
    } else {
        val product = product.firstOrNull { it.productId == productId }
        // An unknown product, or one with an empty productDesc, falls back to the language-based
        // list.
        if (product == null) getDescByLanguage() else product.productDesc.ifEmpty {
            getDescByLanguage()
        }
    }
}

fun PMProduct.getPackageProductType(): Int {
    // The billing period in days maps to a type code; for example, 90 gives 2, and any unlisted
    // period gives 0.
    return when (this.billingPeriod) {
        7 -> 4
        30 -> 3
        90 -> 2
        180 -> 5
        365 -> 1
        else -> 0
    }
}
