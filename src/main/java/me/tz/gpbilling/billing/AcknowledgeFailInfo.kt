package me.tz.gpbilling.billing

import com.android.billingclient.api.Purchase

/** A purchase that Play did not acknowledge, with its order payload. */
class AcknowledgeFailInfo {
    var purchase: Purchase? = null
    var developPayload = ""
    var isAutoRetryOrder = false
}
