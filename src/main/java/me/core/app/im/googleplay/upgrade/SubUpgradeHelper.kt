/*
 * Decides whether a phone number qualifies for a subscription upgrade and opens the matching
 * upgrade dialog. Two in-memory lists hold the user's subscribed numbers and the map from low to
 * high upgrade products. Both are loaded from SharedPreferences on first use and replaced, along
 * with the cache, whenever getSubListRequest or getSubUpgradeListRequest succeeds. The check
 * methods and getSubUpgradeProductData only read these lists, so their answers depend on a
 * successful fetch or an earlier cached one. showSubUpgradeDialog refetches upgrade products
 * before reading them, while showFTPlanSubUpgradeDialog uses whatever is already held.
 */
package me.core.app.im.googleplay.upgrade

import android.content.SharedPreferences
import app.subscription.api.ApiRequestHub
import me.core.app.im.activity.DTActivity
import me.core.app.im.call.FreeCallPolicyManager
import me.core.app.im.googleplay.upgrade.ftplan.FTPlanSubUpgradeDialog
import me.core.app.im.manager.AccountManager2
import me.core.app.im.manager.BlockInboundSmsManager
import me.core.app.im.manager.FreeTrialPeriodGuidePaymentManager
import me.core.app.im.mvp.modules.ad.test.utils.GsonHelper
import me.core.app.im.okhttpforpost.response.OkHttpBaseResponse
import me.core.app.im.okhttpforpost.response.SubNumberResponse
import me.core.app.im.okhttpforpost.response.SubUpgradeProductResponse
import me.core.app.im.okhttpforpost.response.isSuccess
import me.core.app.im.phonenumberadbuy.manager.AdBuyPhoneNumberManager
import me.core.app.im.tpevent.TpClient
import me.core.app.im.util.SPUtils
import me.elrania.app.im.core.R
import me.dt.libok.response.responsehandler.GsonResponseHandler
import me.syvovik.app.im.log.TZLog

object SubUpgradeHelper {

    const val TAG = "SubUpgradeHelper"

    private const val SP_FILE_NAME = "me.core.app.im.googleplay.upgrade.SubUpgradeHelper"
    /**
     * Each list is stored under its key as a string set, one JSON string per item.
     */
    private const val KEY_subNumberListJSONStr = "subNumberListJSONStr"
    private const val KEY_subUpgradeListJSONStr = "subUpgradeListJSONStr"

    private val sp: SharedPreferences = SPUtils.getSharedPreferences(SP_FILE_NAME)
    private val subNumberList = mutableListOf<SubNumberResponse>()
    private val subUpgradeList = mutableListOf<SubUpgradeProductResponse>()

    /**
     * Runs once, when the object is first touched. An exception from any entry stops the loading
     * and keeps the items added before it, so either list may end up partial or empty.
     */
    init {
        try {
            sp.getStringSet(KEY_subNumberListJSONStr, mutableSetOf())?.forEach {
                subNumberList.add(GsonHelper.fromJson2(it, SubNumberResponse::class.java))
            }
            sp.getStringSet(KEY_subUpgradeListJSONStr, mutableSetOf())?.forEach {
                subUpgradeList.add(GsonHelper.fromJson2(it, SubUpgradeProductResponse::class.java))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Sends userId and deviceId as headers. Only a response that passes isSuccess, has errCode 0
     * and carries non-null data replaces the list and the cache; anything else leaves both
     * unchanged, and no caller is told either way.
     */
    fun getSubListRequest() {
        val header = HashMap<String, Any>()
        header["userId"] = AccountManager2.getInstance().userIdValue
        header["deviceId"] = TpClient.getInstance().deviceId
        ApiRequestHub.getInstance().getSubList(header, object : GsonResponseHandler<OkHttpBaseResponse<List<SubNumberResponse>>?>() {
            override fun onSuccess(statusCode: Int, response: OkHttpBaseResponse<List<SubNumberResponse>>?) {
                val body = response?.data
                TZLog.i(TAG, "SubUpgrade, getSubList onSuccess response=${response}")
                if (response != null && response.isSuccess() && response.errCode == 0 && body != null) {
                    subNumberList.clear()
                    subNumberList.addAll(body)
                    // Because the items go into a set, identical JSON strings are stored only
                    // once, and no order is kept.
                    val subSetJSONStr = body.map { GsonHelper.toJson2(it) }.toSet()
                    sp.edit().putStringSet(KEY_subNumberListJSONStr, subSetJSONStr).apply()
                }
            }
        })
    }

    fun getSubUpgradeListRequest() {
        getSubUpgradeListRequest(null)
    }

    /**
     * Uses the same acceptance rule as getSubListRequest but reports to the listener: true after
     * the list and cache are replaced, false for a rejected response or a failed request.
     */
    fun getSubUpgradeListRequest(listener: ((Boolean) -> Unit)?) {
        val header = HashMap<String, Any>()
        header["userId"] = AccountManager2.getInstance().userIdValue
        header["deviceId"] = TpClient.getInstance().deviceId
        ApiRequestHub.getInstance().getUpgradeProducts(header, object : GsonResponseHandler<OkHttpBaseResponse<List<SubUpgradeProductResponse>>?>() {
            override fun onSuccess(statusCode: Int, response: OkHttpBaseResponse<List<SubUpgradeProductResponse>>?) {
                val body = response?.data
                TZLog.i(TAG, "SubUpgrade, getSubUpgradeList onSuccess response=${response}")
                if (response != null && response.isSuccess() && response.errCode == 0 && body != null) {
                    subUpgradeList.clear()
                    subUpgradeList.addAll(body)
                    val subUpgradeSetJSONStr = body.map { GsonHelper.toJson2(it) }.toSet()
                    sp.edit().putStringSet(KEY_subUpgradeListJSONStr, subUpgradeSetJSONStr).apply()
                    listener?.invoke(true)
                } else {
                    listener?.invoke(false)
                }
            }

            override fun onFailure(statusCode: Int, content: String?) {
                super.onFailure(statusCode, content)
                listener?.invoke(false)
            }
        })
    }

    /**
     * True only when the number is in the subscribed list, its freeTrail is 1 (or 0 together with
     * a US new free number per AdBuyPhoneNumberManager), and an upgrade product exists for its
     * plan. For example, freeTrail 2 gives false even when a product exists.
     */
    fun subUpgradeNeeded(phoneNumber: String): Boolean {
        val subNumber = subNumberList.find { it.phoneNum == phoneNumber }
        val result = if (subNumber == null) false else {
            (subNumber.freeTrail == 1
                    || (subNumber.freeTrail == 0
                    && AdBuyPhoneNumberManager.getInstance().isUSNewFreeNumber(phoneNumber)))
                    && getSubUpgradeProductData(phoneNumber) != null
        }
        return result
    }

    fun showSubUpgradeDialog(
        activity: DTActivity,
        phoneNumber: String,
        listener: ((Boolean) -> Unit)?
    ) {
        // The waiting dialog stays up until the upgrade-product refresh reports back. The
        // subscribed-number list is not refreshed here, so its cached state still decides the
        // match.
        activity.showWaitingDialog(R.string.wait)
        getSubUpgradeListRequest {
            TZLog.i(TAG, "SubUpgrade, upgradeData request=${it}")
            activity.dismissWaitingDialog()
            if (it) {
                val upgradeData = getSubUpgradeProductData(phoneNumber)
                if (upgradeData != null) {
                    val dialog = SubUpgradeDialog.newInstance(activity, phoneNumber, upgradeData,
                        object : SubUpgradeDialog.OnSubUpgradeListener {
                            override fun onUpgradeDeliverSuccess() {
                                listener?.invoke(true)
                                BlockInboundSmsManager.getInstance().handleBindPhoneNumbers();
                            }

                            override fun onUpgradeFail() {
                                listener?.invoke(false)
                            }
                        })
                    dialog.show()
                } else {
                    TZLog.e(TAG, "SubUpgrade, upgradeData is null")
                    listener?.invoke(false)
                }
            } else {
                listener?.invoke(false)
            }
        }
    }

    /**
     * Finds the product through two lookups: phoneNum selects the subscribed entry, and its
     * productId must equal an upgrade entry's lowProduct. For example, productId "p1" with an
     * entry whose lowProduct is "p1" and highProduct is ["p2","p3"] yields
     * SubUpgradeProductForUI("p1", [SubProduct("p2"), SubProduct("p3")]). The first match wins at
     * each step, and a miss at either step returns null.
     */
    fun getSubUpgradeProductData(phoneNumber: String): SubUpgradeProductForUI? {
        val subNumber = subNumberList.find { it.phoneNum == phoneNumber } ?: return null

        val subUpgrade = subUpgradeList.find { it.lowProduct == subNumber.productId } ?: return null

        val productList = subUpgrade.highProduct.map {
            // Each high product fills only productId; the price and description fields stay empty
            // strings.
            SubUpgradeProductForUI.SubProduct(it)
        }
        return SubUpgradeProductForUI(subUpgrade.lowProduct, productList)
    }

    /**
     * Stricter than subUpgradeNeeded: freeTrail must be 1, and the freeTrail 0 US new free number
     * case does not count.
     */
    fun ftPlanSubUpgradeNeeded(phoneNumber: String): Boolean {
        val subNumber = subNumberList.find { it.phoneNum == phoneNumber }
        val result = if (subNumber == null) {
            false
        } else {
            subNumber.freeTrail == 1
                    && getSubUpgradeProductData(phoneNumber) != null
        }
        return result
    }

    /**
     * Adds one condition to ftPlanSubUpgradeNeeded for the caller's number: FreeCallPolicyManager
     * must allow free calls to the callee's number.
     */
    fun ftPlanLowBalanceSubUpgradeNeeded(fromPhoneNumber: String, toPhoneNumber: String): Boolean {
        TZLog.d(
            TAG, "SubUpgrade, ftPlanLowBalanceSubUpgradeNeeded"
                    + " fromPhoneNumber=${fromPhoneNumber}"
                    + ", toPhoneNumber=${toPhoneNumber}"
        )
        val subNeeded = ftPlanSubUpgradeNeeded(fromPhoneNumber)
        return subNeeded
                && FreeCallPolicyManager.getInstance().isNumberSupportFreeCall(toPhoneNumber)
    }

    fun showFTPlanSubUpgradeDialog(
        activity: DTActivity,
        phoneNumber: String,
        sceneType: FTPlanSubUpgradeDialog.SceneType,
        listener: ((Boolean) -> Unit)?
    ) {
        // Reads the held lists without a network refresh. If no fetch or cache has supplied a
        // match, no dialog is shown and the listener gets false.
        val upgradeData = getSubUpgradeProductData(phoneNumber)
        if (upgradeData != null) {
            val dialog = FTPlanSubUpgradeDialog.newFTPlanInstance(activity, phoneNumber, upgradeData, sceneType,
                object : FTPlanSubUpgradeDialog.OnFTPLanSubUpgradeListener {
                    override fun onUpgradeDeliverSuccess() {
                        // Masked messages are cleared before the listener is told of success.
                        FreeTrialPeriodGuidePaymentManager.clearMaskedMessages()
                        listener?.invoke(true)
                    }

                    override fun onUpgradeFail() {
                        listener?.invoke(false)
                    }
                })
            dialog.show()
        } else {
            TZLog.e(TAG, "SubUpgrade, ftPlan upgradeData is null")
            listener?.invoke(false)
        }
    }


}
