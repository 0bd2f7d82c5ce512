package me.tz.gpbilling.data.response

/** data of a created subscription order: the payload that keys the local order and the Play purchase. */
data class CreateSubsOrderResponse(val developerPayload: String? = null)
