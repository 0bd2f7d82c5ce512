/*
 * Keeps the server's burn-info record for the user's subscription numbers in memory, saves it as
 * JSON in shared preferences, and reloads it when the object is first used. Several eligibility
 * checks read only this cache. getSubsBurnInfo refreshes the cache and posts FreeTryUpdateEvent.
 * checkBurn reads the cached entry for a number and picks one of three confirmation dialogs that
 * lead to the burn page. gotoBurn calls subsBurn and, on success, deletes the number and refetches
 * the burn info; subsBurnBind asks the server to bind a new number and reloads the private number
 * list.
 */
package me.core.app.im.googleplay.burn

import android.view.View
import android.text.SpannableString
import app.subscription.api.ApiRequestHub
import org.greenrobot.eventbus.EventBus
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import me.core.app.im.activity.DTActivity
import me.core.app.im.activity.MainElrania
import me.core.app.im.config.AppConfigClientHelper
import me.core.app.im.datatype.DTGetPrivateNumberListCmd
import me.core.app.im.manager.AccountManager2
import me.core.app.im.mvp.modules.ad.test.utils.GsonHelper
import me.core.app.im.okhttpforpost.response.BurnInfo
import me.core.app.im.okhttpforpost.response.BurnInfoResponse
import me.core.app.im.okhttpforpost.response.OkHttpBaseResponse
import me.core.app.im.okhttpforpost.response.isSuccess
import me.core.app.im.phonenumber.privatephone.PrivatePhoneDataManager
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager
import me.core.app.im.phonenumberadbuy.event.TZEventForAdBuy
import me.core.app.im.phonenumberadbuy.manager.AdBuyPhoneNumberManager
import me.core.app.im.phonenumberadbuy.numberpackagefornotus.util.FreeTryUpdateEvent
import me.core.app.im.phonenumberadbuy.registerguide.CampaignConfigMgr
import me.core.app.im.tpevent.TpClient
import me.core.app.im.util.SPUtils
import me.core.app.im.util.StrUtils
import me.elrania.app.im.core.R
import me.dt.libok.response.responsehandler.GsonResponseHandler
import me.syvovik.app.im.datatype.PrivatePhoneInfoCanApply
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine
import me.syvovik.app.im.log.TZLog
import app.phonenumber.util.getStringSafely

/// Subscribers Burn
object SubsBurnHelper {
    const val TAG = "SubsBurnHelper"
    private const val SP_FILE_NAME = "googleplay.burn.SubsBurnHelper"
    private const val KEY_subsBurnInfoJsonStr = "subsBurnInfoJsonStr"
    /**
     * Preferences file holding only the serialized BurnInfoResponse under KEY_subsBurnInfoJsonStr;
     * init reads it and getSubsBurnInfo writes it.
     */
    internal val sp = SPUtils.getSharedPreferences(SP_FILE_NAME)

    /**
     * Null until init parses stored JSON or getSubsBurnInfo succeeds; every query below treats
     * null as having no burn entries.
     */
    internal var subBurnInfoResponse: BurnInfoResponse? = null


    /**
     * Runs on first access to the object; if parsing fails the exception is only printed and the
     * cache stays null, so a corrupt stored string behaves like no data.
     */
    init {
        try {
            val BurnInfoResponseStr: String? = sp.getString(KEY_subsBurnInfoJsonStr, "")
            if (!BurnInfoResponseStr.isNullOrEmpty()) {
                subBurnInfoResponse = GsonHelper.fromJson2(BurnInfoResponseStr, BurnInfoResponse::class.java)
            }
        }catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns false when the changeNumberSwitch config is absent. The two branches cannot both
     * apply, since one needs a non-empty campaign and the other an empty one. Example:
     * package-purchase US user with campaign "a" and campaignAdapted containing "a" gives true;
     * the same user with an empty campaign and isUSOrganicAdapted 2 gives false.
     */
    private fun isCampaignSatisfy(): Boolean {
        val changeNumber = AppConfigClientHelper.changeNumberSwitch?: return false
        val isPackagePurchaseUser = AdBuyPhoneNumberManager.getInstance().isPackagePurchaseUSUser
        val campaign = CampaignConfigMgr.getInstance().campaign
        var isCampaignSatisfy = false
        var isOrganicSatisfy = false
        // campaign
        if (isPackagePurchaseUser && campaign.isNotEmpty() && changeNumber.campaignAdapted.contains(campaign)) {
            isCampaignSatisfy = true
        }
        // US organic
        if (isPackagePurchaseUser && campaign.isEmpty() && changeNumber.isUSOrganicAdapted == 1) {
            isOrganicSatisfy = true
        }
        return isCampaignSatisfy || isOrganicSatisfy
    }

    /**
     * True only for a package-purchase US user who does not meet the campaign or organic config,
     * whose only private number is US and passes isExpiredInBuffer, and who has not used the
     * change-number chance.
     */
    fun canBurnPlanUpgrade(): Boolean {
        val isPackagePurchaseUser = AdBuyPhoneNumberManager.getInstance().isPackagePurchaseUSUser
        TZLog.i(TAG, "SubsBurn, isPackagePurchaseUser=$isPackagePurchaseUser")
        if (!isPackagePurchaseUser) {
            return false
        }
        val isCampaignSatisfy = isCampaignSatisfy()
        // US sub number
        var hasValidUSSubNUmber = false
        // With zero or two or more private numbers this check is skipped and the result is false.
        if (PrivatePhoneDataManager.getInstance().getAllItems().size == 1) {
            val myPrivatePhoneItem = PrivatePhoneDataManager.getInstance().getAllItems()[0] as PrivatePhoneItemOfMine
            hasValidUSSubNUmber = PrivatePhoneNumberManager.getInstance().getIsoByType(myPrivatePhoneItem).equals("US")
                    && PrivatePhoneNumberManager.getInstance().isExpiredInBuffer(myPrivatePhoneItem)
        }
        val hasBurnPlan = changeNumberChanceUsed()
        TZLog.i(TAG, "SubsBurn, canBurnPlanUpgrade isCampaignSatisfy=$isCampaignSatisfy, hasValidUSSubNUmber=$hasValidUSSubNUmber, hasBurnPlan=$hasBurnPlan")
        // This is the opposite case from changeNumberSupport on the campaign flag: that method
        // needs isCampaignSatisfy true, while this one needs it false.
        val canChanageNumber = !isCampaignSatisfy && hasValidUSSubNUmber && !hasBurnPlan
        if (canChanageNumber) {
            TZLog.i(TAG, "SubsBurn, canBurnPlanUpgrade true")
        } else {
            TZLog.i(TAG, "SubsBurn, canBurnPlanUpgrade false")
        }
        return canChanageNumber
    }

    /**
     * Scans every cached entry, so a number listed more than once passes if any of its entries has
     * burned 0; a null cache or a number that is not listed gives false.
     */
    fun canChangeNumber(number: String): Boolean {
        var canChangeNumber = false
        subBurnInfoResponse?.burns?.forEach {
            if (it.phoneNumber == number && it.burned == 0) { // bind states
                canChangeNumber = true
            }
        }
        return canChangeNumber
    }

    /**
     * True when the cache holds at least one burn entry, except when it holds exactly one entry
     * and that entry has freeTrail 1. Example: one entry with freeTrail 1 gives false; one entry
     * with freeTrail 0, or two free-trial entries, give true; a null or empty list gives false.
     */
    fun changeNumberChanceUsed(): Boolean {
        // special case
        if (subBurnInfoResponse != null && subBurnInfoResponse!!.burns.size == 1 && subBurnInfoResponse!!.burns[0].freeTrail == 1) {
            return false
        }
        return !subBurnInfoResponse?.burns.isNullOrEmpty()
    }

    /**
     * True only when the campaign or organic config is met and the change-number chance is still
     * unused.
     */
    fun changeNumberSupport(): Boolean {
        val campaignSatisfy = isCampaignSatisfy()
        val changeNumberChanceUsed = changeNumberChanceUsed()
        TZLog.i(TAG, "SubsBurn, campaignSatisfy=$campaignSatisfy, changeNumberChanceUsed=$changeNumberChanceUsed")
        if (campaignSatisfy && !changeNumberChanceUsed) {
            TZLog.i(TAG, "SubsBurn, changeNumberSupport true")
            return true
        } else {
            TZLog.i(TAG, "SubsBurn, changeNumberSupport false")
            return false
        }
    }

    /**
     * Takes freeTrail, deadline and bindCount from the last cached entry for the number, while the
     * canChangeNumber gate passes if any matching entry is unburned.
     */
    fun checkBurn(activity: DTActivity, number: String) {
        val burnItem = getBurnInfo(number)
        // not exist, return
        burnItem ?: return
        TZLog.i(TAG, "SubsBurn, checkBurn burnInfo=$burnItem")
        if (!canChangeNumber(number)) {
            // 本身已经被burn，不可以change number
            TZLog.e(TAG, "SubsBurn, checkBurn canNotChangeNumber [error]")
            return
        }
        // Free-trial entries stop here with only a log, and no dialog is shown.
        if (burnItem.freeTrail == 1) {
            TZLog.i(TAG, "SubsBurn, checkBurn [begin upgrade]")
            return
        }

        TZLog.i(TAG, "SubsBurn, checkBurn [begin burn]")
        var burnAlertDialog: SubsBurnAlertDialog? = null
        // A deadline of -1 is the sentinel for this branch, so no date is shown and the plain
        // title is used.
        if (burnItem.deadline == -1L) { // 自动续费
            val title = getStringSafely(R.string.burn_alert_until_renew_time)
            burnAlertDialog = SubsBurnAlertDialog(activity).apply {
                content = SpannableString(title)
                firstButtonText = getStringSafely(R.string.ok)
                secondButtonText = getStringSafely(R.string.cancel)
                onFirstClickListener = View.OnClickListener {
                    TZLog.i(TAG, "SubsBurn, checkBurn deadline=-1 left once, ok click")
                    gotoBurnPage(activity, number)
                }
                onSecondClickListener = View.OnClickListener {
                    TZLog.i(TAG, "SubsBurn, checkBurn deadline=-1 left once, cancel click")
                }
            }
        } else { // 手动续费
            // The deadline is read as epoch milliseconds by Date(long) and formatted in the
            // default locale and time zone.
            val deadlineStr = SimpleDateFormat("yyyy/MM/dd").format(Date(burnItem.deadline))
            // A bindCount of 0 picks the one-time message, with only the date highlighted in red.
            if (burnItem.bindCount == 0) { // left once
                val title = String.format(getStringSafely(R.string.burn_alert_until_time), deadlineStr)
                burnAlertDialog = SubsBurnAlertDialog(activity).apply {
                    content = StrUtils.getSpannableString(activity, deadlineStr, title, R.color.color_red_FF3B30)!!
                    firstButtonText = getStringSafely(R.string.ok)
                    secondButtonText = getStringSafely(R.string.cancel)
                    onFirstClickListener = View.OnClickListener {
                        TZLog.i(TAG, "SubsBurn, checkBurn left once, ok click")
                        gotoBurnPage(activity, number)
                    }
                    onSecondClickListener = View.OnClickListener {
                        TZLog.i(TAG, "SubsBurn, checkBurn left once, cancel click")
                    }
                }
            } else { // left several
                // The format arguments are the count first and then the date, and both substrings
                // are highlighted.
                val title = String.format(getStringSafely(R.string.burn_alert_times_left), burnItem.bindCount.toString(), deadlineStr)
                burnAlertDialog = SubsBurnAlertDialog(activity).apply {
                    content = StrUtils.getSpannableString(activity, title, R.color.color_red_FF3B30,
                            burnItem.bindCount.toString(), deadlineStr)!!
                    // In this branch the buttons are swapped: the first button cancels and the
                    // second opens the burn page, so the navigation sits on onSecondClickListener.
                    firstButtonText = getStringSafely(R.string.cancel)
                    secondButtonText = getStringSafely(R.string.ok)
                    onFirstClickListener = View.OnClickListener {
                        TZLog.i(TAG, "SubsBurn, checkBurn left several, cancel click")
                    }
                    onSecondClickListener = View.OnClickListener {
                        TZLog.i(TAG, "SubsBurn, checkBurn left several, ok click")
                        gotoBurnPage(activity, number)
                    }
                }
            }
        }

        // Each of the three branches above assigns the dialog, so this shows exactly one dialog
        // once the early returns are passed.
        burnAlertDialog?.show()
    }

    /**
     * Returns the last cached entry that is already burned and still has a positive bindCount, or
     * null.
     */
    fun getBurnBindItem(): BurnInfo? {
        return subBurnInfoResponse?.burns?.findLast { it.burned == 1 && it.bindCount > 0 }
    }

    /**
     * The last matching entry wins when a number appears more than once; returns null when the
     * number is not listed or the cache is empty.
     */
    fun getBurnInfo(number: String): BurnInfo? {
        return subBurnInfoResponse?.burns?.findLast { it.phoneNumber == number }
    }

    /**
     * Asynchronous. The cache changes only in onSuccess below, so a failed request leaves the
     * cached and stored data as they were.
     */
    fun getSubsBurnInfo() {
        val params = HashMap<String, Any>()
        params["userId"] = AccountManager2.getInstance().userIdValue

        ApiRequestHub.getInstance()
                .getBurnInfo(params, object : GsonResponseHandler<OkHttpBaseResponse<BurnInfoResponse>>() {
                    override fun onSuccess(statusCode: Int, response: OkHttpBaseResponse<BurnInfoResponse>?) {
                        TZLog.i(TAG, "SubsBurn, getSubsBurnInfo onSuccess response=$response")
                        // All four conditions must hold; any other response is ignored without
                        // logging a failure.
                        if (response != null && response.isSuccess() && response.errCode == 0 && response.data != null) {
                            subBurnInfoResponse = response.data
                            // The same object is saved so that init restores it on the next
                            // process start.
                            val burnInfoStr = GsonHelper.toJson2(response.data)
                            sp.edit().putString(KEY_subsBurnInfoJsonStr, burnInfoStr).apply()
                            // Posted after both the memory cache and the stored copy are updated,
                            // so subscribers that query this helper see the new data.
                            EventBus.getDefault().post(FreeTryUpdateEvent())
                        }
                    }
                })
    }

    /**
     * Nothing happens after a failed burn, because subsBurn has already dismissed its own waiting
     * dialog before calling back.
     */
    fun gotoBurn(activity: DTActivity, number: String) {
        subsBurn(activity, number) {
            if (it) {
                activity.showWaitingDialog(R.string.wait)
                // A second waiting dialog covers the deletion request and is dismissed in its
                // callback.
                PrivatePhoneNumberManager.getInstance().deletePrivateNumber(number) {
                    TZLog.i(TAG, "SubsBurn, gotoBurn deletePrivateNumberRestCall")
                    activity.dismissWaitingDialog()

                    TZEventForAdBuy.finishBurn(number)
                    // The burn state on the server has changed, so it is refetched. The fetch is
                    // asynchronous, so MainElrania launches before the new data arrives.
                    getSubsBurnInfo()
                    MainElrania.launch(activity, R.id.FindLayout)
                }
            }
        }
    }

    /**
     * Logs the visit event and then opens BurnPhoneNumberActivity for the number.
     */
    fun gotoBurnPage(activity: DTActivity, number: String) {
        TZEventForAdBuy.visitBurnPage()
        BurnPhoneNumberActivity.start(activity, number)
    }

    /**
     * Reads only currentBindCount; a null cache counts as 0 and gives false.
     */
    fun hasBindNumberChance(): Boolean {
        return (subBurnInfoResponse?.currentBindCount ?: 0) > 0
    }

    /**
     * Shows a waiting dialog, and both callbacks dismiss it before calling the listener, so the
     * listener may open its own dialog. The listener may be null.
     */
    fun subsBurn(activity: DTActivity, number: String, subsBurnListener: ((Boolean) -> Unit)?) {
        activity.showWaitingDialog(R.string.wait)
        val params = HashMap<String, Any>()
        params["userId"] = AccountManager2.getInstance().userIdValue
        params["phoneNumber"] = number

        ApiRequestHub.getInstance()
                .burnSubscription(params, object : GsonResponseHandler<OkHttpBaseResponse<Any>>() {
                    override fun onFailure(errorCode: Int, errorMsg: String?) {
                        super.onFailure(errorCode, errorMsg)
                        TZLog.e(TAG, "SubsBurn, subsBurn onFailure errorCode=$errorCode, errorMsg=$errorMsg")
                        activity.dismissWaitingDialog()
                        subsBurnListener?.invoke(false)
                    }

                    override fun onSuccess(statusCode: Int, response: OkHttpBaseResponse<Any>?) {
                        TZLog.i(TAG, "SubsBurn, subsBurn onSuccess response=$response")
                        activity.dismissWaitingDialog()
                        // A response counts as success only if it is non-null, isSuccess holds and
                        // errCode is 0; anything else reports false.
                        if (response != null && response.isSuccess() && response.errCode == 0) { // success
                            subsBurnListener?.invoke(true)
                        } else { // fail
                            subsBurnListener?.invoke(false)
                        }
                    }
                })
    }

    /**
     * Sends the user, product, device and number details taken from numberInfo; the result reaches
     * the listener only as a boolean.
     */
    fun subsBurnBind(activity: DTActivity, productId: String, numberInfo: PrivatePhoneInfoCanApply, subsBurnBindListener: ((Boolean) -> Unit)?) {
        activity.showWaitingDialog(R.string.wait)
        val params = HashMap<String, Any>()
        params["userId"] = AccountManager2.getInstance().userIdValue
        params["productId"] = productId
        params["phoneNumber"] = numberInfo.phoneNumber
        params["deviceId"] = TpClient.getInstance().getDeviceId()
        params["providerId"] = numberInfo.providerId
        params["countryCode"] = numberInfo.countryCode
        params["payWay"] = 2
        TZLog.i(TAG, "SubsBurn, subsBurnBind params productId=$productId, numberInfo=$numberInfo")

        ApiRequestHub.getInstance()
                .bindBurnSubscription(params, object : GsonResponseHandler<OkHttpBaseResponse<Any>>() {
                    override fun onFailure(errorCode: Int, errorMsg: String?) {
                        super.onFailure(errorCode, errorMsg)
                        TZLog.e(TAG, "SubsBurn, subsBurnBind onFailure errorCode=$errorCode, errorMsg=$errorMsg")
                        activity.dismissWaitingDialog()
                        subsBurnBindListener?.invoke(false)
                    }

                    override fun onSuccess(statusCode: Int, response: OkHttpBaseResponse<Any>?) {
                        TZLog.i(TAG, "SubsBurn, subsBurnBind onSuccess response=$response")
                        activity.dismissWaitingDialog()

                        // The private number list reload is requested on every onSuccess response,
                        // even one that reports an error, and before the listener runs; onFailure
                        // does not request it.
                        TpClient.getInstance().GetPrivateNumberList(DTGetPrivateNumberListCmd())

                        if (response != null && response.isSuccess() && response.errCode == 0) { // success
                            // The listener is called before the new-burner event is logged.
                            subsBurnBindListener?.invoke(true)
                            // create a new burner
                            TZEventForAdBuy.getNewBurner()
                        } else { // fail
                            subsBurnBindListener?.invoke(false)
                        }
                    }
                })
    }
}
