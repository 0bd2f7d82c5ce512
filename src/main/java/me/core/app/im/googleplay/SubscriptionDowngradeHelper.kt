/*
 * Runs subscription purchase flows for a private phone number the user already owns. Each flow
 * looks the number up in the local cache, asks the server to lock it through "/number/lock", and
 * only when the server answers true goes on to the billing client. All flows share one
 * GooglePlayBillingClient. downgradeSubscription reads the SKU list left by whichever init ran
 * last, such as initBillingManager's. gotoSubscription re-initializes the client itself and places
 * its order from the product-details callback. Results reach callers through OnPurchaseCallback.
 */
package me.core.app.im.googleplay

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails

import me.core.app.im.activity.DTActivity
import me.core.app.im.datatype.RetainCancelPackageSubscriptionResponse
import me.core.app.im.googleplay.api.CreateSubscriptionOrderParams
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager
import me.core.app.im.phonenumberadbuy.util.AdBuyPhoneNumberSPUtil
import me.core.app.im.util.DialogUtil
import me.syvovik.app.im.datatype.PrivatePhoneInfoCanApply
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine
import me.syvovik.app.im.log.TZLog
import me.syvovik.im.core.edgehttp.DtBaseModel
import me.syvovik.im.core.edgehttp.DtHttpUtil
import me.syvovik.im.core.edgehttp.DtRequestCallBack
import me.syvovik.im.core.edgehttp.DtRequestFailedReason
import me.syvovik.im.core.edgehttp.DtRequestParams

class SubscriptionDowngradeHelper {
    private val tag: String = "SubscriptionDowngradeHelper"
    /**
     * One client per helper instance. gotoSubscription and initBillingManager both release and
     * re-init it, so the last of them to run decides the availableSkuList that
     * downgradeSubscription checks.
     */
    private val billingManager: GooglePlayBillingClient = GooglePlayBillingClient()

    /**
     * Caller hooks. onGetProductDetails is raised only by initBillingManager and
     * onPurchaseSkuNotFound only by gotoSubscription. downgradeSubscription takes no callback, so
     * it reports nothing through this interface.
     */
    interface OnPurchaseCallback {
        // Purchase successful
        fun onDeliverSuccess()

        // Purchase failed
        fun onDeliverFailed()

        // The product information for package is obtained successfully
        fun onGetProductDetails(detailsMap: Map<String, ProductDetails>?)

        // The app provides {productId} invalid (that is, the product information matching the productId cannot be obtained)
        fun onPurchaseSkuNotFound()
    }

    /**
     * Copies the identifying fields of a cached owned number into the type that
     * CreateSubscriptionOrderParams takes. isoCountryCode is always set to "US", whatever
     * countryCode the source number has.
     */
    private fun buildPrivatePhoneInfo(myPhoneInfo : PrivatePhoneItemOfMine) : PrivatePhoneInfoCanApply {
        val privatePhoneInfo = PrivatePhoneInfoCanApply()
        privatePhoneInfo.countryCode = myPhoneInfo.countryCode
        privatePhoneInfo.areaCode = myPhoneInfo.areaCode
        privatePhoneInfo.phoneNumber = myPhoneInfo.phoneNumber
        privatePhoneInfo.packageServiceId = myPhoneInfo.packageServiceId
        privatePhoneInfo.isoCountryCode = "US"
        privatePhoneInfo.providerId = myPhoneInfo.providerId
        return privatePhoneInfo
    }

    /**
     * Orders subResponse.productId against oldProductId, using the billing client's current SKU
     * list without re-initializing it. If no init has run yet, availableSkuList is checked as-is,
     * and a null list ends in the not-found branch.
     */
    fun downgradeSubscription(
        activity: DTActivity,
        subResponse: RetainCancelPackageSubscriptionResponse
    ) {
        // When the number isn't cached, this returns before any loading is shown, and the caller
        // gets no feedback.
        val targetPhoneInfo = PrivatePhoneNumberManager.getInstance().findNumber(subResponse.phoneNum)
        if (targetPhoneInfo == null) {
            TZLog.e(tag, "SubGrade, downgradeSubscription can't find phone info from cache")
            return
        }

        activity.showLoading()

        val privatePhoneInfo = buildPrivatePhoneInfo(targetPhoneInfo)

        val params = DtRequestParams()
        // A null phone number is sent as an empty string, while countryCode and providerId are
        // sent in their string form.
        params.add("phoneNumber", privatePhoneInfo.phoneNumber ?: "")
        params.add("countryCode", privatePhoneInfo.countryCode.toString())
        params.add("providerId", privatePhoneInfo.providerId.toString())
        DtHttpUtil.edgeRequest("/number/lock", params,
            object : DtRequestCallBack<DtBaseModel<Boolean>>() {
                override fun onRequestSuccessful(response: DtBaseModel<Boolean>) {
                    // Comparing with true treats a null data the same as false, so the number
                    // counts as not locked.
                    if (response.data == true) {
                        val availablePurchaseSkuList = billingManager.availableSkuList
                        // The order goes ahead only when the new product is in the list and the
                        // old one is not. For example, with the list ["new"], productId "new" and
                        // oldProductId "old", the order is placed. With ["new","old"] or a null
                        // list, it falls to the else branch.
                        if (availablePurchaseSkuList?.contains(subResponse.productId) == true &&
                            !availablePurchaseSkuList.contains(subResponse.oldProductId)) {

                            // 创建新的订单
                            TZLog.i(tag, "SubGrade, downgradeSubscription onGetProductDetails createSubscriptionOrder old=${subResponse.oldProductId}, new=${subResponse.productId}")
                            // The new product id fills both id slots and oldProductId goes last.
                            // Loading is not dismissed on this path.
                            billingManager.createSubscriptionOrder(
                                CreateSubscriptionOrderParams(
                                    201,
                                    subResponse.productId,
                                    subResponse.productId,
                                    subResponse.price,
                                    privatePhoneInfo,
                                    subResponse.oldProductId
                                )
                            )
                        } else {
                            TZLog.e(tag, "SubGrade, downgradeSubscription onGetProductDetails not found")
                            activity.dismissLoading()
                            // When the downgrade can't go ahead, the stored free-trial-to-sub push
                            // flag is cleared.
                            AdBuyPhoneNumberSPUtil.setReceiveFreeTrialToSubPush(false)
                            return
                        }
                    } else {
                        // The lock was refused or came back empty: loading is hidden and the
                        // number-unavailable dialog is shown.
                        activity.dismissLoading()
                        DialogUtil.showUnavailablePhoneNumberDialog(activity, privatePhoneInfo.phoneNumber)
                    }
                }

                // A network failure only hides loading; nothing is logged or shown to the user.
                override fun onRequestFailed(requestFailedReason: DtRequestFailedReason) {
                    activity.dismissLoading()
                }
            }
        )
    }


    /**
     * Does the same cache lookup and number lock as downgradeSubscription. It then reloads the
     * billing client with productId alone and places the order once product details arrive.
     */
    fun gotoSubscription(
        activity: DTActivity,
        subResponse: RetainCancelPackageSubscriptionResponse,
        callback: OnPurchaseCallback? = null
    ) {
        val targetPhoneInfo = PrivatePhoneNumberManager.getInstance().findNumber(subResponse.phoneNum)
        if (targetPhoneInfo == null) {
            TZLog.e(tag, "SubGrade, gotoSubscription can't find phone info from cache")
            return
        }

        activity.showLoading()

        val privatePhoneInfo = buildPrivatePhoneInfo(targetPhoneInfo)

        val params = DtRequestParams()
        params.add("phoneNumber", privatePhoneInfo.phoneNumber ?: "")
        params.add("countryCode", privatePhoneInfo.countryCode.toString())
        params.add("providerId", privatePhoneInfo.providerId.toString())
        DtHttpUtil.edgeRequest("/number/lock", params,
            object : DtRequestCallBack<DtBaseModel<Boolean>>() {
                override fun onRequestFailed(requestFailedReason: DtRequestFailedReason) {
                    activity.dismissLoading()
                }

                override fun onRequestSuccessful(response: DtBaseModel<Boolean>) {
                    if (response.data == true) {
                        val purchasesIds = ArrayList<String>()
                        purchasesIds.add(subResponse.productId)
                        // Release comes before init, here and in initBillingManager, so each flow
                        // starts the shared client with its own product list and its own callback.
                        billingManager.release()
                        billingManager.init(activity, BillingClient.ProductType.SUBS, purchasesIds, object : GooglePlayBillingCallBack() {
                            override fun onDeliverFailed(errorCode: Int, subCode: Int, msg: String?) {
                                // 购买失败
                                TZLog.i(tag, "SubGrade, gotoSubscription onDeliverFailed")
                                callback?.onDeliverFailed()
                            }

                            override fun onDeliverSuccess() {
                                // 购买成功
                                TZLog.i(tag, "SubGrade, gotoSubscription onDeliverSuccess")
                                callback?.onDeliverSuccess()
                            }

                            override fun onGetProductDetails(detailsMap: Map<String, ProductDetails>?, currentAvailablePurchaseSkuList: List<String>?) {
                                // 成功获取到套餐信息
                                TZLog.i(tag, "SubGrade, gotoSubscription onGetProductDetails availablePurchaseSkuList=$currentAvailablePurchaseSkuList")
                                // This check uses the list passed to the callback, not
                                // billingManager.availableSkuList as downgradeSubscription does.
                                if (currentAvailablePurchaseSkuList?.contains(subResponse.productId) == true) {

                                    // 创建新的订单
                                    billingManager.createSubscriptionOrder(
                                        CreateSubscriptionOrderParams(
                                            201,
                                            subResponse.productId,
                                            subResponse.productId,
                                            subResponse.price,
                                            privatePhoneInfo,
                                            ""
                                        )
                                    )
                                } else {
                                    TZLog.i(tag, "SubGrade, gotoSubscription onGetProductDetails not found")
                                    // Loading is dismissed only in this not-found branch. After an
                                    // order is created it stays visible until something outside
                                    // this method hides it.
                                    activity.dismissLoading()
                                    callback?.onPurchaseSkuNotFound()
                                }
                            }

                        })
                    } else {
                        activity.dismissLoading()
                        DialogUtil.showUnavailablePhoneNumberDialog(activity, privatePhoneInfo.phoneNumber)
                    }
                }
            }
        )
    }

    // 仅获取订阅信息
    fun initBillingManager(
        activity: DTActivity,
        subResponse: RetainCancelPackageSubscriptionResponse,
        callback: OnPurchaseCallback? = null
    ) {
        // Loads product details for both the new and the old product id. The SKU list this
        // produces is what a later downgradeSubscription call checks, so it decides whether a
        // downgrade can go ahead. No number lock is requested here.
        activity.showLoading()

        val purchasesIds = ArrayList<String>()
        purchasesIds.add(subResponse.productId)
        // If oldProductId turns out to be available, downgradeSubscription will refuse to order.
        purchasesIds.add(subResponse.oldProductId)
        billingManager.release()
        billingManager.init(activity, BillingClient.ProductType.SUBS, purchasesIds, object : GooglePlayBillingCallBack() {
            override fun onDeliverFailed(errorCode: Int, subCode: Int, msg: String?) {
                // 购买失败
                TZLog.i(tag, "SubGrade, onDeliverFailed")
                callback?.onDeliverFailed()
                // Both delivery outcomes clear the free-trial-to-sub push flag after the caller is
                // notified.
                AdBuyPhoneNumberSPUtil.setReceiveFreeTrialToSubPush(false)
            }

            override fun onDeliverSuccess() {
                // 购买成功
                TZLog.i(tag, "SubGrade, onDeliverSuccess")
                callback?.onDeliverSuccess()
                AdBuyPhoneNumberSPUtil.setReceiveFreeTrialToSubPush(false)
            }

            override fun onGetProductDetails(detailsMap: Map<String, ProductDetails>?, currentAvailablePurchaseSkuList: List<String>?) {
                // 成功获取到套餐信息
                TZLog.i(tag, "SubGrade, initBillingManager onGetProductDetails availablePurchaseSkuList=$currentAvailablePurchaseSkuList")
                // Loading is hidden as soon as details arrive, whether or not any product was
                // found, and a null detailsMap is passed on unchanged.
                activity.dismissLoading()
                callback?.onGetProductDetails(detailsMap)
            }
        })
    }
}
