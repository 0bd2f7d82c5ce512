/*
 * Works out which of two subscription entries may be offered, and fetches, caches and persists the
 * remove-ads subscription detail. getAdSubDetail sends the user id and device id to the
 * subscription API. On an accepted response it hands the data to setAdSubDetail, which keeps it in
 * memory and writes it as JSON to shared preferences. The adSubDetail getter prefers the memory
 * copy and otherwise decodes the stored JSON, so the detail outlives the process. hasValidAdSub
 * and canSubscribeRemoveAds are built on that getter.
 */
package me.core.app.im.purchasecredit

import app.subscription.api.ApiRequestHub
import com.google.gson.Gson
import me.core.app.im.manager.AccountManager2
import me.core.app.im.okhttpforpost.response.AdSubDetailResponse
import me.core.app.im.okhttpforpost.response.OkHttpBaseResponse
import me.core.app.im.okhttpforpost.response.isAdSubValid
import me.core.app.im.okhttpforpost.response.isSuccess
import me.core.app.im.phonenumberadbuy.manager.AdBuyPhoneNumberManager
import me.core.app.im.tpevent.TpClient
import me.core.app.im.util.SPUtils
import me.dt.libok.response.responsehandler.GsonResponseHandler
import me.syvovik.app.im.log.TZLog

object USFreeNumberAndRemoveAdsHelper {
    /**
     * Private preference file; its only key here is "adSubDetailResponse", written by
     * setAdSubDetail and read by the adSubDetail getter.
     */
    private val prefs = SPUtils.getSharedPreferences("purchasecredit.USFreeNumberAndRemoveAdsHelper")
    /**
     * Null means nothing is held in memory yet, and the getter then falls back to the stored JSON.
     */
    var cachedAdSubDetail: AdSubDetailResponse? = null
    /**
     * The two flags are mutually exclusive, since one needs hasUSNewFreeNumber false and the other
     * needs it true. Both are false while the unlimited plan is subscribed.
     */
    val canSubscribeRemoveAds: Boolean
        get() = !AdBuyPhoneNumberManager.getInstance().isUnlimitedPlanSubscribed
                && !AdBuyPhoneNumberManager.getInstance().hasUSNewFreeNumber() && !hasValidAdSub
    val canSubscribeUSFreeNumber: Boolean
        get() = !AdBuyPhoneNumberManager.getInstance().isUnlimitedPlanSubscribed && AdBuyPhoneNumberManager.getInstance().hasUSNewFreeNumber()

    fun getAdSubDetail(listener: ((Boolean) -> Unit)?) {
        val request: MutableMap<String, Any> = HashMap()
        request["userId"] = AccountManager2.getInstance().userIdValue
        request["deviceId"] = TpClient.getInstance().deviceId
        ApiRequestHub.getInstance().getSubDetail(request, object : GsonResponseHandler<OkHttpBaseResponse<AdSubDetailResponse>>() {
            // On failure the cached and stored detail are left unchanged and the listener gets
            // false.
            override fun onFailure(errorCode: Int, errorMsg: String?) {
                TZLog.e("RemoveAdsTag.USFreeNumberAndRemoveAdsHelper", "getAdSubDetail onFailure errorCode=$errorCode, errorMsg=$errorMsg")
                listener?.invoke(false)
            }

            override fun onSuccess(statusCode: Int, response: OkHttpBaseResponse<AdSubDetailResponse>?) {
                TZLog.i("RemoveAdsTag.USFreeNumberAndRemoveAdsHelper", "getAdSubDetail onSuccess response=$response")
                // The detail is stored only when the wrapper reports success, errCode is 0 and
                // data is present. Any other response reports false without touching the cache.
                if (response != null && response.isSuccess() && response.errCode == 0 && response.data != null) {
                    setAdSubDetail(response.data)
                    listener?.invoke(true)
                    return
                }
                listener?.invoke(false)
            }
        })
    }

    /**
     * Passing null clears only the memory copy and leaves the stored JSON in place, so the getter
     * will still return the previously saved detail.
     */
    fun setAdSubDetail(adSubDetail: AdSubDetailResponse?) {
        cachedAdSubDetail = adSubDetail
        if (adSubDetail != null) {
            prefs.edit().putString("adSubDetailResponse", Gson().toJson(adSubDetail)).apply()
        }
    }

    val adSubDetail: AdSubDetailResponse?
        get() {
            // The decoded result is not written back to cachedAdSubDetail, so each read with an
            // empty cache parses the JSON again.
            if (cachedAdSubDetail != null) {
                return cachedAdSubDetail
            }
            val adSubDetailResponseJson = prefs.getString("adSubDetailResponse", null)
                ?: return null
            // JSON that Gson cannot parse is treated as having no detail.
            return try {
                Gson().fromJson(adSubDetailResponseJson, AdSubDetailResponse::class.java)
            } catch (e: Exception) {
                null
            }
        }

    /**
     * Null detail counts as no valid subscription. Otherwise isAdSubValid decides.
     */
    val hasValidAdSub: Boolean
        get() = adSubDetail != null && adSubDetail!!.isAdSubValid()
}
