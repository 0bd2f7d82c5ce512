/*
 * Builds analytics events for payment flows and hands each one to sendEvent. Every track method
 * forms an event name with buildEventName, joining a category from AdTypeNames to an action
 * suffix. It then packs its arguments into a hash map of parameters. The methods share no state
 * and can be called in any order.
 */
package me.core.app.im.phonenumberadbuy.event

import app.stats.AdTypeNames
import app.stats.TrackingEvents

object PaymentTracker {
    /**
     * Business type labels, kept as strings that can be passed to the businessType parameters
     * below.
     */
    const val BUSINESS_TYPE_BUY_CREDITS = "purchase_credits"

    //购买产品
    const val BUSINESS_TYPE_BUY_PACKAGE_PRODUCT = "purchase_package_product"

    //购买私密号码
    const val BUSINESS_TYPE_BUY_PRIVATE_NUMBER = "purchase_private_number"
    fun trackCreateOrderFinishEvent(
        productId: String?,
        payType: String,
        responseCode: Int?,
        reason: String?,
        businessType: String?
    ) {
        // With category C the name is "C_create_order"; null arguments stay in the map as null
        // values rather than being dropped.
        val eventName = buildEventName(AdTypeNames.paymentCategory, "create_order")
        val params = hashMapOf(
            "productId" to productId,
            "payType" to payType,
            "responseCode" to responseCode,
            "reason" to reason,
            "businessType" to businessType
        )
        sendEvent(eventName, params)
    }

    fun trackDeliverSuccessEvent(
        payType: String,
        productId: String?,
        businessType: String? = ""
    ) {
        val eventName = buildEventName(AdTypeNames.paymentCategory, "deliver_success")
        val params =
            hashMapOf("payType" to payType, "productId" to productId, "businessType" to businessType)
        sendEvent(eventName, params)
    }

    fun trackDeliverFailedEvent(
        productId: String?,
        responseCode: Int?,
        orderStatus: Int?,
        reason: String? = "",
        businessType: String? = ""
    ) {
        val eventName = buildEventName(AdTypeNames.paymentCategory, "deliver_failed")
        val params = hashMapOf(
            "productId" to productId,
            "responseCode" to responseCode,
            "orderStatus" to orderStatus,
            "reason" to reason,
            "businessType" to businessType
        )
        sendEvent(eventName, params)
    }

    /**
     * Joins the two parts with an underscore, so "C" and "pay" give "C_pay"; despite its name, the
     * second parameter is an action suffix, not a product.
     */
    private fun buildEventName(eventCategory: String, productId: String) =
        "${eventCategory}_${productId}"

    /**
     * The response code key embeds the pay type: payType "card" gives the key "card_responseCode",
     * and a null payType gives "null_responseCode".
     */
    fun trackPayEvent(productId: String?, payType: String?, responseCode: Int?,businessType:String?) {
        sendEvent(
            eventName = buildEventName(AdTypeNames.paymentCategory, "pay"),
            map = hashMapOf("productId" to productId, "payType" to payType, "${payType}_responseCode" to responseCode,"businessType" to businessType)
        )

    }
    /**
     * Puts productId into the event name, so "p1" yields "C_p1_pay" and null yields "C_null_pay";
     * only the response code goes into the map.
     */
    fun trackPayEvent(productId: String?, responseCode: String?) {
        sendEvent(
            eventName = buildEventName(AdTypeNames.paymentCategory, "${productId}_pay"),
            map = hashMapOf("responseCode" to responseCode)
        )
    }

    /**
     * Dialog events use the dialog tag category rather than the payment category.
     */
    fun trackPaymentDialogCancel(productItemId: String, bonus: Int) {
        sendEvent(
            buildEventName(
                AdTypeNames.paymentDialogTag,
                "payment_dialog_cancel"
            ), hashMapOf(
                "productItemId" to productItemId,
                "bonus" to bonus
            )
        )
    }

    fun trackPaymentDialogClick(paymentWay: String) {
        sendEvent(
            buildEventName(
                AdTypeNames.paymentDialogTag,
                "payment_dialog_click"
            ), hashMapOf("paymentWay" to paymentWay)
        )
    }

    fun trackPaymentDialogItemClick(productItemId: String, bonus: Int, paymentWay: String?) {
        sendEvent(
            buildEventName(
                AdTypeNames.paymentDialogTag,
                "payment_dialog_item_click"
            ), hashMapOf(
                "paymentWay" to paymentWay,
                "productItemId" to productItemId,
                "bonus" to bonus
            )
        )
    }

    fun trackPaymentTypeShow(payments: String) {
        sendEvent(
            buildEventName(
                AdTypeNames.paymentDialogTag,
                TrackingEvents.paymentTypeShow
            ), hashMapOf("payments" to payments)
        )
    }

    fun trackPointWalletActionClick() {
        // Sends the event name alone, with no parameter map.
        sendEvent(buildEventName(AdTypeNames.paymentDialogTag, TrackingEvents.showPaymentDialog))
    }
    fun trackPhoneNumberGetSuccessEvent(
        label: String
    ) {
        // Filed under the payment category even though it reports a phone number result.
        val eventName = buildEventName(
            eventCategory = AdTypeNames.paymentCategory,
            productId = "apply_private_phone_completed",
        )
        val params = hashMapOf(
            "label" to label,
        )
        sendEvent(eventName, params)
    }
}
