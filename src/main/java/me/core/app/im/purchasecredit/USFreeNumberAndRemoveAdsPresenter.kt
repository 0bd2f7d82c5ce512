/*
 * Drives the panel with the US free number and remove-ads entries. start binds the view's click
 * handlers and then either shows the free number entry or fetches the ad subscription detail. When
 * that fetch succeeds and remove-ads is allowed, initBillingManager asks Google Play for the
 * stored product's subscription details. handleProductDetails then attaches them, stores the
 * detail again and shows the price. payRemoveAds uses the same billingClient that
 * initBillingManager set up. A completed delivery hides the remove-ads entry. release frees the
 * billing client and clears the view's activity.
 */
package me.core.app.im.purchasecredit

import com.android.billingclient.api.ProductDetails
import me.core.app.im.datatype.PackageProduct
import me.core.app.im.datatype.getBilledPeriod
import me.core.app.im.datatype.getPricePeriod2
import me.core.app.im.googleplay.GooglePlayBillingCallBack
import me.core.app.im.googleplay.GooglePlayBillingClient
import me.core.app.im.googleplay.getBCFirstSubscriptionFirstPricingPhase
import me.core.app.im.googleplay.isFreeTrialProduct
import me.core.app.im.googleplay.api.CreateSubscriptionOrderParams
import me.core.app.im.okhttpforpost.response.AdSubDetailResponse
import me.syvovik.app.im.log.TZLog
import app.analytics3.PhoneNumberBuyTracker

class USFreeNumberAndRemoveAdsPresenter(val view: USFreeNumberAndRemoveAdsView) {
    private val logTag = "RemoveAdsTag.USFreeNumberAndRemoveAdsPresenter"
    private val billingClient: GooglePlayBillingClient = GooglePlayBillingClient()
    /**
     * hasAdSub is the getAdSubDetail listener flag. False means the request failed or its response
     * was rejected, so no price is loaded.
     */
    private fun handleSubscribeCheck(hasAdSub: Boolean) {
        if (!hasAdSub) return
        TZLog.i(logTag, "check subscribeRemoveAds")
        if (USFreeNumberAndRemoveAdsHelper.canSubscribeRemoveAds) {
            TZLog.i(logTag, "canSubscribeRemoveAds")
            // Re-reads through the helper, so a detail saved in an earlier session can be used if
            // the memory copy is empty.
            val adSubDetail = USFreeNumberAndRemoveAdsHelper.adSubDetail ?: return
            val productDetail = adSubDetail.productDetail ?: return
            initBillingManager { product ->
                handleProductDetails(productDetail, adSubDetail, product)
            }
        }
    }

    private fun handleProductDetails(
        packageProduct: PackageProduct,
        adSubDetailResponse: AdSubDetailResponse,
        skuMap: Map<String?, ProductDetails?>?
    ) {
        // If Play returned no map, or the map has no entry for this productId, the price stays
        // hidden.
        if (skuMap == null) return
        val productDetail = skuMap[packageProduct.productId] ?: return
        packageProduct.skuDetail = productDetail
        // Replaces the response's product with a copy that keeps id, expire, desc and type, zeroes
        // the other numeric arguments and carries the Play details. The helper then stores it.
        adSubDetailResponse.productDetail = PackageProduct(
            packageProduct.productId,
            packageProduct.expire,
            0.0,
            packageProduct.desc,
            0,
            packageProduct.type,
            0,
            skuDetail = productDetail,
        )
        USFreeNumberAndRemoveAdsHelper.setAdSubDetail(adSubDetailResponse)
        val billedPeriod = packageProduct.getBilledPeriod()
        val firstPricingPhase = productDetail.getBCFirstSubscriptionFirstPricingPhase()
        // For example, a first pricing phase formatted as "$4.99" and a price period of "month"
        // give "$4.99/month".
        val priceStr = "${firstPricingPhase?.formattedPrice}/${packageProduct.getPricePeriod2()}"
        view.showRemoveAdsPrice(billedPeriod, priceStr)
    }

    fun payRemoveAds() {
        TZLog.i(logTag, "payRemoveAds")
        // Does nothing when no detail or product is known, as happens before a successful fetch.
        val adSubDetailResponse = USFreeNumberAndRemoveAdsHelper.adSubDetail ?: return
        val productDetail = adSubDetailResponse.productDetail ?: return
        val productId = productDetail.productId
        // The same productId is passed for both id arguments.
        val params = CreateSubscriptionOrderParams(
            120,
            productId, productId, "", null
        )
        PhoneNumberBuyTracker.INSTANCE.trackClickSubscribe(productId)
        billingClient.purchaseProduct(params)
    }

    fun initBillingManager(callback: (Map<String?, ProductDetails?>?) -> Unit) {
        val adSubDetail = USFreeNumberAndRemoveAdsHelper.adSubDetail ?: return
        val productId = adSubDetail.productDetail?.productId ?: return
        val dtActivity = view.activity ?: return
        // Queries only the "subs" product type, and only for the one stored productId.
        billingClient.init(dtActivity, "subs", listOf(productId!!), object : GooglePlayBillingCallBack() {
            override fun onPurchaseSuccess() {

            }

            override fun onGetProductDetails(skuDetailMap: Map<String?, ProductDetails?>?, productIdList: List<String?>?) {
                callback(skuDetailMap)
            }

            // After delivery, reads the cached Play details for the product and reports whether
            // its first pricing phase is a free trial. The value is false when the details or
            // phase are missing. It then hides the entry.
            override fun onDeliverSuccess() {
                val productDetail: ProductDetails? = billingClient.getSkuDetails(productId)
                val pricingPhase: ProductDetails.PricingPhase? =
                    productDetail?.getBCFirstSubscriptionFirstPricingPhase()
                val isFreeProd = pricingPhase?.let { isFreeTrialProduct(it) } ?: false
                PhoneNumberBuyTracker.INSTANCE.trackSubscribeSuccessWithTrial(productId, isFreeProd)
                onPayRemoveAdsSuccess()
            }
        })
    }

    fun onPayRemoveAdsSuccess() {
        TZLog.i(logTag, "payRemoveAdsSuccess")
        view.setRemoveAdsVisible(false)
    }

    fun onPayUSFreeNumberSuccess() {
        TZLog.i(logTag, "payUSFreeNumberSuccess")
        view.setUsFreeNumberVisible(false)
    }

    /**
     * Listeners are bound before any visibility change, so an entry is clickable as soon as it is
     * shown.
     */
    fun start() {
        view.bindListeners(this)
        // When the free number entry applies, the ad detail is never fetched and the remove-ads
        // price is never loaded.
        if (USFreeNumberAndRemoveAdsHelper.canSubscribeUSFreeNumber) {
            TZLog.i(logTag, "canUSFreeNumberSubscribePlan")
            view.setUsFreeNumberVisible(true)
        } else {
            USFreeNumberAndRemoveAdsHelper.getAdSubDetail { hasAdSub ->
                handleSubscribeCheck(hasAdSub)
            }
        }
    }

    /**
     * After this, every view method returns early because activity is null.
     */
    fun release() {
        billingClient.release()
        view.activity = null
    }
}
