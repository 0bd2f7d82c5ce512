package me.tz.gpbilling.billing

import app.pay.api.SubscriptionApiClient
import me.dt.libok.response.responsehandler.GsonResponseHandler
import me.tz.gpbilling.GooglePlayBillingLib
import me.tz.gpbilling.data.request.DeliverSubsOrderRequest
import me.tz.gpbilling.data.response.BaseResponse
import me.tz.gpbilling.data.response.DeliverSubsOrderResponse

/** Server calls that deliver paid subscription orders. */
object RestoreSubsOrders {
    fun deliverSubsProduct(purchaseToken: String, developPayload: String, handler: GsonResponseHandler<BaseResponse<DeliverSubsOrderResponse>>) {
        val userId = GooglePlayBillingLib.commonParam?.userId ?: ""
        SubscriptionApiClient().deliverSubsOrder(DeliverSubsOrderRequest(userId, purchaseToken, developPayload), handler)
    }
}
