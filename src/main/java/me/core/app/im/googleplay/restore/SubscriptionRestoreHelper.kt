/*
 * Restores Google Play subscriptions by sending the device's purchase records to the server and
 * reporting the outcome to the user. restore connects the shared billing client for subscriptions
 * and reads its purchaseMap. After the user confirms, it joins product ids and purchase tokens
 * into two comma-separated strings and passes them to gotoRestore. gotoRestore sends them with the
 * user id, device id and app type, then compares the server's success and fail lists against the
 * number of purchases sent. That comparison picks a success dialog, an already-restored toast, a
 * network-error toast, or gotoFeedback, whose retry button calls restore again.
 */
package me.core.app.im.googleplay.restore

import app.subscription.api.ApiRequestHub
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.ProductDetails
import apptype.UrlConstants
import app.dialog.CustomDialog
import me.core.app.im.activity.DTActivity
import me.core.app.im.activity.FeedbackForMoreActivity
import me.core.app.im.datatype.DTGetPrivateNumberListCmd
import me.core.app.im.googleplay.GooglePlayBillingCallBack
import me.core.app.im.googleplay.GooglePlayBillingClient
import me.core.app.im.manager.DTApplication
import me.core.app.im.manager.AccountManager2
import me.core.app.im.okhttpforpost.request.SubsRestoreRequest
import me.core.app.im.okhttpforpost.response.OkHttpBaseResponse
import me.core.app.im.okhttpforpost.response.SubsRestoreResponse
import me.core.app.im.okhttpforpost.response.isSuccess
import me.core.app.im.tpevent.TpClient
import me.core.app.im.util.ToastUtil
import me.elrania.app.im.core.R
import me.dt.libok.response.responsehandler.GsonResponseHandler
import me.syvovik.app.im.log.TZLog
import org.apache.commons.lang.exception.ExceptionUtils
import app.phonenumber.util.getStringSafely

class SubscriptionRestoreHelper {

    private val tag = "SubscriptionRestoreHelper"

    /**
     * One client is reused for every run; restore releases and re-initialises it, and the details
     * callback reads its purchaseMap.
     */
    private val billingManager = GooglePlayBillingClient()

    private fun gotoFeedback(activity: DTActivity) {
        // Offers retry, which reruns the whole flow from the billing connection, or opens the
        // feedback screen; used for mixed results and for all-failed results not wholly matching
        // the fixed error code.
        CustomDialog.createTwoButtonDialog(activity, getStringSafely(R.string.tips), getStringSafely(R.string.subs_restore_fail),
            null, getStringSafely(R.string.retry), { dialog, _ ->
                dialog.dismiss()
                restore(activity)
            }, getStringSafely(R.string.subs_restore_feedback), { dialog, _ ->
                dialog.dismiss()
                FeedbackForMoreActivity.launch(activity, "Product Feedback", "")
            }
        )
    }

    /**
     * productIds and receipts list entries in the same order, and productIdsSize is the number of
     * purchases; the response lists are compared against this count.
     */
    private fun gotoRestore(activity: DTActivity, productIds: String, receipts: String, productIdsSize: Int) {
        TZLog.d(tag, "restore, gotoRestore productIds=$productIds")
        // Each exit below dismisses this dialog: onSuccess, onFailure, and the catch block.
        activity.showWaitingDialog(R.string.wait)
        try {
            var request = SubsRestoreRequest(SubsRestoreRequest.BD(AccountManager2.getInstance().getUserIdValue(),
                TpClient.getInstance().deviceId, UrlConstants.APP_TYPE.toString(), productIds, receipts))
            ApiRequestHub.getInstance().restoreSubscription(request, object : GsonResponseHandler<OkHttpBaseResponse<SubsRestoreResponse>>() {
                override fun onSuccess(statusCode: Int, response: OkHttpBaseResponse<SubsRestoreResponse>?) {
                    TZLog.i(tag, "restore, onSuccess response=$response")
                    activity.dismissWaitingDialog()
                    val data = response?.data
                    // Both must hold; a successful response whose data is null still ends in the
                    // network-error toast below.
                    if (response.isSuccess().and(data != null)) {
                        // Refreshes the private number list after any successful reply with data,
                        // before the per-product results are examined.
                        TpClient.getInstance().GetPrivateNumberList(DTGetPrivateNumberListCmd())
                        // Only an exact count match is a full success: 3 purchases sent and 3 ids
                        // in success shows the success dialog, while 2 of 3 falls through.
                        data?.success?.let { successProductIdList ->
                            if (successProductIdList.size == productIdsSize) {
                                TZLog.i(tag, "restore, response all products restore success")
                                CustomDialog.createOneButtonDialog(activity, getStringSafely(R.string.tips),
                                    getStringSafely(R.string.subs_restore_success), null, getStringSafely(R.string.ok),
                                    { dialog, _ -> dialog.dismiss() }
                                )
                                return@onSuccess
                            }
                        }
                        // When every product failed, fail entries whose errorCode equals the fixed
                        // code 100020011 are counted. For example, 2 sent with both entries
                        // matching shows the already-restored toast, but a single match leads to
                        // the feedback dialog.
                        data?.fail?.let { productIdFailList ->
                            if (productIdFailList.size == productIdsSize) {
                                var alreadyRestoreProductIdMap = mutableListOf<SubsRestoreResponse.RestoreFail> ()
                                productIdFailList.forEach { fail ->
                                    if (fail.errorCode == "100020011") {
                                        alreadyRestoreProductIdMap.add(fail)
                                    }
                                }
                                if (alreadyRestoreProductIdMap.size == productIdsSize) {
                                    TZLog.i(tag, "restore, response all products already restore")
                                    ToastUtil.showMessage(DTApplication.getInstance(), getStringSafely(R.string.subs_restore_already))
                                    return@onSuccess
                                }
                                TZLog.i(tag, "restore, response all fail")
                                gotoFeedback(activity)
                                return@onSuccess
                            }
                        }
                        // Reached when neither list covers every product, or both lists are null,
                        // so partial results get the same retry and feedback choice.
                        TZLog.i(tag, "restore, response part success or part fail")
                        gotoFeedback(activity)
                        return@onSuccess
                    }
                    TZLog.i(tag, "restore, network error")
                    ToastUtil.showMessage(DTApplication.getInstance(), getStringSafely(R.string.network_error_title))
                }

                override fun onFailure(statusCode: Int, errorMsg: String?) {
                    TZLog.i(tag, "restore, onFailure statusCode=$statusCode errorMsg=$errorMsg")
                    activity.dismissWaitingDialog()
                    ToastUtil.showMessage(DTApplication.getInstance(), getStringSafely(R.string.network_error_title))
                }
            })
        } catch (e: Exception) {
            activity.dismissWaitingDialog()
            TZLog.e(tag, "restore,  exception e ${ExceptionUtils.getStackTrace(e)}")
        }
    }

    /**
     * Shows loading, which is dismissed when product details arrive.
     */
    fun restore(activity: DTActivity) {
        activity.showLoading()
        // This method runs again from the retry button, so the client is released before each
        // init.
        billingManager.release()
        // The product list is null because this flow uses the client's purchase records rather
        // than product details.
        billingManager.init(activity, BillingClient.ProductType.SUBS, null, object : GooglePlayBillingCallBack() {
            override fun onGetProductDetails(productDetailsMap: Map<String, ProductDetails>?, purchaseSkuList: MutableList<String>?) {
                TZLog.i(tag, "restore onGetProductDetails")
                activity.dismissLoading()
                // With no purchases, no server call is made.
                if (billingManager.purchaseMap.isEmpty()) {
                    ToastUtil.showMessage(DTApplication.getInstance(), getStringSafely(R.string.subs_restore_no_purchase_records))
                    return
                }
                CustomDialog.createTwoButtonDialog(activity, getStringSafely(R.string.tips), getStringSafely(R.string.subs_restore_message),
                    null, getStringSafely(R.string.confirm), { dialog, _ ->
                        dialog.dismiss()
                        var productIds = ""
                        var receipts = ""
                        val purchaseMap = billingManager.purchaseMap
                        // For example, {a: t1, b: t2} builds "a," then "a,b," and "t1,t2,", and
                        // the last comma is trimmed below.
                        purchaseMap!!.forEach {
                            productIds += "${it.key},"
                            receipts += "${it.value.purchaseToken},"
                        }
                        // The receipts string is trimmed under the same check because each entry
                        // adds exactly one comma to both strings.
                        if (productIds.isNotEmpty()) {
                            productIds = productIds.substring(0, productIds.length - 1)
                            receipts = receipts.substring(0, receipts.length - 1)
                        }
                        TZLog.i(tag, "restore, productIds=$productIds")
                        gotoRestore(activity, productIds, receipts, purchaseMap.size)
                    }, getStringSafely(R.string.cancel), { dialog, _ -> dialog.dismiss() }
                )
            }

            // Delivery callbacks only log here, since restoring starts no purchase.
            override fun onDeliverSuccess() {
                TZLog.d(tag, "restore, onDeliverSuccess")
            }

            override fun onDeliverFailed(responseCode: Int, subResponseCode: Int, failedReason: String) {
                TZLog.d(tag, "restore, onDeliverFailed")
            }
        })
    }
}
