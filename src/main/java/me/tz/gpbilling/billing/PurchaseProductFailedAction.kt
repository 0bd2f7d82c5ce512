/*
 * Handles a create-order failure. It dismisses the loading dialog and logs the result to
 * analytics. It also resets the shared developPayload to "" so that later Play callbacks cannot
 * act on a stale order's row, then asks the callback to hide its dialog.
 */
package me.tz.gpbilling.billing

import app.logging.BillingAnalytics
import logger.AppLogger

class PurchaseProductFailedAction(
        private val productId: String,
        private val productType: GooglePlayBillingClient.ProductType
    ) : (Int, String?) -> Unit {

    override fun invoke(errorCode: Int, reason: String?) {
        AppLogger.log("create order -> failed errorCode=$errorCode reason=$reason")
        GooglePlayBillingClient.dismissDialog()
        GooglePlayBillingClient.developPayload = ""
        BillingAnalytics.logCreateOrderResult(productId, false, errorCode = errorCode)
        GooglePlayBillingClient.currentCallback?.hideDialog()
    }
}
