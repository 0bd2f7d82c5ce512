/*
 * Holds the data part of the dynamic config response as immutable values, with nested config types
 * beside it. Every constructor parameter has a default, so a ConfigData can be built with no
 * arguments. @Keep keeps these classes and their field names through code shrinking.
 */
package me.core.app.im.config.model

import androidx.annotation.Keep

/**
 * 动态配置-config 接口响应的data部分
 */
@Keep
data class ConfigData(
    val guideSub: Any? = null,
    val guideSubABTestConfig: Any? = null,
    val abtest: Any?=null,
    val guideSubAbtest: String = "",
    val campaign: String = "",
    val accessCodeHint: AccessCodeLangConfig = AccessCodeLangConfig(),
    val freeTrialGuidePayment: FreeTrialGuidePaymentConfig ?= null,
    val freeHighDesCodeList: List<Long> = emptyList(),
    val changeNumberSwitch: ChangeNumberSwitch = ChangeNumberSwitch(),
    val monthlyLimitedOfferPlan: PMProduct?=null,
    val showGooglePlayInAppReviewSwitch: Int=0,
    val rateAppSwitch: RateAppSwitchConfig=RateAppSwitchConfig(),
    val ampConfig: AmpConfig = AmpConfig()
) {

    /**
     * Each count is nullable and defaults to null, so an unset count stays distinct from zero; the
     * outer freeTrialGuidePayment field may also be null.
     */
    @Keep
    data class FreeTrialGuidePaymentConfig(
        val singleUserSendSmsCount: Int? = null,
        val singleUserReceiveSmsCount: Int? = null,
        val sendSmsDiffUserCount: Int? = null,
        val receiveSmsDiffUserCount: Int? = null,
        val singleUserCallsCount: Int? = null,
        val singleUserCallsDurationMinutes: Int? = null,
        val callsDifferUserCount: Int? = null,
        val groupSmsMaxSelectCount: Int? = null,
    )

    /**
     * Holds an Inapp and an Alert value for each of freetrial, old and quality; each defaults to
     * null rather than 0.
     */
    @Keep
    data class RateAppSwitchConfig(
        val freetrialInapp: Int? = null,
        val freetrialAlert: Int? = null,
        val oldInapp: Int? = null,
        val oldAlert: Int? = null,
        val qualityInapp: Int? = null,
        val qualityAlert: Int? = null
    )
}
