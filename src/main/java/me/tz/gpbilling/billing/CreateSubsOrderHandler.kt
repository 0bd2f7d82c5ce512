/*
 * Turns the server's reply to a create-subscription-order request into one of two callbacks.
 * Success needs isSuccess() to hold and a non-empty developer payload; any other reply goes to
 * failedAction, including a null response, which reports code 0.
 */
package me.tz.gpbilling.billing

import me.dt.libok.response.responsehandler.GsonResponseHandler
import me.tz.gpbilling.data.response.BaseResponse
import me.tz.gpbilling.data.response.CreateSubsOrderResponse
import me.tz.gpbilling.data.response.isSuccess

class CreateSubsOrderHandler(
        private val successAction: (developPayload: String) -> Unit,
        private val failedAction: (errorCode: Int?, errorMsg: String?) -> Unit
    ): GsonResponseHandler<BaseResponse<CreateSubsOrderResponse>>() {
    override fun onSuccess(statusCode: Int, response: BaseResponse<CreateSubsOrderResponse>?) {
        val developerPayload = response?.data?.developerPayload
        if (response?.isSuccess() == true && !developerPayload.isNullOrEmpty()) {
            successAction.invoke(developerPayload)
        } else {
            failedAction.invoke(response?.errCode ?: 0, response?.reason)
        }
    }

    override fun onFailure(statusCode: Int, errorMsg: String?) {
        // A transport-level failure always reports the fixed code -1000, so callers can tell it
        // apart from codes the server returned.
        failedAction.invoke(-1000, errorMsg)
    }
}
