/*
 * Keeps a persisted flag saying whether the free trial has already been used, which decides
 * whether a free-try flag is shown. `requestFreeTryFromServer` refreshes the flag asynchronously,
 * posts `FreeTryUpdateEvent` so listeners re-read it, and then triggers
 * `SubsBurnHelper.getSubsBurnInfo`. `showFreeTryFlag` first forces the flag to true for users not
 * classed as package-purchase US users, so it can return true only for those US users.
 */
package me.core.app.im.phonenumberadbuy.numberpackagefornotus.model

import android.content.SharedPreferences
import org.greenrobot.eventbus.EventBus
import me.core.app.im.googleplay.burn.SubsBurnHelper
import me.core.app.im.phonenumberadbuy.manager.AdBuyPhoneNumberManager
import me.core.app.im.phonenumberadbuy.numberpackagefornotus.util.FreeTryUpdateEvent
import me.core.app.im.util.SPUtils
import me.syvovik.app.im.log.TZLog
import me.syvovik.im.core.edgehttp.DtBaseModel
import me.syvovik.im.core.edgehttp.DtHttpUtil
import me.syvovik.im.core.edgehttp.DtRequestCallBack
import me.syvovik.im.core.edgehttp.DtRequestParams

object PackagePurchaseForNotUSHelper{
    const val tag = "NotUSUser.PackagePurchaseForNotUSHelper"
    private const val SP_FILE_NAME = "PackagePurchaseForNotUS"
    private const val NOT_US_HAS_FREE_TRY = "notUSHasFreeTry"
    private const val PATH_PLAN_FREE_TRY = "/plan/query/open/freeTry"
    private val sp: SharedPreferences = SPUtils.getSharedPreferences(SP_FILE_NAME)

    /**
     * Stored in the `PackagePurchaseForNotUS` preferences file and defaults to false. The setter
     * uses `apply()`, so the disk write is asynchronous.
     */
    private var hasFreeTried: Boolean
        get() = sp.getBoolean(NOT_US_HAS_FREE_TRY, false)
        set(value) {
            sp.edit().putBoolean(NOT_US_HAS_FREE_TRY, value).apply()
        }

    /**
     * Only ever sets the flag to true; once a non-US call has set it, only a later server response
     * can clear it.
     */
    private fun updateFreeTriedStatus() {
        val isUSUser = AdBuyPhoneNumberManager.getInstance().isPackagePurchaseUSUser()
        if (!isUSUser) {
            hasFreeTried = true
        }
        TZLog.i(tag, "isPackagePurchaseUSUser=$isUSUser, hasFreeTried=$hasFreeTried")
    }

    fun requestFreeTryFromServer() {
        val requestParams = DtRequestParams()

        // Only the success path is handled; a failed request leaves the stored flag and posts no
        // event.
        DtHttpUtil.edgeRequest(PATH_PLAN_FREE_TRY, requestParams,
            object : DtRequestCallBack<DtBaseModel<PlanFreeTryData>>() {
                override fun onRequestSuccessful(response: DtBaseModel<PlanFreeTryData>) {
                    val freeTried = response.data?.freeTry ?: 0
                    TZLog.i(tag, "response freeTried=$freeTried")
                    // A `freeTry` value of 1 marks the trial as used. Any other value, or missing
                    // data (read as 0), stores false.
                    hasFreeTried = freeTried == 1
                    EventBus.getDefault().post(FreeTryUpdateEvent())

                    SubsBurnHelper.getSubsBurnInfo()
                }
            }
        )
    }

    fun showFreeTryFlag(): Boolean {
        updateFreeTriedStatus()
        return !hasFreeTried
    }
}
