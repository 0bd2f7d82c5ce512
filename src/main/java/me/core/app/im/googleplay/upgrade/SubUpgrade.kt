/*
 * Upgrades a private phone number's subscription from one Google Play product to another.
 * initBillingManager loads product details for a SKU list and forwards billing events to an
 * OnUpgradePurchaseCallback. subUpgrade first locks the number on the server through
 * "/number/lock". After a successful lock, it checks the same client's availableSkuList before
 * creating an order that replaces the old product. initBillingManager therefore has to run before
 * subUpgrade, and release frees the shared client.
 */
package me.core.app.im.googleplay.upgrade

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.ProductDetails
import me.core.app.im.activity.DTActivity
import me.core.app.im.googleplay.GooglePlayBillingCallBack
import me.core.app.im.googleplay.GooglePlayBillingClient
import me.core.app.im.googleplay.api.CreateSubscriptionOrderParams
import me.core.app.im.okhttpforpost.response.SubUpgradeProductResponse
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager
import me.core.app.im.util.DialogUtil
import me.core.app.im.util.DtUtil
import me.syvovik.app.im.datatype.PrivatePhoneInfoCanApply
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine
import me.syvovik.app.im.log.TZLog
import me.syvovik.im.core.edgehttp.DtBaseModel
import me.syvovik.im.core.edgehttp.DtHttpUtil
import me.syvovik.im.core.edgehttp.DtRequestCallBack
import me.syvovik.im.core.edgehttp.DtRequestFailedReason
import me.syvovik.im.core.edgehttp.DtRequestParams

class SubUpgrade {

    private val tag = "SubUpgrade"

    /**
     * Shared by init, subUpgrade and release; subUpgrade reads availableSkuList from whatever the
     * last init set up.
     */
    private val billingManager = GooglePlayBillingClient()

    /**
     * Receives the billing results that initBillingManager forwards from the client callback.
     */
    interface OnUpgradePurchaseCallback {

        fun onGetProductDetails(productDetailsMap: MutableMap<String, ProductDetails>?)

        fun onDeliverFailed()

        fun onPurchaseSkuNotFound()

        fun onDeliverSuccess()
    }

    /**
     * Puts the low product first, then the high products: low "a" with high ["b","c"] gives
     * ["a","b","c"].
     */
    fun initBillingManager(activity: DTActivity, subResponse: SubUpgradeProductResponse, callback: OnUpgradePurchaseCallback? = null) {
        val skuList = mutableListOf<String>()
        skuList.add(subResponse.lowProduct)
        skuList.addAll(subResponse.highProduct)
        initBillingManager(activity, skuList, callback)
    }

    /**
     * Copies the number's fields, but derives the ISO country code from the phone number.
     */
    private fun buildPrivatePhoneInfo(privatePhoneInfo: PrivatePhoneItemOfMine): PrivatePhoneInfoCanApply {
        var number = PrivatePhoneInfoCanApply()
        number.countryCode = privatePhoneInfo.countryCode
        number.areaCode = privatePhoneInfo.areaCode
        number.phoneNumber = privatePhoneInfo.phoneNumber
        number.packageServiceId = privatePhoneInfo.packageServiceId
        number.isoCountryCode = DtUtil.getIsoCountryCodeByPhoneNumber(number.phoneNumber)
        number.providerId = privatePhoneInfo.providerId
        return number
    }

    fun release() {
        billingManager.release()
    }

    /**
     * An empty list returns before showing loading or touching the client; otherwise the client is
     * released and re-initialised with the new list.
     */
    fun initBillingManager(activity: DTActivity, skuList: List<String>, callback: OnUpgradePurchaseCallback? = null) {
        if (skuList.isEmpty()) {
            return
        }

        activity.showLoading()
        billingManager.release()
        billingManager.init(activity, BillingClient.ProductType.SUBS, skuList, object : GooglePlayBillingCallBack() {
            override fun onGetProductDetails(productDetailsMap: MutableMap<String, ProductDetails>?, purchaseSkuList: MutableList<String>?) {
                TZLog.i(tag, "SubUpgrade, onGetProductDetails skuDetailsMap=$productDetailsMap, availablePurchaseSkuList=$purchaseSkuList")
                // Only the details map is forwarded; the purchase SKU list is logged but not
                // passed on.
                activity.dismissLoading()
                callback?.onGetProductDetails(productDetailsMap)
            }

            override fun onDeliverSuccess() {
                TZLog.i(tag, "SubUpgrade, onDeliverSuccess")
                callback?.onDeliverSuccess()
            }

            override fun onDeliverFailed(responseCode: Int, subResponseCode: Int, failedReason: String) {
                TZLog.i(tag, "SubUpgrade, onDeliverFailed")
                callback?.onDeliverFailed()
            }
        })
    }

    /**
     * Uses CHARGE_FULL_PRICE and looks up the number's cached info; if the lookup returns null,
     * the main overload logs and returns.
     */
    fun subUpgrade(activity: DTActivity, oldProductId: String, targetProductId: String, targetProductPrice: String,
                   phoneNum: String) {
        subUpgrade(activity, oldProductId, targetProductId, targetProductPrice,
            BillingFlowParams.SubscriptionUpdateParams.ReplacementMode.CHARGE_FULL_PRICE,
            PrivatePhoneNumberManager.getInstance().findNumber(phoneNum)
        )
    }

    fun subUpgrade(activity: DTActivity, oldProductId: String, targetProductId: String, targetProductPrice: String,
                   @BillingFlowParams.ProrationMode replaceProrationMode: Int, privatePhoneInfo: PrivatePhoneItemOfMine?
    ) {
        // Returns before showLoading, so there is no loading to dismiss.
        if (privatePhoneInfo == null) {
            TZLog.e(tag, "SubUpgrade, subUpgrade can't find phone info from cache")
            return
        }
        TZLog.i(tag, "SubUpgrade, subUpgrade oldProductId=${oldProductId}, targetProductId=$targetProductId," +
                " prorationMode=$replaceProrationMode")

        activity.showLoading()

        // Shadows the parameter, so the lock request and the order both use the converted info.
        val privatePhoneInfo = buildPrivatePhoneInfo(privatePhoneInfo)
        var params = DtRequestParams()
        params.add("phoneNumber", privatePhoneInfo.phoneNumber ?: "")
        params.add("countryCode", privatePhoneInfo.countryCode.toString())
        params.add("providerId", privatePhoneInfo.providerId.toString())
        // The server must answer true before any order is created; false shows the
        // unavailable-number dialog instead.
        DtHttpUtil.edgeRequest("/number/lock", params, object : DtRequestCallBack<DtBaseModel<Boolean>>() {
            override fun onRequestSuccessful(response: DtBaseModel<Boolean>) {
                if (response.data == true) {
                    val availableSkuList = billingManager.availableSkuList
                    // With available ["b","c"], old "a" and target "b", the order is created. If
                    // "a" were also available, or the list were null, the path logs incompatible
                    // and dismisses loading.
                    if (availableSkuList?.contains(targetProductId) == true
                        && availableSkuList.contains(oldProductId) == false
                    ) {
                        TZLog.i(tag, "SubUpgrade, subUpgrade createSubscriptionOrder")
                        billingManager.createSubscriptionOrder(
                            CreateSubscriptionOrderParams(201, targetProductId, targetProductId,
                                targetProductPrice, privatePhoneInfo, oldProductId, replaceProrationMode)
                        )
                    } else {
                        TZLog.e(tag, "SubUpgrade, subUpgrade incompatible")
                        activity.dismissLoading()
                    }
                } else {
                    TZLog.e(tag, "SubUpgrade, subUpgrade lock fail")
                    activity.dismissLoading()
                    DialogUtil.showUnavailablePhoneNumberDialog(activity, privatePhoneInfo.phoneNumber)
                }
            }

            // A failed lock request dismisses loading without any message to the user.
            override fun onRequestFailed(requestFailedReason: DtRequestFailedReason) {
                activity.dismissLoading()
            }
        })
    }
}
