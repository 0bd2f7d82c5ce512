/*
 * Holds the ad configuration as a lazily created singleton and answers placement, list, limit and
 * switch queries from the parsed AdConfigBean. initAdConfig first parses the string cached by
 * ToolsForAd, then starts an asynchronous OkHttp request whose callback replaces adConfigBean and
 * caches the new string. Both paths unwrap the same envelope: a top-level "data" member whose text
 * is parsed again to read its "config" member, which Gson maps to AdConfigBean. While no bean is
 * loaded, the getters return an empty string, 0 or 1, or a resource key. The fields are plain vars
 * written from the callback thread, so readers see either the cached bean or the server bean
 * depending on timing.
 */
package com.elrania.adlibrary.adConfig

import android.content.Context
import apptype.UrlConstants
import com.elrania.adlibrary.ad.tool.ToolsForAd
import com.elrania.adlibrary.config.Resource
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject

class AdConfigManager {
    /**
     * Null until a cached or downloaded config parses; every lookup below falls back to a default
     * while it is null.
     */
    var adConfigBean: AdConfigBean? = null
    var isDebug: Boolean = false
    var adConfigString: String = ""
    /**
     * Sent as the cc query parameter built by args; initAdConfig replaces a null or empty code
     * with "US".
     */
    var countryCode: String = "US"

    /**
     * Returns the first match for the provider type and position: trackPlacementId when isTrack is
     * true, otherwise normalPlacementId. It returns an empty string when there is no bean, no list
     * or no match.
     */
    fun getInterstitialPlacementId(adProviderType: String, adPosition: Int, isTrack: Boolean): String {
        var placementId: String = ""
        val adConfigBean: AdConfigBean? = this.adConfigBean
        val interstitialAdPlacement = adConfigBean?.interstitialAdPlacement
        if (interstitialAdPlacement != null) {
            for (placements in interstitialAdPlacement) {
                if (adProviderType == placements.adType) {
                    for (adIdConfig: AdConfigBean.InterstitialAdPlacement.AdPosition in placements.adPositionList) {
                        if (adIdConfig.adPosition == adPosition) {
                            return if (isTrack) {
                                adIdConfig.trackPlacementId
                            } else {
                                adIdConfig.normalPlacementId
                            }
                        }
                    }
                }
            }
        }

        return placementId
    }

    /**
     * Runs the same first-match lookup as the interstitial version, but over
     * videoAdPlacementIdList.
     */
    fun getVideoPlacementId(adProviderType: String, adPosition: Int, isTrack: Boolean): String {
        var placementId: String = ""
        val adConfigBean: AdConfigBean? = this.adConfigBean
        val videoAdPlacementIdList: List<AdConfigBean.VideoAdPlacementId>? = adConfigBean?.videoAdPlacementIdList
        if (videoAdPlacementIdList != null) {
            for (placements in videoAdPlacementIdList) {
                if (adProviderType == placements.adType) {
                    for (adIdConfig: AdConfigBean.VideoAdPlacementId.AdPosition in placements.adPositionList) {
                        if (adIdConfig.adPosition == adPosition) {
                            return if (isTrack) {
                                adIdConfig.trackPlacementId
                            } else {
                                adIdConfig.normalPlacementId
                            }
                        }
                    }
                }
            }
        }

        return placementId
    }

    /**
     * A unit matches only when both adPosition and typeList equal the arguments, and the first
     * match wins. An adStyle of "1" returns videoTypeAdList, and any other style returns
     * interstitialTypeAdList; the result is empty when nothing matches.
     */
    fun getAdList(adPosition: String, adStyle: String): String {
        var adList: String = ""

        val adConfigBean: AdConfigBean? = this.adConfigBean
        val unitTypeList: List<AdConfigBean.UnitType>? = adConfigBean?.unitTypeList
        if (unitTypeList != null) {
            for (unitType in unitTypeList) {
                if (adPosition == unitType.adPosition && adStyle == unitType.typeList) {
                    if ("1" == adStyle) {
                        adList = unitType.videoTypeAdList
                    } else {
                        adList = unitType.interstitialTypeAdList
                    }

                    break
                }
            }
        }

        return adList
    }

    /**
     * Private, so the companion's instance is the only way to obtain the manager.
     */
    private constructor(){
    }

    companion object {
        /**
         * The SYNCHRONIZED lazy mode means concurrent first accesses still create a single
         * instance.
         */
        val instance: AdConfigManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            AdConfigManager()
        }
    }

    /**
     * A null context makes the whole call a no-op, so countryCode, isDebug and the cached config
     * all stay unchanged.
     */
    fun initAdConfig(context: Context?, countryCode: String?, debug: Boolean) {
        context?.apply {
            this@AdConfigManager.countryCode = if (countryCode == null || countryCode == "") "US" else countryCode
            this@AdConfigManager.isDebug = debug
            this@AdConfigManager.adConfigString = ToolsForAd.getAdConfig(context)
            try {
                // An empty cache skips parsing but still fetches from the server. A cache that
                // fails to parse throws into the catch, so in that case getAdConfigFromServer is
                // not reached.
                if (!ToolsForAd.isEmpty(this@AdConfigManager.adConfigString)) {
                    val jsonObject = JSONObject(this@AdConfigManager.adConfigString)
                    // optString returns the "data" member as text, which is parsed again as a JSON
                    // object to pull out "config".
                    val data = jsonObject.optString("data")
                    val config = JSONObject(data).optString("config")
                    val bean: AdConfigBean = Gson().fromJson<AdConfigBean>(config, object : TypeToken<AdConfigBean>() {}.type)
                    this@AdConfigManager.adConfigBean = bean
                }
                this@AdConfigManager.getAdConfigFromServer(context)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }


    /**
     * Creates a new OkHttpClient on each call and enqueues the request off the calling thread. On
     * failure the exception is only printed, and the previous bean stays in place.
     */
    fun getAdConfigFromServer(activity: Context) {
        val client: OkHttpClient = OkHttpClient()
        val request: Request = Request.Builder().get().url(this.url + this.args).build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                e.message
                e.printStackTrace()
            }

            override fun onResponse(call: Call, response: Response) {
                try {
                    // A null body makes the !! throw; the catch block below handles it, along with
                    // any parse error.
                    this@AdConfigManager.adConfigString = response.body()!!.string()
                    val jsonObject = JSONObject(this@AdConfigManager.adConfigString)
                    val data = jsonObject.optString("data")
                    val config = JSONObject(data).optString("config")
                    val bean: AdConfigBean = Gson().fromJson<AdConfigBean>(config, object : TypeToken<AdConfigBean>() {}.type)
                    this@AdConfigManager.adConfigBean = bean
                    // Caches the string only after it has parsed into a bean, so the next
                    // initAdConfig starts from this config.
                    ToolsForAd.saveAdConfig(activity, this@AdConfigManager.adConfigString)
                    this@AdConfigManager.adConfigString
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Reads isDebug at each access and chooses between the debug and release endpoints, both
     * passed through UrlConstants.local.
     */
    val url: String
        get() = UrlConstants.local(if (this.isDebug) {
            "http://apigateway.debug.example:9230/config/client"
        } else {
            "https://gateway.config.example/config/client"
        })

    /**
     * Puts the current countryCode into the query string; for example, countryCode "GB" yields
     * "?cc=GB&appType=69&osType=2&group=ad&source=-1".
     */
    val args: String
        get() {
            return "?cc=$countryCode&appType=69&osType=2&group=ad&source=-1"
        }

    /**
     * Uses the bean's UnityAdsGameID when ToolsForAd.isEmpty rejects it as non-empty; otherwise,
     * or when there is no bean, returns Resource.UNITYADS_KEY.
     */
    val unityAdsGameID: String
        get() {
            var unityAdsGameId: String? = null
            this.adConfigBean?.let {
                if (!ToolsForAd.isEmpty(it.UnityAdsGameID)) {
                    unityAdsGameId = it.UnityAdsGameID
                }
            }
            if (unityAdsGameId == null) {
                unityAdsGameId = Resource.UNITYADS_KEY
            }
            return unityAdsGameId!!
        }

    /**
     * Returns 1 when no config is loaded.
     */
    val interstitialAdEnable: Int
        get() = if (this.adConfigBean != null) adConfigBean!!.interstitialAdEnable else 1

    /**
     * Returns an empty string when there is no bean or when the bean's list is null.
     */
    val interstitialLimitPeriodList: String
        get() = if (this.adConfigBean != null && this.adConfigBean?.interstitialLimitPeriodList != null) adConfigBean!!.interstitialLimitPeriodList else ""

    val videoEnable: Int
        get() {
            return if (this.adConfigBean != null) this.adConfigBean!!.videoAdEnable else 1
        }
    val videoLimitPeriodList: String
        get() {
            return if (this.adConfigBean != null && this.adConfigBean?.videoLimitPeriodList != null) adConfigBean!!.videoLimitPeriodList else ""
        }


    /**
     * Returns 0 when there is no bean or the placementId is not a key; otherwise returns the map's
     * value for that key.
     */
    fun getAdLimitWithPlacementId(placementId: String): Int? {
        val interstitialAdLimits = this.adConfigBean?.interstitialAdLimit ?: mutableMapOf()
        return if (interstitialAdLimits.containsKey(placementId)) {
            interstitialAdLimits[placementId]
        } else {
            return 0;
        }
    }

    /**
     * Looks up the placementId in videoAdLimit, with the same 0 default as the interstitial
     * version.
     */
    fun getVideoAdLimitWithPlacementId(placementId: String): Int? {
        val videoAdLimits = adConfigBean?.videoAdLimit ?: mutableMapOf()
        return if (videoAdLimits.containsKey(placementId)) {
            videoAdLimits[placementId]
        } else {
            return 0
        }
    }

}
