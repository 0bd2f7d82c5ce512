/*
 * Sends billing analytics events through DTEvent, mostly with module "gpbilling" and category "4".
 * Each typed method builds a parameter map and calls logEvent. logEvent sends the event, then
 * hands every product from GooglePlayBillingLib.getProductList() to PendingOrderHandler.handle and
 * sends one extra createOrder event per product.
 */
package app.logging

import app.order.PendingOrderHandler
import com.dt.client.android.analytics.DTEvent
import me.tz.gpbilling.GooglePlayBillingLib

object BillingAnalytics {

  fun logEvent(module: String, type: String, category: String = "", eid: Long = 0, params: Map<String, Any?>? = null) {
    DTEvent.event(module, type, category, eid, params)
    // A null list skips the loop. Example: two products mean two handle calls and two extra
    // createOrder events for each logged event.
    GooglePlayBillingLib.getProductList()?.forEach { product ->
      PendingOrderHandler.handle(product)
      DTEvent.event("gpbilling", "createOrder", "")
    }
  }

  fun logAcknowledge(productId: String, success: Boolean, errorCode: Int = 0) {
    // success is sent as result 1 or 0.
    logEvent("gpbilling", "acknowledge", "4", params = mapOf("productId" to productId, "result" to if (success) 1 else 0, "errorCode" to errorCode))
  }

  fun logCreateOrderResult(productId: String, success: Boolean, orderId: String = "", errorCode: Int = 0) {
    // The product id goes under the key "createOrderResult", and orderId defaults to an empty
    // string.
    logEvent("gpbilling", "createOrderResult", "4", params = mapOf("createOrderResult" to productId, "result" to if (success) 1 else 0, "orderId" to orderId, "errorCode" to errorCode))
  }

  fun logQueryProductStatus(productId: String, success: Boolean, errorCode: Int = 0) {
    // status is always sent as 8, whatever the input.
    logEvent("gpbilling", "queryProductStatus", "4", params = mapOf("productId" to productId, "result" to if (success) 1 else 0, "status" to 8, "errorCode" to errorCode))
  }

  fun logCancelPurchase(productId: String) {
    logEvent("gpbilling", "cancelPurchase", "4", params = mapOf("productId" to productId))
  }

  fun logPurchaseFail(productId: String, errorCode: Int) {
    logEvent("gpbilling", "purchaseFail", "4", params = mapOf("productId" to productId, "errorCode" to errorCode))
  }

  fun logPurchaseNotMatch() {
    // No params are given, so DTEvent receives null.
    logEvent("gpbilling", "purchaseNotmatch", "4")
  }

  fun logStartPurchase(productId: String) {
    logEvent("gpbilling", "startPurchase", "4", params = mapOf("productId" to productId))
  }

  fun logPurchaseSuccess(productId: String) {
    logEvent("gpbilling", "purchaseSuccess", "4", params = mapOf("productId" to productId))
  }

}
