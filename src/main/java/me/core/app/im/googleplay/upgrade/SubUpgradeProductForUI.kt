/*
 * Plain data for the upgrade dialog: the current low product id and the higher products offered in
 * its place.
 */
package me.core.app.im.googleplay.upgrade

data class SubUpgradeProductForUI(
    var lowProduct: String = "",
    var highProductList: List<SubProduct> = emptyList()
) {

    data class SubProduct(
        var productId: String = "",
        var price: String = "",
        var priceDesc: String = "",
        var periodDesc: String = ""
    )
}
