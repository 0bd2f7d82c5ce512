package callback

import me.tz.gpbilling.billing.AcknowledgeFailInfo
import me.tz.gpbilling.billing.DeliverFailInfo

/** What a purchase screen hears of each step of a Play purchase. */
interface PurchaseCallback {
    fun orderCreateSuccess(productId: String, developerPayload: String)
    fun purchaseSuccess(productId: String, orderId: String?, originalJson: String)
    fun purchaseFail(errorMsg: String?, errorCode: Int)
    fun consumeSuccess(productId: String)
    fun consumeFail(developPayload: String, originalJson: String)
    fun acknowledgeSuccess(productId: String)
    fun acknowledgeFail(failInfo: AcknowledgeFailInfo)
    fun deliverSuccess(productId: String)
    fun deliverFail(failInfo: DeliverFailInfo)
    fun hideDialog()
}
