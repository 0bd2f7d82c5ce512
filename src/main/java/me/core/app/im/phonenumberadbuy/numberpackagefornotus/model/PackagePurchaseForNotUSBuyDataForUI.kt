/*
 * Holds the weekly and monthly product entries for a purchase screen, and either entry may be
 * null.
 */
package me.core.app.im.phonenumberadbuy.numberpackagefornotus.model

import com.android.billingclient.api.ProductDetails

data class PackagePurchaseForNotUSBuyDataForUI(
    val productWeek: ProductItemForUI?,
    val productMonth: ProductItemForUI?,
) {
    /**
     * Most fields are var with empty defaults so they can be filled in after creation, and
     * priceText is typed Any.
     */
    data class ProductItemForUI(
        val productId: String = "",
        var priceText: Any = "",
        var billedPeriod: String = "",
        var priceIntroductory: String = "",
        var priceIntroductoryText: String = "",
        var skuDetails: ProductDetails? = null
    )
}
