/*
 * Holds ad configuration as immutable data: SDK keys, placement ids, per-format enable flags,
 * limits and nested placement records, with no logic beyond what data classes generate.
 */
package com.elrania.adlibrary.adConfig

/**
 * Every property has a default, so a no-argument instance gets enable flags of 1 and empty strings
 * and collections.
 */
data class AdConfigBean(
    val BytedanceAppKey: String = "",
    val GDTMobSDKAppId: String = "",
    val MintegralAppKey: String = "",
    val MintegralInterstitialVideoPlacementId: String = "",
    val MintegralRewardedVideoPlacementId: String = "",
    val UnityAdsGameID: String = "",
    val VungleAppID: String = "",
    val interstitialAdEnable: Int = 1,
    val interstitialAdLimit: Map<String, Int> = mapOf(),
    val interstitialAdPlacement: List<InterstitialAdPlacement> = listOf(),
    val interstitialLimitPeriodList: String = "",
    val unitTypeList: List<UnitType> = listOf(),
    val videoAdEnable: Int = 1,
    val videoAdLimit: Map<String, Int> = mapOf(),
    val videoAdPlacementIdList: List<VideoAdPlacementId> = listOf(),
    val videoLimitPeriodList: String = ""
) {
    data class InterstitialAdPlacement(
        val adPositionList: List<AdPosition>,
        val adType: String
    ) {
        /**
         * Pairs an integer position with a normal and a track placement id.
         */
        data class AdPosition(
            val adPosition: Int,
            val normalPlacementId: String,
            val trackPlacementId: String
        )
    }

    data class UnitType(
        val adPosition: String,
        val interstitialTypeAdList: String,
        val typeList: String,
        val videoTypeAdList: String
    )

    data class VideoAdPlacementId(
        val adPositionList: List<AdPosition>,
        val adType: String
    ) {
        /**
         * Same fields as the interstitial AdPosition but a distinct type, so the two are not
         * interchangeable.
         */
        data class AdPosition(
            val adPosition: Int,
            val normalPlacementId: String,
            val trackPlacementId: String
        )
    }
}
