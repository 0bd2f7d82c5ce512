/*
 * Handles a successful create-order reply by starting the Play purchase for that order.
 */
package me.tz.gpbilling.billing

import app.logging.BillingAnalytics
import android.app.Activity
import com.android.billingclient.api.ProductDetails
import logger.AppLogger
import me.tz.gpbilling.model.Order
import me.tz.gpbilling.model.db.OrdersDao

/**
 * 订单创建成功后，保存本地订单并拉起支付
 */
class PurchaseProductSuccessAction(
    private val productId: String,
    private val productType: GooglePlayBillingClient.ProductType,
    private val activity: Activity,
    private val productDetails: ProductDetails,
    private val selectedOfferIndex: Int,
    private val oldProductId: String,
    private val replacementMode: Int
    ): (String) -> Unit {
    override fun invoke(developerPayload: String) {
        AppLogger.log("create order -> success developerPayload=$developerPayload")
        GooglePlayBillingClient.dismissDialog()
        // This must be set before startPurchaseFlow, because the Play listeners read the shared
        // field to find the row to update or delete.
        GooglePlayBillingClient.developPayload = developerPayload
        BillingAnalytics.logCreateOrderResult(productId, false, developerPayload)
        GooglePlayBillingClient.currentCallback?.orderCreateSuccess(productId, developerPayload)

        // The row starts as created; later stages move it to purchased and confirmed, keyed by
        // this payload.
        val order = Order().apply {
            sku = productId
            state = GooglePlayBillingClient.OrderState.CREATED.state
            createTime = System.currentTimeMillis().toString()
            this.developerPayload = GooglePlayBillingClient.developPayload
            skuType = productType.type
        }

        // The insert is asynchronous, so it may not have finished when the purchase flow starts.
        OrdersDao.insertAsync(activity, order)
        GooglePlayBillingClient.startPurchaseFlow(activity, developerPayload, productType, productDetails, selectedOfferIndex, oldProductId, replacementMode)
    }
}
