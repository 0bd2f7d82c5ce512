/*
 * Holds up to four optional price entries for display, each pairing price text with its product
 * id.
 */
package me.core.app.im.phonenumber.buy.model

/**
 * 专门用于给UI使用的付费信息结构体
 */
data class PriceInfoOfPhoneNumberForUI(
    val firstItemData: PriceItemData?,
    val secondItemData: PriceItemData?,
    val thirdItemData: PriceItemData?,
    val fourthItemData: PriceItemData?
) {
    /**
     * True only when all four slots are null.
     */
    fun isEmpty(): Boolean {
        return firstItemData == null && secondItemData == null
                && thirdItemData == null && fourthItemData == null
    }

    data class PriceItemData(
        val priceInfo: String,
        val priceDescription: String?,
        val saveTip: String?,
        val productID: String
    )
}
