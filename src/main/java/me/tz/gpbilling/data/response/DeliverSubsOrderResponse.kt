package me.tz.gpbilling.data.response

/** data of a delivery reply: orderStatus 8 is delivered, 7 is a final failure. */
data class DeliverSubsOrderResponse(val orderStatus: Int = 0)

fun DeliverSubsOrderResponse?.isDeliverSuccess() = this?.orderStatus == 8
