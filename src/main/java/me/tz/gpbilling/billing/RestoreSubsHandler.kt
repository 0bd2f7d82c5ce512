/*
 * Handles the backend's reply to a subscription restore. It logs the reply and dismisses the
 * loading dialog both on a server response and on a transport failure.
 */
package me.tz.gpbilling.billing

import callback.RestoreCallback
import logger.AppLogger
import me.dt.libok.response.responsehandler.GsonResponseHandler
import me.tz.gpbilling.data.response.BaseResponse
import me.tz.gpbilling.data.response.RestoreSubsResponse
import me.tz.gpbilling.data.response.isSuccess

class RestoreSubsHandler(
        callback: RestoreCallback
    ) : GsonResponseHandler<BaseResponse<RestoreSubsResponse>>() {
    override fun onSuccess(statusCode: Int, response: BaseResponse<RestoreSubsResponse>?) {
        AppLogger.log("restoreSubs -> onSuccess response=$response")
        GooglePlayBillingClient.dismissDialog()
        // The success branch needs isSuccess() and at least one entry in the success list. A null
        // data or a null list counts as zero entries and falls to the else branch.
        if (response?.isSuccess() == true && (response?.data?.success?.size ?: 0) > 0) {
            // success list付费用户补单
        } else {
            // fail list请求补单失败
            val failedProductIds = response?.data?.fail?.map { it.productId }
            val failedErrorCodes = response?.data?.fail?.map { it.errorCode }
        }
    }

    override fun onFailure(errorCode: Int, errorMsg: String?) {
        AppLogger.log("restoreSubs -> onFailure errorCode=$errorCode errorMsg=$errorMsg")
        GooglePlayBillingClient.dismissDialog()
    }
}
