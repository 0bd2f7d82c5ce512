/*
 * Keeps a process-wide cache of buy-method data for each phone number and stores it in
 * SharedPreferences as a set of JSON strings. On first access, the object's init block loads the
 * stored set into the in-memory map. loadDataFromServerAndCacheIt fetches fresh data in the
 * background and merges it into the map. updatePhoneNumberBuyMethodData changes one entry, and
 * both paths then write the whole map back through cacheIt. The query methods only read the map,
 * so they return false or 0 until the stored data or a server response has filled it.
 */
package me.core.app.im.phonenumber.buy.model

import android.content.SharedPreferences
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import me.core.app.im.manager.CallingPlanManager
import me.core.app.im.mvp.modules.ad.test.utils.GsonHelper
import me.core.app.im.phonenumber.privatephone.PrivatePhoneDataManager
import me.core.app.im.util.DtUtil
import me.core.app.im.util.SPUtils
import me.syvovik.app.im.log.TZLog
import me.syvovik.im.core.edgehttp.DtHttpUtil
import me.syvovik.im.core.edgehttp.DtRequestCallBack
import me.syvovik.im.core.edgehttp.DtRequestFailedReason
import me.syvovik.im.core.edgehttp.DtRequestParams
import java.util.Collections

object PrivatePhoneNumberBuyMethodModel {

    private val SP_KEY_PhoneNumberWithNewPayCacheData = "PhoneNumberWithNewPayCacheData"

    private const val TAG = "OptimizePhoneNumber.PrivatePhoneNumberBuyMethodModel"
    const val sharePFName = "me.core.app.im.phonenumber.buy.model.PrivatePhoneNumberBuyMethodModel"
    private val sharePreference: SharedPreferences = SPUtils.getSharedPreferences(sharePFName)

    /**
     * Keyed by phone number. Single reads and writes are synchronized by the wrapper.
     * Merge-then-persist sequences lock on this map itself, because iterating a synchronized map
     * needs its lock held.
     */
    internal val numberWithNewPayCacheDataMap: MutableMap<String, PhoneNumberWithNewPayInfoCacheData> = Collections.synchronizedMap(mutableMapOf())

    const val PACKAGE_NUMBER_PLAN_ID = "US_NUMBER_ADDITION"
    const val PACKAGE_NUMBER_PLAN_ID_WITH_WEEK = "US_NUMBER_ADDITION_WITH_WEEK"

    /**
     * Runs once, on first access to the object. If two stored entries share a phone number, the
     * one read last wins.
     */
    init {
        // A missing key yields the empty default set, so a fresh install starts with an empty map.
        val set: MutableSet<String>? = sharePreference.getStringSet(SP_KEY_PhoneNumberWithNewPayCacheData, mutableSetOf()) as MutableSet<String>?
        numberWithNewPayCacheDataMap.clear()
        set?.forEach { str ->
            val data = GsonHelper.fromJson2(str, PhoneNumberWithNewPayInfoCacheData::class.java) as PhoneNumberWithNewPayInfoCacheData
            numberWithNewPayCacheDataMap[data.phoneNumber] = data
        }
    }

    /**
     * Serializes only the values; each cached record carries its own phoneNumber, so the init
     * block can rebuild the keys. The whole stored set is replaced, and apply() writes
     * asynchronously. Callers pass the live map while holding its lock.
     */
    internal fun cacheIt(map: Map<String, PhoneNumberWithNewPayInfoCacheData>) {
        val set = map.entries.map { GsonHelper.toJson2(it.value) }.toSet()
        sharePreference.edit().putStringSet(SP_KEY_PhoneNumberWithNewPayCacheData, set).apply()
    }

    /**
     * True only when the cached flag equals exactly 1. A null or empty number, an uncached number
     * or any other flag value gives false.
     */
    fun isNewFreeNumber(phoneNumber: String?): Boolean {
        if (phoneNumber.isNullOrEmpty()) {
            return false
        }

        val phoneNumberBuyMethodData = numberWithNewPayCacheDataMap[phoneNumber]
        return phoneNumberBuyMethodData?.isNewFreeNumber == 1
    }

    /**
     * Returns 0 for a null or empty number and for a number with no cached entry.
     */
    fun getValidPeriodDays(phoneNumber: String?): Int {
        if (phoneNumber.isNullOrEmpty()) {
            return 0
        }
        val phoneNumberBuyMethodData = numberWithNewPayCacheDataMap[phoneNumber]
        return phoneNumberBuyMethodData?.validPeriodDays ?: 0
    }

    /**
     * Does not use the cache. It is true only when both the private-phone data manager and the
     * calling-plan manager have a record for the number.
     */
    fun isPackageNumber(phoneNumber: String?): Boolean {
        if (phoneNumber.isNullOrEmpty()) {
            return false
        }

        return PrivatePhoneDataManager.getInstance().getItemByPhoneNumber(phoneNumber) != null
                && CallingPlanManager.getInstance().getBoughtPlanByPhoneNumber(phoneNumber) != null
    }


    /**
     * Same rule as isNewFreeNumber: newPaySwitchStatus must equal 1, and an unknown number gives
     * false.
     */
    fun isBoughtWithNewMethod(phoneNumber: String): Boolean {
        val phoneNumberBuyMethodData = numberWithNewPayCacheDataMap[phoneNumber]
        return phoneNumberBuyMethodData?.newPaySwitchStatus == 1
    }

    /**
     * Returns at once. The request runs on GlobalScope with the IO dispatcher, so it is not tied
     * to any screen's lifecycle.
     */
    fun loadDataFromServerAndCacheIt() {
        GlobalScope.launch(Dispatchers.IO) {
            val params = DtRequestParams()
            params.add("clientVersion", DtUtil.getAppVersionName())

            // Turns the callback into a suspend point. A failure is logged and resumes with null,
            // which leaves the existing cache untouched.
            val result = suspendCancellableCoroutine<Any?> { continuation ->
                DtHttpUtil.edgeRequest("/pstn/share/getPrivateNumber", params, object : DtRequestCallBack<PhoneNumberWithNewPayInfoData>() {
                    override fun onRequestSuccessful(response: PhoneNumberWithNewPayInfoData) {
                        continuation.resume(response)
                    }

                    override fun onRequestFailed(requestFailedReason: DtRequestFailedReason) {
                        TZLog.i("EdgeHttp.DtHttpUtil", "DtHttp Request Failed " + requestFailedReason.reason)
                        continuation.resume(null)
                    }
                })
            }

            val phoneNumberWithNewPayInfoData = (result as PhoneNumberWithNewPayInfoData?)

            TZLog.i(TAG, "PhoneNumberWithNewPayInfoData from server is $phoneNumberWithNewPayInfoData")
            phoneNumberWithNewPayInfoData?.let {
                val map: MutableMap<String, PhoneNumberWithNewPayInfoCacheData> = mutableMapOf()
                it.numberExList.forEach { phoneNumberWithNewPayInfo ->
                    val phoneNumberWithNewPayInfoCacheData = PhoneNumberWithNewPayInfoCacheData(phoneNumberWithNewPayInfo.phoneNumber, phoneNumberWithNewPayInfo.newPaySwitchStatus, phoneNumberWithNewPayInfo.validPeriodDays, phoneNumberWithNewPayInfo.isNewFreeNumber,phoneNumberWithNewPayInfo.planId)
                    map[phoneNumberWithNewPayInfo.phoneNumber] = phoneNumberWithNewPayInfoCacheData
                }
                // numberList is processed after numberExList, so a number that appears in both
                // ends up with its numberList values.
                it.numberList.forEach { phoneNumberInfo ->
                    val phoneNumberWithNewPayInfoCacheData = PhoneNumberWithNewPayInfoCacheData(phoneNumberInfo.phoneNumber, phoneNumberInfo.newPaySwitchStatus, phoneNumberInfo.validPeriodDays, phoneNumberInfo.isNewFreeNumber,phoneNumberInfo.planId)
                    map[phoneNumberInfo.phoneNumber] = phoneNumberWithNewPayInfoCacheData
                }

                // An empty response rewrites nothing. putAll merges, so numbers missing from the
                // response keep their earlier cached data.
                if (!map.isNullOrEmpty()) {
                    // Holds the lock across both the merge and the persisting iteration, so
                    // updatePhoneNumberBuyMethodData cannot change the map in between.
                    synchronized(numberWithNewPayCacheDataMap) {
                        numberWithNewPayCacheDataMap.putAll(map)
                        cacheIt(numberWithNewPayCacheDataMap)
                    }
                }
            }
        }
    }

    /**
     * Only updates a number that is already cached. For example, passing true stores
     * newPaySwitchStatus 1. An unknown number adds no entry, but the map is still written back.
     */
    fun updatePhoneNumberBuyMethodData(phoneNumber: String, boughtWithNewMethod: Boolean) = synchronized(numberWithNewPayCacheDataMap) {
        val phoneNumberBuyMethodData = numberWithNewPayCacheDataMap[phoneNumber]

        val newData = phoneNumberBuyMethodData?.copy(newPaySwitchStatus = (if (boughtWithNewMethod) 1 else 0))
        if (newData != null) {
            numberWithNewPayCacheDataMap[phoneNumber] = newData
        }

        cacheIt(numberWithNewPayCacheDataMap)
    }

}
