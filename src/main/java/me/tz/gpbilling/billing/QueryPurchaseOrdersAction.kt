/*
 * Chooses the local orders that need delivery retried and hands them to retryFailedOrders.
 */
package me.tz.gpbilling.billing

import android.content.Context
import com.android.billingclient.api.Purchase
import logger.AppLogger
import me.tz.gpbilling.model.Order

class QueryPurchaseOrdersAction(
        private val acknowledgedList: List<Purchase>,
        private val context: Context
    ) : (List<Order>) -> Unit {

    override fun invoke(orderList: List<Order>) {
        if (orderList.isNotEmpty()) {
            AppLogger.log("local order list $orderList")
            val googlePurchasedProductId = acknowledgedList.map { with(GooglePlayBillingClient) { it.getFirstProductId() } }

            // A row qualifies only if it is purchased or confirmed and its sku is among Play's
            // acknowledged product ids. Example: with Play holding "A", the rows A-purchased,
            // B-confirmed and A-created leave only A-purchased.
            val matched = orderList.filter { (it.state == GooglePlayBillingClient.OrderState.PURCHASED.state || it.state == GooglePlayBillingClient.OrderState.CONFIRMED.state) }
                                .filter { googlePurchasedProductId.contains(it.sku) }
            GooglePlayBillingClient.retryFailedOrders(context, matched)
        }
    }
}
