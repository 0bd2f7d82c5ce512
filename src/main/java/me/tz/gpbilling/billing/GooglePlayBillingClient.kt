/*
 * A process-wide singleton that runs the Google Play purchase pipeline and holds the state each
 * stage shares. PurchaseProductSuccessAction sets developPayload and calls startPurchaseFlow. On
 * Play success, the local order row is marked purchased, and the purchases are dispatched: in-app
 * items are consumed and subscriptions are acknowledged. A successful acknowledge marks the row
 * confirmed and calls deliverSubsProduct, which asks the backend to deliver and deletes the row
 * when that succeeds. gpManager must be assigned before any purchase, consume or acknowledge call,
 * and currentCallback receives each stage's outcome.
 */
package me.tz.gpbilling.billing

import app.logging.BillingAnalytics
import android.app.Activity
import android.app.Dialog
import android.content.Context
import callback.PurchaseCallback
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import java.lang.ref.WeakReference
import logger.AppLogger
import me.dt.gpsub.GPManager
import me.dt.gpsub.GpConsumeListener
import me.dt.gpsub.GpPurchaseListener
import me.dt.libok.response.responsehandler.GsonResponseHandler
import me.tz.gpbilling.GooglePlayBillingLib
import me.tz.gpbilling.data.response.BaseResponse
import me.tz.gpbilling.data.response.DeliverSubsOrderResponse
import me.tz.gpbilling.data.response.isDeliverSuccess
import me.tz.gpbilling.data.response.isSuccess
import me.tz.gpbilling.model.Order
import me.tz.gpbilling.model.db.OrdersDao
import billing.ui.LoadingDialog

object GooglePlayBillingClient {

    /**
     * lateinit, so touching it before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var gpManager: GPManager
    /**
     * Held weakly so the singleton does not pin an Activity; once it is cleared, the dialog
     * helpers do nothing.
     */
    var activityRef: WeakReference<Activity>? = null
    /**
     * Created on first use by showLoadingDialog and reused after that; it is dismissed only
     * through dismissDialog.
     */
    var loadingDialog: Dialog? = null
    var currentCallback: PurchaseCallback? = null
    var purchaseList: List<Purchase> = ArrayList()
    /**
     * Payload of the order in flight. It is set on create-order success and reset to "" on
     * failure. The Play listeners read it when they fire, not when they are registered.
     */
    var developPayload: String? = ""
    /**
     * Searched by product id in startPurchaseFlow to find the purchase token being replaced.
     */
    val ownedPurchases = ArrayList<Purchase>()
    val productDetailsList = ArrayList<ProductDetails>()
    /**
     * When this is null, every DAO call wrapped in appContext?.let is skipped.
     */
    var appContext: Context? = null

    /**
     * orderId is the developer payload from create-order. oldProductId selects the owned purchase
     * to replace; when none matches, oldPurchaseToken is null and the purchase is treated as new.
     */
    fun startPurchaseFlow(activity: Activity,
                          orderId: String,
                          productType: ProductType,
                          productDetails: ProductDetails,
                          selectedOfferIndex: Int,
                          oldProductId: String,
                          subscriptionUpdateReplacementMode: Int) {
        val oldPurchaseToken = ownedPurchases.firstOrNull { it.getFirstProductId() == oldProductId }?.purchaseToken
        AppLogger.log("purchase -> productId = ${productDetails.productId}, type=${productType.type}, developPayload=$developPayload, oldPurchaseToken=${oldPurchaseToken}")
        val productId = productDetails.productId
        BillingAnalytics.logStartPurchase(productId)
        val userId = GooglePlayBillingLib.commonParam?.userId ?: ""
        gpManager.purchase(activity,
                           userId,
                           orderId,
                           GooglePlayBillingLib.isInitialized,
                           productType.type,
                           productDetails,
                           selectedOfferIndex,
                           oldPurchaseToken,
                           subscriptionUpdateReplacementMode,
                           object: GpPurchaseListener {
                               override fun onPurchaseFail(errorMsg: String?, errorCode: Int) {
                                   AppLogger.log("purchase -> onPurchaseFail, errorMsg=$errorMsg, errorCode=$errorCode")
                                   // For any code except 6, the local row keyed by developPayload
                                   // is deleted; with code 6 the row is kept.
                                   if (errorCode != 6) {
                                       OrdersDao.deleteAsync(activity, developPayload ?: "")
                                   }
                                   currentCallback?.purchaseFail(errorMsg, errorCode)
                                   // A user cancel is logged to analytics apart from other
                                   // failures, but both cases reach purchaseFail.
                                   if (errorCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                                       BillingAnalytics.logCancelPurchase(productDetails.productId)
                                   } else {
                                       BillingAnalytics.logPurchaseFail(productDetails.productId, errorCode)
                                   }
                               }

                               override fun onPurchaseSuccess(msg: String?, purchases: List<Purchase>?) {
                                   AppLogger.log("purchase -> onPurchaseSuccess type=$msg, currDevelopPayload=$developPayload, purchases=${purchases} ")

                                   // An empty list is only logged, so no callback fires and the
                                   // row stays in its prior state.
                                   if (!purchases.isNullOrEmpty()) {
                                       // 对比是否是本次下单的正确回调
                                       val purchase = purchases[0]
                                       val accountId = purchase.accountIdentifiers?.obfuscatedAccountId
                                       val profileId = purchase.accountIdentifiers?.obfuscatedProfileId

                                       // The check runs only when Play returns both ids; if either
                                       // is missing, the purchase is accepted. Example: accountId
                                       // "u1" and userId "u1" match, but profileId "o2" differs
                                       // from orderId "o1", so the row for "o1" is deleted and the
                                       // method returns without notifying currentCallback.
                                       if (!accountId.isNullOrEmpty() && !profileId.isNullOrEmpty() && (accountId != userId || profileId != orderId)) {
                                           BillingAnalytics.logPurchaseNotMatch()
                                           appContext?.let { OrdersDao.deleteAsync(it, orderId) }
                                           AppLogger.log("information not matched. accountId=$accountId userId=$userId, profileId=$profileId orderId=$orderId")
                                           return
                                       }
                                       BillingAnalytics.logPurchaseSuccess(productDetails.productId)
                                       // Only the first purchase's JSON is stored on the row.
                                       OrdersDao.updateAsync(activity, developPayload ?: "", OrderState.PURCHASED.state, purchases[0].originalJson)
                                       currentCallback?.purchaseSuccess(productId, purchase.orderId, purchase.originalJson)
                                       // Each purchase is paired with the same payload so the size
                                       // check in consumePurchases or acknowledgeSubsPurchases
                                       // passes. Nothing is dispatched if developPayload is null.
                                       developPayload?.let { payload ->
                                           dispatchPurchases(productType, Array(purchases.size){payload}.toList(), purchases)
                                       }
                                   } else {
                                       AppLogger.log("purchase -> purchase success but purchase list from google play is empty")
                                   }
                               }
                           })
    }

    /**
     * The backend is asked to deliver using the purchase token and payload. On success the local
     * row is deleted; on failure it is kept unless the server reports order status 7, so
     * retryFailedOrders can redeliver it.
     */
    fun deliverSubsProduct(productId: String, originalJson: String, developPayload: String, isAutoRetryOrder: Boolean = false) {
        AppLogger.log("deliverSubsProduct -> productId=$productId, developPayload=$developPayload, isAutoRetryOrder=$isAutoRetryOrder")
        val successAction: () -> Unit = {
            AppLogger.log("deliverSubsProduct -> onSuccess")
            dismissDialog()
            appContext?.let { OrdersDao.deleteAsync(it, developPayload) }
            currentCallback?.deliverSuccess(productId)
            if (isAutoRetryOrder) {
                // Only auto-retry deliveries ask paramsProvider to refresh for this subscription.
                GooglePlayBillingLib.paramsProvider?.invoke(ProductType.SUBS, productId)
            }
            BillingAnalytics.logQueryProductStatus(productId, true)
        }

        val failedAction: (errorCode: Int?, errorMsg: String?, state: Int) -> Unit = { errorCode: Int?, errorMsg: String?, orderState: Int ->
            AppLogger.log("deliverSubsProduct -> onFailure errorCode=$errorCode errorMsg=$errorMsg")
            dismissDialog()
            val failInfo = DeliverFailInfo().apply {
                this.productId = productId
                this.developPayload = developPayload
                this.originalJson = originalJson
            }
            currentCallback?.deliverFail(failInfo)
            if (orderState == 7) {
                appContext?.let { OrdersDao.deleteAsync(it, developPayload) }
            }
            BillingAnalytics.logQueryProductStatus(productId, false, errorCode ?: 0)
        }

        GooglePlayBillingLib.checkInit()
        // The Purchase is built from the stored JSON with an empty signature only to read its
        // purchaseToken.
        val purchase = Purchase(originalJson, "")
        RestoreSubsOrders.deliverSubsProduct(purchase.purchaseToken, developPayload, object: GsonResponseHandler<BaseResponse<DeliverSubsOrderResponse>>() {
            override fun onSuccess(statusCode: Int, response: BaseResponse<DeliverSubsOrderResponse>?) {
                dismissDialog()
                AppLogger.log("deliverSubsProduct -> response=$response")

                // Delivery counts only when both the envelope and the data report success; a null
                // response falls to failure with code 0 and state 0.
                if (response?.isSuccess() == true && response.data.isDeliverSuccess()) {
                    successAction.invoke()
                } else {
                    failedAction.invoke(response?.errCode ?: 0, response?.reason, response?.data?.orderStatus ?: 0)
                }

                // hideDialog runs after either branch of onSuccess, but not from onFailure.
                currentCallback?.hideDialog()
            }

            override fun onFailure(statusCode: Int, errorMsg: String?) {
                // State 0 never equals 7, so a transport failure always keeps the local row.
                failedAction.invoke(-1000, errorMsg, 0)
            }
        })
    }

    fun dismissDialog() {
        val activity = activityRef?.get()
        // The dialog is dismissed only while its activity is alive, because dismissing a dialog
        // whose window is gone can throw on Android.
        if (activity != null && (!activity.isFinishing && !activity.isDestroyed)) {
            loadingDialog?.dismiss()
        }
    }

    private fun showLoadingDialog(isAutoCreateSubOrder: Boolean = false) {
        // Auto-created or restore orders show no dialog.
        if (isAutoCreateSubOrder.not()) {
            val activity = activityRef?.get() ?: return
            if (!activity.isFinishing && !activity.isDestroyed) {
                if (loadingDialog == null) {
                    loadingDialog = LoadingDialog(activity)
                }
                // The null check does not cover show(): a dialog already on screen is left alone,
                // so repeated calls do not stack.
                if (loadingDialog != null && loadingDialog?.isShowing!!.not()) {
                    loadingDialog?.show()
                }
            }
        }
    }

    //拉取未完成的订单重新验证发货
    fun retryFailedOrders(context: Context, orderList: List<Order>) {
        // Each order is handled on its own, and subscription deliveries run asynchronously, so
        // results come back through currentCallback in no fixed order.
        for (order in orderList) {
            AppLogger.log("retry deliver failed order = ${order.sku}")
            // Without JSON or a payload a row cannot be redelivered, so it is deleted; a null
            // payload deletes by key "".
            if (order.originalJson.isNullOrEmpty() || order.developerPayload.isNullOrEmpty()) {
                OrdersDao.deleteAsync(context, order.developerPayload ?: "")
                continue
            }

            // Rows whose skuType is neither "inapp" nor "subs" are left untouched.
            if (order.skuType == "inapp") {
                retryInappOrders()
                continue
            } else {
                // 如果是订阅商品，继续调用后端接口完成验证
                if (order.skuType == "subs") {
                    deliverSubsProduct(order.sku ?: "", order.originalJson ?: "", order.developerPayload ?: "", true)
                }
            }
        }
    }

    private fun retryInappOrders() {
        // nothing to retry for in-app orders
    }

    /**
     * isFromRestore reaches acknowledgePurchase as isAutoCreateSubOrder, which hides the dialog
     * and marks later delivery as an auto retry.
     */
    private fun dispatchPurchases(productType: ProductType, developPayloadList: List<String>, purchaseList: List<Purchase>, isFromRestore: Boolean = false) {
        when(productType) {
            ProductType.INAPP -> consumePurchases(developPayloadList, purchaseList)
            ProductType.SUBS -> acknowledgeSubsPurchases(developPayloadList, purchaseList, isFromRestore)
        }
    }

    private fun consumePurchase(developPayload: String, purchase: Purchase) {
        gpManager.consumePurchaseAsync(purchase, object: GpConsumeListener {
            override fun onConsumeFail(errorCode: Int, debugMessage: String?) {
                // The payload and JSON let the caller try the consume again.
                currentCallback?.consumeFail(developPayload, purchase.originalJson)
            }

            override fun onConsumeSuccess(msg: String?) {
                currentCallback?.consumeSuccess(purchase.getFirstProductId())
                retryInappOrders()
            }
        })
    }

    private fun consumePurchases(developPayloadList: List<String>, purchases: List<Purchase>) {
        // The two lists are paired by index, so if their sizes differ nothing is consumed and no
        // callback fires.
        if (developPayloadList.size != purchases.size) {
            return
        }
        showLoadingDialog()
        for (index in purchases.indices) {
            consumePurchase(developPayloadList[index], purchases[index])
        }
    }

    private fun acknowledgeSubsPurchases(developPayloadList: List<String>, purchases: List<Purchase>, isFromRestore: Boolean = false) {
        // The same index-pairing rule as consumePurchases: a size mismatch returns silently.
        if (developPayloadList.size != purchases.size) {
            return
        }

        for (index in purchases.indices) {
            acknowledgePurchase(developPayloadList[index], purchases[index], isFromRestore)
        }
    }

    /**
     * On success the row is marked confirmed before delivery starts. The loading dialog stays up
     * until deliverSubsProduct dismisses it.
     */
    private fun acknowledgePurchase(developPayload: String, purchase: Purchase, isAutoCreateSubOrder: Boolean = false) {
        AppLogger.log("acknowledgeNonConsumablePurchasesAsync -> developPayload=$developPayload，purchase=$purchase")

        showLoadingDialog(isAutoCreateSubOrder)
        gpManager.acknowledgeNonConsumablePurchasesAsync(purchase, object : GpConsumeListener {
            override fun onConsumeFail(errorCode: Int, debugMessage: String?) {
                AppLogger.log("acknowledgeNonConsumablePurchasesAsync -> onConsumeFail errorCode=$errorCode, debugMessage=$debugMessage")
                // On failure the dialog is dismissed here, since delivery never starts.
                dismissDialog()
                val failInfo = AcknowledgeFailInfo().apply {
                    this.purchase = purchase
                    this.developPayload = developPayload
                    this.isAutoRetryOrder = isAutoCreateSubOrder
                }
                currentCallback?.acknowledgeFail(failInfo)
                BillingAnalytics.logAcknowledge(purchase.getFirstProductId(), false, errorCode)
            }

            override fun onConsumeSuccess(msg: String?) {
                AppLogger.log("acknowledgeNonConsumablePurchasesAsync -> onConsumeSuccess")
                currentCallback?.acknowledgeSuccess(purchase.getFirstProductId())
                BillingAnalytics.logAcknowledge(purchase.getFirstProductId(), true)
                appContext?.let { OrdersDao.updateAsync(it, developPayload, OrderState.CONFIRMED.state, purchase.originalJson) }
                deliverSubsProduct(purchase.getFirstProductId(), purchase.originalJson, developPayload, isAutoCreateSubOrder)
            }
        })
    }

    /**
     * Multi-product purchases use only the first product id; a purchase with no products yields
     * "".
     */
    fun Purchase.getFirstProductId() = this.products.firstOrNull() ?: ""

    /**
     * type is passed to Play and stored as the row's skuType, which retryFailedOrders compares
     * against "inapp" and "subs".
     */
    enum class ProductType(val type: String) {
        INAPP("inapp"),
        SUBS("subs")
    }

    /**
     * A row moves from created to purchased to confirmed and is deleted once delivery succeeds.
     * QueryPurchaseOrdersAction retries only purchased and confirmed rows.
     */
    enum class OrderState(val state: String) {
        CREATED("created"),
        PURCHASED("purchased"),
        CONFIRMED("confirmed")
    }
}
