/*
 * Sends analytics events for the Google Play billing flow and reports failed purchases to the
 * server. Most tracking methods build a "<prefix>_<event>" name, using either
 * AdTypeNames.paymentCategory or "gp_billing" as the prefix, and pass it to sendEvent, sometimes
 * with a parameter map. Failed-purchase reporting is a two-step cycle. reportGPPurchaseFailedEvent
 * sends each stored init-state order that has a non-zero response code through TpClient.
 * handleReportGPPurchaseFailedResponse deletes that order only once the server answers with
 * errCode 0. reportPurchasesInfo separately reads BillingDatabase to build a plain-text summary of
 * all purchases.
 */
package me.core.app.im.googleplay.utils

import app.stats.AdTypeNames
import app.billing.BillingDatabase
import app.callhistory.db.MainLooperThread
import me.core.app.im.datatype.DTGPPurchaseFailedResponse
import me.core.app.im.manager.DtAppInfo
import me.core.app.im.phonenumberadbuy.event.sendCommonDTEvent
import me.core.app.im.phonenumberadbuy.event.sendEvent
import me.core.app.im.tpevent.TpClient
import me.syvovik.app.im.log.TZLog

/**
 * google play 底层调用tracker
 */
object GooglePlayBillingTracker {

    private const val EVENT_EXCEPTION = "exception"
    private const val EVENT_CONTACT_US_CLICK = "contact_us_click"
    private const val EVENT_RETRY_CLICK = "retry_click"
    private const val EVENT_SUBS_RETRY_DELIVER = "subs_retry_deliver"
    private const val EVENT_INAPP_RETRY_DELIVER = "inapp_retry_deliver"
    private const val DELIVER_FAILED_DIALOG_SHOW = "deliver_failed_show"
    private const val DELIVER_FAILED_DIALOG_WITH_RETRY_SHOW = "deliver_fail_retryshow"

    /**
     * Joins the prefix and event with an underscore; for example, "gp_billing" and
     * "consume_finish" give "gp_billing_consume_finish".
     */
    private fun buildEventName(prefix: String, event: String) : String{
        return "${prefix}_${event}"
    }

    /**
     * Packs the payload and code into a command and hands it to TpClient; the server's reply comes
     * back separately to handleReportGPPurchaseFailedResponse.
     */
    private fun reportGPPurchaseFailed(developerPayload: String, responseCode: Int) {
        val cmd = me.core.app.im.datatype.DTGPPurchaseFailedCmd()
        cmd.developerPayload = developerPayload
        cmd.responseCode = responseCode
        TpClient.getInstance().reportGPPurchaseFailed(cmd)
    }

    /**
     * Posts the scan to MainLooperThread instead of running it on the caller's thread. Orders
     * whose responseCode is 0 are skipped. The order's paymentId is sent as the developer payload,
     * which is the key that deleteOrder later receives back.
     */
    fun reportGPPurchaseFailedEvent() {
        MainLooperThread.getInstance().post {
            BillingDaoHelper.getAllInitStateOrder().forEach {
                if (it.responseCode != 0) {
                    reportGPPurchaseFailed(it.paymentId, it.responseCode)
                }
            }
        }
    }

    /**
     * Only errCode 0 removes the stored order. Any other code is just logged and the order is
     * kept, so the next reportGPPurchaseFailedEvent call reports it again.
     */
    fun handleReportGPPurchaseFailedResponse(response: DTGPPurchaseFailedResponse) {
        if (response.errCode == 0) {
            BillingDaoHelper.deleteOrder(response.developerPayload)
        } else {
            TZLog.i("GPBillingTracker", "handleReportGPPurchaseFailedResponse, errorCode = ${response.errCode}")
        }
    }

    /**
     * Returns text that starts with two newlines, then one "orderId:…, state:…" line per purchase;
     * with no purchases it ends with "orderInfo = empty." instead.
     */
    fun reportPurchasesInfo() : String {
        val allPurchases = BillingDatabase.getInstance().getAllPurchases()
        val stringBuilder = StringBuilder()
        stringBuilder.append("\n\n")
        if (allPurchases.size == 0) {
            stringBuilder.append("orderInfo = empty.")
        } else {
            for (order in allPurchases) {
                stringBuilder.append("orderId:").append(order.paymentId)
                    .append(", state:").append(order.purchaseState).append("\n")
            }
        }
        return stringBuilder.toString()
    }

    fun trackContactUsClick() {
        sendEvent(buildEventName(AdTypeNames.paymentCategory, EVENT_CONTACT_US_CLICK))
    }

    fun trackRetryClick() {
        sendEvent(buildEventName(AdTypeNames.paymentCategory, EVENT_RETRY_CLICK))
    }

    fun trackGpSubsRetryDeliverEvent() {
        sendEvent(buildEventName("gp_billing", EVENT_SUBS_RETRY_DELIVER))
    }

    fun trackGpInAppRetryDeliverEvent() {
        sendEvent(buildEventName("gp_billing", EVENT_INAPP_RETRY_DELIVER))
    }

    fun trackDeliverFailedWithRetryDialogShow() {
        sendEvent(buildEventName(AdTypeNames.paymentCategory, DELIVER_FAILED_DIALOG_WITH_RETRY_SHOW))
    }

    fun trackDeliverFailedDialogShow() {
        sendEvent(buildEventName(AdTypeNames.paymentCategory, DELIVER_FAILED_DIALOG_SHOW))
    }

    fun trackGpPendingDialogShow(){
        sendEvent(buildEventName(AdTypeNames.paymentCategory, "pending_dialog"))
    }

    fun trackGpPendingDialogOkClick(){
        sendEvent(buildEventName(AdTypeNames.paymentCategory, "pending_dialog_ok"))
    }

    fun trackGpPendingDialogNoClick(){
        sendEvent(buildEventName(AdTypeNames.paymentCategory, "pending_dialog_no"))
    }

    fun trackGpPendingDialogYesClick(){
        sendEvent(buildEventName(AdTypeNames.paymentCategory, "pending_dialog_yes"))
    }

    fun trackGpPendingDialogContactUsClick(){
        sendEvent(buildEventName(AdTypeNames.paymentCategory, "pending_dialog_contact_us"))
    }

    fun trackGpDeliverDuplicateEvent() {
        sendEvent(buildEventName("gp_billing", "inapp_deliver_duplicate"))
    }

    /**
     * The response code goes into the parameter map rather than the event name, so all verify
     * results share one event name.
     */
    fun trackGpInAppVerifyFinishEvent(responseCode: Int) {
        val eventName = buildEventName("gp_billing", "inapp_verify_back")
        val maps = hashMapOf("responseCode" to responseCode)
        sendEvent(eventName, maps)
    }

    fun trackConsumeInvalidEvent() {
        sendEvent(buildEventName("gp_billing", "inapp_invalid_consume"))
    }

    /**
     * A null errorMsg or businessType is still placed in the map, as a null value.
     */
    fun trackConsumeFinishEvent(responseCode: Int, errorMsg: String?, businessType: String?) {
        val eventName = buildEventName("gp_billing", "consume_finish")
        val maps = hashMapOf(
            "responseCode" to responseCode,
            "errorMsg" to errorMsg,
            "businessType" to businessType
        )
        sendEvent(eventName, maps)
    }

    fun trackException(exception: String) {
        sendEvent(buildEventName("gp_billing", EVENT_EXCEPTION),
            hashMapOf("exception" to exception))
    }

    /**
     * Builds a single comma-separated detail string that includes the user id and device id. It is
     * sent through sendCommonDTEvent with category "gp_billing" and action "inapp_verify_failed",
     * not as a parameter map.
     */
    fun trackVerifyInAppFailedEvent(errorCode: Int, purchase: String, developerPayload: String) {
        val sb = StringBuilder()
        sb.append("errorCode = $errorCode, ")
        sb.append("userId = ${DtAppInfo.getInstance().userIdValue}, ")
        sb.append("deviceId = ${TpClient.getInstance().deviceId}, ")
        sb.append("purchase = $purchase, ")
        sb.append("developerPayload = $developerPayload")
        sendCommonDTEvent("gp_billing",
            "inapp_verify_failed", sb.toString())
    }

    /**
     * Uses the same string format as trackVerifyInAppFailedEvent plus businessType; a null
     * developerPayload or businessType is rendered by the string template as "null".
     */
    fun trackSubsProductAcknowledgeFailedEvent(errorCode: Int, purchase: String,
                                               developerPayload: String?, businessType: String?) {
        val sb = StringBuilder()
        sb.append("errorCode = $errorCode, ")
        sb.append("userId = ${DtAppInfo.getInstance().userIdValue}, ")
        sb.append("deviceId = ${TpClient.getInstance().deviceId}, ")
        sb.append("purchase = $purchase, ")
        sb.append("developerPayload = $developerPayload, ")
        sb.append("businessType = $businessType")
        sendCommonDTEvent("gp_billing",
            "subs_acknowledge_failed", sb.toString())
    }

    /**
     * Either id may be null; it is put into the map as a null value.
     */
    fun trackGpLaunchAppEvent(productId: String?, businessType: String?) {
        val eventName = buildEventName("gp_billing", "launch_gp")
        val maps = hashMapOf(
            "productId" to productId,
            "businessType" to businessType
        )
        sendEvent(eventName, maps)
    }
}
