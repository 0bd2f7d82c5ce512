package me.core.app.im.datatype

import com.android.billingclient.api.ProductDetails
import me.core.app.im.phonenumberadbuy.util.getProductNormalPricePhase
import me.core.app.im.phonenumberadbuy.util.getProductPromoPrice

data class PackageProduct(
    val productId: String = "",
    val expire: Int = 0,
    val _price: Double = 0.0,
    val desc: String? = "",
    val freeTrial: Int = 0,
    val type: Int = 0,
    val freeTrialPeriod: Int = 3,
    val _introPrice: Double = 0.0,//新人首次付费价格
    val introPeriod: Int = 0,//新人首次付费时长
    var GPPrice: String = "",
    var skuDetail: ProductDetails?,
    val priceCode: String? = ""
    ) {
    val introPrice: String
        get() {
            // With no promo phase this shows the normal price, which may be empty.
            return skuDetail.getProductPromoPrice()?.formattedPrice ?: price
        }
    val price: String
        get() {
            // Read only from skuDetail; _price is never used, and null details give "".
            return skuDetail.getProductNormalPricePhase()?.formattedPrice ?: ""
        }


}
