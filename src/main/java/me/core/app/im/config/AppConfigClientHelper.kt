/*
 * Fetches client configuration from the server, keeps each section in memory and, for most
 * sections, as JSON in one SharedPreferences file, and picks the subscription-guide PMConfig for
 * the current user. getAppConfigClientData sends the request, and its success handler fills the
 * state through property setters that set the backing field and persist JSON together. The
 * JSON-backed getters return the in-memory value, or else parse the stored JSON, and give null
 * when nothing usable is stored. getPMConfig reads that state in priority order: weighted A/B
 * test, then the guideSubAbtest string, then the per-campaign guideSub entry, then a built-in
 * default. guideSubABTestJSONStr and campaign are held only in memory, so the tiers that use them
 * depend on a fetch having succeeded in this process.
 */
package me.core.app.im.config

import android.content.SharedPreferences
import android.text.TextUtils

import com.core.adlibrary.ad.tool.AdDTEventManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

import me.core.app.im.config.model.AccessCodeLangConfig
import me.core.app.im.config.model.AmpConfig
import me.core.app.im.config.model.AppConfigClientData
import me.core.app.im.config.model.ChangeNumberSwitch
import me.core.app.im.config.model.ConfigData
import me.core.app.im.config.model.PMConfig
import me.core.app.im.config.model.getAccessCodeHint
import me.core.app.im.manager.DtAppInfo
import me.core.app.im.okhttpforpost.response.OkHttpBaseResponse
import me.core.app.im.okhttpforpost.response.isSuccess
import me.core.app.im.phonenumberadbuy.registerguide.CampaignConfigMgr
import me.core.app.im.util.DtUtil
import me.core.app.im.util.SPUtils
import me.core.app.im.util.SharedPreferencesUtil
import me.core.app.im.util.ToolsForTime
import me.dt.libok.response.responsehandler.GsonResponseHandler
import me.syvovik.app.im.log.TZLog

import org.json.JSONObject

import app.plan.NumberPlanConfig

import apptype.UrlConstants

import app.subscription.api.ApiRequestHub

import app.analytics3.AmplitudeTracker

object AppConfigClientHelper {
    private val TAG = "AppConfigClientHelper"

    private val KEY_commonConfig = "commonConfig"
    private val KEY_guideSubJSONStr = "guideSubJSONStr"
    private val KEY_guideSubABTestJSONStr = "guideSubJSONABTestStr"

    private val KEY_FT_GUIDE_PAYMENT_CONFIG = "ft_guide_payment_config"
    private val KEY_RATE_APP_SWITCH_CONFIG = "rate_app_switch_config"

    private val KEY_changeNumberSwitch = "changeNumberSwitch"

    private const val SP_FILE_NAME = "me.core.app.im.config.AppConfigClientHelper"
    /**
     * Every persisted property and both guide JSON blobs share this one preferences file, so the
     * KEY_ constants must stay distinct.
     */
    private val sp: SharedPreferences = SPUtils.getSharedPreferences(SP_FILE_NAME)

    /**
     * When the field is null, the getter re-parses the stored JSON on every call without caching
     * the result into the field; a parse failure yields null instead of throwing. The setter
     * writes with apply(), which stores the value asynchronously.
     */
    var changeNumberSwitch: ChangeNumberSwitch? = null
        get() {
            if (field != null) return field
            val jsonString = sp.getString(KEY_changeNumberSwitch, null)
            return try {
                com.google.gson.Gson().fromJson(jsonString, ChangeNumberSwitch::class.java)
            } catch (e: Exception) {
                null
            }
        }
        set(value) {
            field = value
            sp.edit().putString(KEY_changeNumberSwitch, com.google.gson.Gson().toJson(value)).apply()
        }

    var freeTrialGuidePaymentConfig: ConfigData.FreeTrialGuidePaymentConfig? = null
        get() {
            if (field != null) return field
            val jsonString = sp.getString(KEY_FT_GUIDE_PAYMENT_CONFIG, null)
            return try {
                com.google.gson.Gson().fromJson(jsonString, ConfigData.FreeTrialGuidePaymentConfig::class.java)
            } catch (e: java.lang.Exception) {
                null
            }
        }
        set(value) {
            field = value
            sp.edit().putString(KEY_FT_GUIDE_PAYMENT_CONFIG, com.google.gson.Gson().toJson(value)).apply()
        }

    var rateAppSwitchConfig: ConfigData.RateAppSwitchConfig? = null
        get() {
            if (field != null) return field
            val jsonString = sp.getString(KEY_RATE_APP_SWITCH_CONFIG, null)
            return try {
                com.google.gson.Gson().fromJson(jsonString, ConfigData.RateAppSwitchConfig::class.java)
            } catch (e: java.lang.Exception) {
                null
            }
        }
        set(value) {
            field = value
            sp.edit().putString(KEY_RATE_APP_SWITCH_CONFIG, com.google.gson.Gson().toJson(value)).apply()
        }

    /**
     * Held only in memory, so it stays empty until a fetch succeeds in this process.
     */
    var freeHighDesCodeList: List<Long> = listOf()

    var commonConfig: ConfigData? = null
        get() {
            if (field != null) return field
            val jsonString = sp.getString(KEY_commonConfig, null)
            return try {
                com.google.gson.Gson().fromJson(jsonString, ConfigData::class.java)
            } catch (e: Exception) {
                null
            }
        }
        set(value) {
            field = value
            sp.edit().putString(KEY_commonConfig, com.google.gson.Gson().toJson(value)).apply()
        }

    /**
     * A null config gets a freshly constructed AmpConfig instead of null, so callers never need a
     * null check.
     */
    fun getAmpConfig(serverConfigData: ConfigData?): AmpConfig {
        return if (serverConfigData == null) {
            TZLog.e(TAG, "getAmpConfig, CMS Config = null. return default object")
            AmpConfig()
        } else {
            serverConfigData.ampConfig
        }
    }

    /**
     * The setter forwards every assignment to the ad event manager; the value is not persisted.
     */
    var abTestJSONArray: Any? = null
        set(value) {
            field = value
            AdDTEventManager.getInstance().setABTestJSONArray(value)
        }

    private var _accessCodeHint: AccessCodeLangConfig.AccessCodeLang? = null
    /**
     * Built lazily on first read; if construction throws, an AccessCodeLang of two empty strings
     * is cached, so later reads do not retry.
     */
    var accessCodeHint: AccessCodeLangConfig.AccessCodeLang
        get() {
            if (_accessCodeHint == null) {
                _accessCodeHint = try {
                    AccessCodeLangConfig().getAccessCodeHint()
                } catch (e: Exception) {
                    TZLog.e(TAG, "Error initializing accessCodeHint: ${e.message}")
                    AccessCodeLangConfig.AccessCodeLang("", "")
                }
            }
            return _accessCodeHint!!
        }
        set(value) { _accessCodeHint = value }


    /**
     * Both strings are assigned only by a successful fetch; while empty, the tiers of getPMConfig
     * that use them are skipped.
     */
    private var guideSubABTestJSONStr = ""
    private var campaign = ""

    /**
     * Returns null when the stored string is missing, empty or not valid JSON, so callers treat
     * all three alike.
     */
    private fun getGuideSubJSON(): JSONObject? {
        try {
            val str =  sp.getString(KEY_guideSubJSONStr, "")
            if (!TextUtils.isEmpty(str)) {
                return JSONObject(str!!)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * A null argument is stored as the text "null", which getGuideSubJSON later fails to parse and
     * turns into null.
     */
    private fun setGuideSubJSON(jsonObject: JSONObject?) {
        sp.edit().putString(KEY_guideSubJSONStr, jsonObject.toString()).apply()
    }

    fun getGuideSubABTestJSON(): JSONObject? {
        try {
            val str =  sp.getString(KEY_guideSubABTestJSONStr, "")
            if (!TextUtils.isEmpty(str)) {
                return JSONObject(str!!)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    fun setGuideSubABTestJSON(jsonObject: JSONObject?) {
        sp.edit().putString(KEY_guideSubABTestJSONStr, jsonObject.toString()).apply()
    }

    /**
     * The A/B test JSON maps a campaign parameter to weights per config key, and guideSub maps
     * those keys to PMConfig objects. Only keys present in both take part. A single key means full
     * rollout, and several keys split users by weight. Any exception is logged and gives null.
     */
    private fun checkGuideSubABTestConfig(): PMConfig? {
        val campaignParam = CampaignConfigMgr.getInstance().adCampaignParamPM

        try {
            if (getGuideSubABTestJSON() != null && campaignParam != null && campaignParam.isNotEmpty()) {

                TZLog.i(TAG, "getPMConfig, guideSubJSON check guideSubABTest")
                // optString returns an empty string for a missing campaign, and Gson parses an
                // empty string to null, so the result falls back to an empty map.
                val ratioConfigJsonStr: String? = getGuideSubABTestJSON()?.optString(campaignParam)
                val ratioConfigMap: MutableMap<String, Double> = ratioConfigJsonStr?.let {
                        val mapType: Type = object : TypeToken<Map<String, Double?>?>() {}.type
                        val gson = Gson()
                        gson.fromJson<MutableMap<String, Double>?>(it, mapType)
                    } ?: mutableMapOf()


                (getGuideSubJSON()?.let {
                    val config1Type: Type = object : TypeToken<Map<String, PMConfig>>() {}.type
                    Gson().fromJson<Map<String, PMConfig>?>(it.toString(), config1Type)
                })?.let { configMap ->

                    ratioConfigMap.keys.retainAll(configMap.keys)

                    if (ratioConfigMap.isNotEmpty()) {
                        if (ratioConfigMap.size == 1) {// 配置了一个，全量了。
                            val key = ratioConfigMap.keys.first()
                            val config = configMap.get(key)
                            if (config != null) {
                                TZLog.i(TAG, "target PMConfig displayType = ${config.displayType}")
                                // The chosen key is saved so later code can read which guide
                                // variant this user got.
                                SharedPreferencesUtil.saveNameValuePair("user_pre_subscribe_page_campigain_name", key)
                                return config
                            }
                        } else {// 配置了两个以上，按比例放量
                            // The bucket is 0 to 99 from the last two characters of the user id,
                            // so "12345678" gives 78. Ids of two characters or fewer, or with
                            // non-digit endings, fall into bucket 0.
                            val userId: String? = DtAppInfo.getInstance().userIdValue

                            // The last two digits of the user id pick the bucket
                            var userIdInt = 0

                            if (!userId.isNullOrEmpty() && userId.length > 2) {
                                userIdInt = userId.substring(userId.length - 2).toIntOrNull() ?: 0
                            }
                            TZLog.i(TAG, "userId int = $userIdInt")
                            // A cumulative share is checked against the bucket in the map's
                            // iteration order. With weights A=30 and B=70, bucket 78 skips A (30
                            // is not above 78) and picks B (100); bucket 10 picks A. If the
                            // weights sum to zero, every share is NaN, no comparison is true and
                            // the method returns null.
                            val total = ratioConfigMap.values.sum()

                            var sum = 0.0

                            for ((key, value) in ratioConfigMap) {
                                sum += value
                                if (sum / total * 100 > userIdInt) {
                                    val config = configMap.get(key)
                                    if (config != null) {
                                        SharedPreferencesUtil.saveNameValuePair("user_pre_subscribe_page_campigain_name", key)
                                        return config
                                    } else {
                                        // A key whose PMConfig value is null ends the search
                                        // instead of trying later keys.
                                        return null
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            TZLog.e(TAG, "checkGuideSubABTestConfig error,error = $e")
        }

        return null
    }

    /**
     * Never returns null: each tier below is tried only when the earlier ones gave nothing, and
     * the last falls back to the plan notes and plans from NumberPlanConfig.
     */
    fun getPMConfig(): PMConfig {
        var mPMConfig: PMConfig? = checkGuideSubABTestConfig()
        if (mPMConfig != null) {
            TZLog.i(TAG, "getPMConfig, guideSubJSON config ABTestConfig ,displayType = ${mPMConfig.displayType}")
            return mPMConfig
        }

        // This tier parses the server's guideSubAbtest string as a single PMConfig; a parse error
        // is printed and the next tier is tried.
        if(guideSubABTestJSONStr.isNotEmpty()) {
            try {
                val pmConfigStr = com.google.gson.Gson().fromJson(JSONObject(guideSubABTestJSONStr).toString(),
                    PMConfig::class.java
                )
                mPMConfig = pmConfigStr
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        if (mPMConfig != null) {
            TZLog.i(TAG, "getPMConfig, guideSubABTest config")
            return mPMConfig
        }

        var jsonObj: JSONObject?  = null
        // A non-empty paid campaign parameter selects its guideSub entry directly. Otherwise the
        // organic campaign from the last fetch is mapped to a parameter, but only when there are
        // no ad campaign parameters at all.
        if (getGuideSubJSON() != null) {
            val campaignParam = CampaignConfigMgr.getInstance().adCampaignParamPM
            if (campaignParam!!.isNotEmpty()) {
                TZLog.i(TAG, "getPMConfig, guideSubJSON config by adUser campaign")
                jsonObj = getGuideSubJSON()!!.optJSONObject(campaignParam)
            } else {
                val campaigns = CampaignConfigMgr.getInstance().adCampaignParams
                if (campaigns == null || campaigns.size == 0) {
                    val targetCampaign = CampaignConfigMgr.getInstance().getAdCampaignParamPM(campaign)
                    if (targetCampaign!!.isNotEmpty()) {
                        TZLog.i(TAG, "getPMConfig, guideSubJSON by organic campaign")
                        jsonObj = getGuideSubJSON()!!.optJSONObject(targetCampaign)
                    }
                }
            }
        }

        // optJSONObject returns null for a missing key, which leaves this tier empty and leads to
        // the default.
        if (jsonObj != null) {
            try {
                val config = com.google.gson.Gson()
                    .fromJson(jsonObj.toString(), PMConfig::class.java)
                mPMConfig = config
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        if (mPMConfig != null) {
            TZLog.i(TAG, "getPMConfig, guideSub config")
            return mPMConfig
        } else {
            TZLog.i(TAG, "getPMConfig, default config")
            return PMConfig(NumberPlanConfig.getPlanNotes(), 1, NumberPlanConfig.getPlans())
        }
    }

    @JvmOverloads
    fun getAppConfigClientData() {
        val optFlag: String
        val differentDaysByMillisecond =
            ToolsForTime.differentDaysByMillisecond(System.currentTimeMillis(), DtAppInfo.getInstance().lastAdTime)
        // Marks the user as newer when the last ad time is at most 7 days away: a 3-day gap sends
        // "1", an 8-day gap sends "0".
        optFlag = if (differentDaysByMillisecond <= 7) {
            "1"
        } else {
            "0"
        }

        val mParams = HashMap<String, Any>()
        mParams["cc"] = DtAppInfo.getInstance().getInviteCache()
        mParams["appType"] = UrlConstants.APP_TYPE.toString()
        mParams["osType"] = "2"
        mParams["group"] = "common"
        mParams["source"] = CampaignConfigMgr.getInstance().campaign
        mParams["version"] = "-1"
        mParams["newer"] = optFlag
        mParams["userId"] = DtAppInfo.getInstance().userIdValue
        mParams["appVersion"] = DtUtil.getAppVersionName()

        // The response is handled asynchronously, so getPMConfig and the getters may run before
        // this handler and then see only the persisted values.
        ApiRequestHub.getInstance().getClientConfig(mParams, object : GsonResponseHandler<OkHttpBaseResponse<AppConfigClientData?>?>() {
            override fun onFailure(errorCode: Int, errorMsg: String?) {
                TZLog.e(TAG, "getConfigClient onFailure errorCode=$errorCode, errorMsg=$errorMsg")
            }

            override fun onSuccess(code: Int, response: OkHttpBaseResponse<AppConfigClientData?>?) {
                TZLog.i(TAG, "getConfigClient onSuccess response=$response")
                response?.let {
                    if (response.isSuccess() && it.errCode == 0) {
                        // A missing data or config section returns early and leaves all existing
                        // state unchanged.
                        val safeData = it.data ?: return
                        val configCMSData = safeData.config?: return
                        commonConfig = safeData.config
                        try {
                            // Each guide blob is turned into JSON through Gson and stored, with
                            // its own try block, so a failure in one does not stop the later
                            // assignments.
                            if(configCMSData.guideSub != null){
                                setGuideSubJSON(JSONObject(com.google.gson.Gson().toJson(configCMSData.guideSub)))
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        try {
                            if(configCMSData.guideSubABTestConfig != null){
                                setGuideSubABTestJSON(JSONObject(Gson().toJson(configCMSData.guideSubABTestConfig)))
                            }
                        } catch (e: java.lang.Exception) {
                            e.printStackTrace()
                        }

                        abTestJSONArray = configCMSData.abtest
                        // Unlike the persisted sections, these two values live only in memory and
                        // are lost when the process ends.
                        guideSubABTestJSONStr = configCMSData.guideSubAbtest
                        campaign = configCMSData.campaign
                        // Event upload is allowed only when the server sends allowUploadEvent
                        // equal to 1; any other value turns it off.
                        AmplitudeTracker.INSTANCE.setCanUploadEvent(configCMSData.ampConfig.allowUploadEvent == 1)
                        accessCodeHint = configCMSData.accessCodeHint.getAccessCodeHint()

                        // These setters update memory and persist JSON at once, so the values
                        // survive into the next launch before another fetch succeeds.
                        freeTrialGuidePaymentConfig = configCMSData.freeTrialGuidePayment
                        freeHighDesCodeList = configCMSData.freeHighDesCodeList

                        changeNumberSwitch = configCMSData.changeNumberSwitch

                        rateAppSwitchConfig = configCMSData.rateAppSwitch
                    }
                }
            }
        })
    }
}
