package me.tz.gpbilling.data.request

/** Asks the pay server to deliver the subscription bought with purchaseToken for the order developerPayload. */
class DeliverSubsOrderRequest(
    private val userId: String,
    private val purchaseToken: String,
    private val developerPayload: String
) {
    fun toMapParams(): Map<String, Any?> =
        mapOf("userId" to userId, "purchaseToken" to purchaseToken, "developerPayload" to developerPayload)
}
