package me.tz.gpbilling.billing

/** A purchase the server did not deliver, with what a later delivery needs. */
class DeliverFailInfo {
    var productId = ""
    var developPayload = ""
    var originalJson = ""
}
