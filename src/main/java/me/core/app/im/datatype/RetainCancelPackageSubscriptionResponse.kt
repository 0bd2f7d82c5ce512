/*
 * Serializable retention reply; show() reports whether its open flag is set.
 */
package me.core.app.im.datatype

data class RetainCancelPackageSubscriptionResponse (

    val productId: String = "",
    var phoneNum: String = "",
    val open: String = "", // 1表示开着
    val price: String = "",
    val oldProductId: String = "",
    val remainDay: String = ""
) : java.io.Serializable

/**
 * Exact match on "1"; the default empty string yields false.
 */
fun RetainCancelPackageSubscriptionResponse.show(): Boolean {
    return this.open == "1"
}
