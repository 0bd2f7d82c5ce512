/*
 * Runs Google Play subscription purchases of phone numbers on top of the parent purchase activity.
 * connectGpServiceAndGetProductDetail connects the billing manager for every Play id in
 * productList. Product details come back through showProductList into googlePlayPayInitListener,
 * which initCashPayAndGooglePlayPay sets so a caller can suspend until they arrive.
 * startGooglePlayPay builds a product, refreshes the purchase quota when it has expired, then
 * creates a subscription order, and the billing callbacks report the outcome through the abstract
 * and open hooks. Coroutines run in a main scope with a logging exception handler, cancelled in
 * onDestroy.
 */
package me.core.app.im.phonenumber

import android.content.DialogInterface
import app.dialog.CustomDialog
import app.billing.BillingMgr
import app.billing.GooglePlayPurchaseQuota
import app.stats.GaTracker
import app.stats.TrackingEvents
import com.android.billingclient.api.ProductDetails
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.plus
import kotlinx.coroutines.suspendCancellableCoroutine
import me.core.app.im.activity.PurchaseCommonActivityForPhoneNumberBuy
import me.core.app.im.datatype.PrivatePhonePurchaseInfo
import me.core.app.im.googleplay.GooglePlayBillingCallBack
import me.core.app.im.googleplay.GooglePlayBillingClient
import me.core.app.im.googleplay.api.CreateSubscriptionOrderParams
import me.core.app.im.phonenumber.buy.model.GooglePlayPayInitListener
import me.core.app.im.phonenumberadbuy.event.AFEventForAdBuy
import me.core.app.im.phonenumberadbuy.event.EventPaymentType
import me.core.app.im.phonenumberadbuy.event.EventProductType
import me.core.app.im.phonenumberadbuy.event.FBEventForAdBuy
import me.core.app.im.phonenumberadbuy.event.PackageNumberTracker
import me.core.app.im.phonenumberadbuy.event.PaymentTracker
import me.core.app.im.util.ToolsForConnect
import me.elrania.app.im.core.R
import me.syvovik.app.im.datatype.DTGPInAppProduct
import me.syvovik.app.im.datatype.DTVirtualProduct
import me.syvovik.app.im.datatype.PrivatePhoneInfoCanApply
import me.syvovik.app.im.log.TZLog

abstract class PhoneNumberPayBaseActivity : PurchaseCommonActivityForPhoneNumberBuy(), CoroutineScope {

    /**
     * Called from onPurchaseFailed whatever the mayBePurchased flag says.
     */
    abstract fun onGooglePlayPayUnSuccess()

    /**
     * Called when the purchase itself succeeds; delivery of the number is reported separately
     * through the deliver hooks.
     */
    abstract fun googlePlayPaySuccess()

    /**
     * Empty by default; receives the delivery error codes after they have been sent to
     * PaymentTracker.
     */
    open fun googlePlayPayNumberDeliverUnSuccess(errorCode: Int, subErrorCode: Int, message: String?) {

    }

    /**
     * Empty by default; runs before the move to the private phone view and before any success
     * events are sent.
     */
    open fun googlePlayPayNumberDeliverSuccess() {

    }

    /**
     * The parameter names are swapped relative to onClickGooglePlay but the types match, so
     * itemApply here becomes its purchaseInfo. A null item does nothing.
     */
    private fun checkAndPurchaseUsingGooglePlay(item: DTVirtualProduct?, purchaseInfo: PrivatePhoneInfoCanApply, itemApply: PrivatePhonePurchaseInfo) {
        TZLog.i(tag, "checkAndPurchaseUsingGooglePlay")
        if (item == null) return
        onClickGooglePlay(item, itemApply, purchaseInfo)
    }

    /**
     * Returns silently when the network check fails, when the product is null, or when no SKU
     * details exist for it, and shows a dialog when pricing is missing.
     */
    private fun onClickGooglePlay(productItem: DTVirtualProduct?, purchaseInfo: PrivatePhonePurchaseInfo, itemApply: PrivatePhoneInfoCanApply) {
        if (!ToolsForConnect.CheckNetworkStatusForLogined(this)) {
            return
        }
        TZLog.i(tag, "onClickGooglePlay")
        if (productItem == null) {
            TZLog.i(tag, "onClickGooglePlay productItem is empty")
            return
        }
        // The virtual product's id is matched against productList entries to find the Play product
        // id; if several entries match, the last one wins, and if none match, the lookup below
        // uses the initial value.
        var subsProductId = ""
        productList.forEach { product ->
            if(productItem.productId == product.productId) {
                subsProductId = product.gpProductId
            }
        }
        val skuDetail = gpBillingManager.getSkuDetails(subsProductId)
        if (null == skuDetail) {
            TZLog.i(tag, "skuDetail is null")
            return
        }
        // Only the first offer's first pricing phase is read; a null anywhere in this chain is
        // treated as a Google Play app that is too old.
        val priceDetails = skuDetail.subscriptionOfferDetails?.get(0)?.pricingPhases?.pricingPhaseList?.get(0)
        if (priceDetails == null) {
            GaTracker.getInstance().sendEvent("gp_billing", "gp_inapp_gp_version_low", null, 0);
            CustomDialog.createOneButtonDialog(this, getString(R.string.info),
                    getString(R.string.pay_google_play_app_version_low),
                    null, getString(R.string.ok), DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() });
            TZLog.i(tag, "google play version too low");
            return;
        }

        // Recorded before the order is created, so it is set even if order creation later fails.
        BillingMgr.getInstance().setLastPayedProduct(productItem)
        PackageNumberTracker.trackNumberOrderSubmit(productItem.getProductId());
        // The price text follows isMonth: with isMonth true and a monthDollarPrice of 4.99, the
        // order carries "4.99".
        val price = if (purchaseInfo.isMonth) {
            purchaseInfo.monthDollarPrice.toString()
        } else {
            purchaseInfo.yearDollarPrice.toString()
        }
        // The product id fills two parameter slots; the chosen price and the apply info go with
        // it.
        val params = CreateSubscriptionOrderParams(productItem.type, productItem.productId, productItem.productId, price, itemApply)
        gpBillingManager.createSubscriptionOrder(params)
    }

    /**
     * Delegates to the private scope, so coroutines launched from this activity use its dispatcher
     * and handler and are cancelled in onDestroy.
     */
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    override fun connectGpServiceAndGetProductDetail() {
        // Asks for "subs" details for every gpProductId in productList; the callbacks below carry
        // the rest of the purchase flow.
        gpBillingManager.init(this, "subs", productList.map { it.gpProductId } as ArrayList<String>, object : GooglePlayBillingCallBack() {
            override fun onServiceConnected() {
                // Retry subscription orders whose delivery failed earlier
                gpBillingManager.retryDeliverFailedSubsOrder(this@PhoneNumberPayBaseActivity,true)
            }

            override fun onGetProductDetails(detailMap: Map<String, ProductDetails>?, productIds: List<String>?) {
                // Forwards to showProductList, which resumes any pending
                // initCashPayAndGooglePlayPay call.
                showProductList(detailMap)
            }

            override fun onPurchaseSuccess() {
                TZLog.i(tag, "onPurchaseSuccess");
                googlePlayPaySuccess()
            }

            override fun onDeliverSuccess() {
                TZLog.i(tag, "onDeliverSuccess");
                googlePlayPayNumberDeliverSuccess()
                gotoPrivatePhoneMgrGetView()
                // Tracking is skipped when lastProductItem is null, so only the view change and
                // the hook run.
                if (lastProductItem != null) {
                    PaymentTracker.trackDeliverSuccessEvent(TrackingEvents.googlePay, lastProductItem.productId,"purchase_private_number");
                    PackageNumberTracker.trackNumberBuySuccess(EventPaymentType.GOOGLE_PLAY.type, lastProductItem.isoCountryCode, lastProductItem.productId);
                    AFEventForAdBuy.getInstance().sendBuySuccessEvent(EventProductType.PHONE_NUMBER, EventPaymentType.GOOGLE_PLAY, lastProductItem.priceUSD.toDouble(), lastProductItem.productId);
                    FBEventForAdBuy.getInstance().sendBuySuccessEvent(EventProductType.PHONE_NUMBER, EventPaymentType.GOOGLE_PLAY, lastProductItem.priceUSD.toDouble(), lastProductItem.productId);
                }
            }

            override fun onDeliverFailed(result: Int, subResult: Int, errorMsg: String?) {
                // A missing product is tracked with an empty id.
                PaymentTracker.trackDeliverFailedEvent(lastProductItem?.productId ?: "", result, subResult, errorMsg,"purchase_private_number")
                googlePlayPayNumberDeliverUnSuccess(result, subResult, errorMsg)
            }

            override fun onPurchaseFailed(errorCode: Int, errorMsg: String?, mayBePurchased: Boolean) {
                onGooglePlayPayUnSuccess()
            }
        })
    }

    /**
     * Replaces the list instead of adding to it, so it holds exactly the given products.
     */
    private fun setDTGPInAppProductList(newProductList: List<DTGPInAppProduct>) {
        productList = arrayListOf()
        productList.addAll(newProductList)
    }

    /**
     * MainScope runs on the main dispatcher; the added handler logs uncaught failures from
     * launched coroutines.
     */
    private val scope = MainScope() + PhoneNumberExceptionHandler(CoroutineExceptionHandler)

    /**
     * 初始化cashpay和GP支付
     */
   suspend fun initCashPayAndGooglePlayPay( googlePlayProductList: List<DTGPInAppProduct>) = suspendCancellableCoroutine { cancellableContinuation ->
        setDTGPInAppProductList(googlePlayProductList)//先存起来
       // Clearing the listener before resuming keeps a later showProductList call from resuming
       // this continuation a second time; the result is the detail map, or null on error.
       googlePlayPayInitListener = object : GooglePlayPayInitListener{
            override fun onComplete(priceMap: MutableMap<String, ProductDetails>?) {
                googlePlayPayInitListener = null
                cancellableContinuation.resume(priceMap)
            }

            override fun error() {
                googlePlayPayInitListener = null
                cancellableContinuation.resume(null)
            }
        }
        // The listener is set before this call so that any showProductList it triggers finds it.
        checkProductList()
    }

    /**
     * Delegates to the parent activity's check.
     */
    fun isCashPayTypeEmpty(): Boolean {
        return isCashPayTypeEmptyParentActivity()
    }

    override fun onDestroy() {
        // Cancels this activity's coroutines first, then releases the billing manager, then lets
        // the parent clean up.
        cancel()
        gpBillingManager.release()
        super.onDestroy()
    }

    private val tag: String = "OptimizePhoneNumber.PhoneNumberPayBaseActivity"

    /**
     * Always dismisses the waiting dialog; a null map becomes error() and any other map is copied
     * into a mutable map. With no pending listener, nothing else happens.
     */
    fun showProductList(detailMap: Map<String, ProductDetails>?) {
        dismissWaitingDialog()
        if (detailMap == null) {
            googlePlayPayInitListener?.error()
        } else {
            googlePlayPayInitListener?.onComplete(detailMap.toMutableMap())
        }
    }

    fun startGooglePlayPay(product: DTGPInAppProduct, purchaseInfo: PrivatePhonePurchaseInfo, itemApply: PrivatePhoneInfoCanApply) {
        // Parent data is stored even when the network check below fails and no purchase starts.
        setDataForParentActivity(purchaseInfo,itemApply)
        if (ToolsForConnect.CheckNetworkStatusForLogined(this)) {
            val productItem: DTVirtualProduct = DTVirtualProduct()
            // The Play product id becomes the virtual product's id, which is later matched against
            // productList.
            productItem.productId = product.gpProductId
            productItem.type = product.type
            productItem.name = product.name
            TZLog.i(tag, "listOnitemClickGooglePlay, product id: " + product.gpProductId)
            // Kept so the delivery callbacks can track which product was bought.
            lastProductItem = productItem
            // On expiry, the callback is registered before requestIfExpired so it sees the result;
            // it dismisses the waiting dialog, purchases only when successful, and then
            // unregisters itself.
            if (GooglePlayPurchaseQuota.getQuotaInstance().isQuotaExpired()) {
                TZLog.i(tag, "listOnitemClickGooglePlay, QuotaExpired")
                GooglePlayPurchaseQuota.getQuotaInstance().setCallback{
                    successful: Boolean ->
                    TZLog.d(tag, "onGetQuota isSuccessful = $successful")
                    dismissWaitingDialog()
                    if (successful) {
                        checkAndPurchaseUsingGooglePlay(productItem, itemApply, purchaseInfo)
                    }
                    // 回调触发后清除
                    GooglePlayPurchaseQuota.getQuotaInstance().setCallback(null)
                }
                showWaitingDialog(R.string.wait);
                GooglePlayPurchaseQuota.getQuotaInstance().requestIfExpired()
            } else {
                TZLog.i(tag, "listOnitemClickGooglePlay, QuotaNotExpired")
                // Same argument order as the quota path: itemApply and purchaseInfo are swapped
                // back inside checkAndPurchaseUsingGooglePlay.
                checkAndPurchaseUsingGooglePlay(productItem, itemApply, purchaseInfo)
            }
        }
    }
}
