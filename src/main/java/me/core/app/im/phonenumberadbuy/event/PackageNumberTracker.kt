/*
 * Reports the phone package and number purchase funnel: package-page and guide views, cancel-pay
 * and free-trial-skip dialog interactions, order submits and payment successes. Events go through
 * three sendEvent shapes that name events differently. Name-plus-map calls become DTEvent category
 * "And_<name>" and keep the bare name for EventTrackerManager. "adUserCategory" calls with a map
 * use the joined key, and enableFreeTrial uses the five-argument form. planType is read from
 * SubsBurnHelper.changeNumberSupport() at send time, not stored.
 */
package me.core.app.im.phonenumberadbuy.event

import me.core.app.im.googleplay.burn.SubsBurnHelper

object PackageNumberTracker {
    private const val EVENT_PACKAGE_PAY_SUCCESS = "PayPackageSuccess"
    private const val EVENT_NUMBER_PAY_SUCCESS = "PayNumberSuccess"
    private const val EVENT_SUBMIT_PACKAGE_ORDER = "SubmitPackageOrder"
    private const val EVENT_SUBMIT_NUMBER_ORDER = "SubmitNumberOrder"

    private const val EVENT_DIALOG_OTHER_PRODUCT_CANCEL_PAY_SHOW = "Phone_ShowCancelPayOtherProduct"
    private const val EVENT_DIALOG_OTHER_PRODUCT_CANCEL_PAY_CLICK = "Phone_ClickCancelPayOtherProduct"
    private const val EVENT_DIALOG_FREE_TRIAL_CANCEL_PAY_SHOW = "Phone_ShowCancelPayFreeTrial"
    private const val EVENT_DIALOG_FREE_TRIAL_CANCEL_PAY_CLICK = "Phone_ClickCancelPayFreeTrial"
    private const val EVENT_DIALOG_FREE_TRIAL_SKIP_SHOW = "Phone_ShowFreeTrialSkip"
    private const val EVENT_DIALOG_FREE_TRIAL_SKIP_CLICK = "Phone_ClickFreeTrialSkip"

    private const val EVENT_PACKAGE_GUIDE_ENTRANCE_SHOW = "Phone_ShowPackageEntrance"
    private const val EVENT_PACKAGE_GUIDE_ENTRANCE_CLICK = "Phone_ClickPackageEntrance"
    private const val EVENT_PACKAGE_GUIDE_DIALOG_SHOW = "Phone_ShowPackageGuideAlert"
    private const val EVENT_PACKAGE_GUIDE_DIALOG_CLICK = "Phone_ClickPackageGuideAlert"
    private const val EVENT_PACKAGE_NUMBER_BUY_SCREEN_SHOW = "Phone_ShowPackagePage"

    /**
     * Used by the cancel-pay and free-trial-skip click events; the guide dialog click writes the
     * same "funcType" literal directly.
     */
    private const val KEY_FUNC_TYPE = "funcType"

    const val CALLBLOCK = 1
    const val CALLRECORDING_RECORDING = 3
    const val CALLRECORDING_CALLING = 2
    const val VOICEMAIL = 0

    const val ENTRANCE_NUMBER_SETTING = 1
    const val ENTRANCE_BUY_CREDITS = 2

    const val PACKAGE_TYPE_MONTH_RECOMMEND = 1
    const val PACKAGE_TYPE_QUARTER_RECOMMEND = 2
    const val PACKAGE_TYPE_REPURCHASE  = 3

    fun trackPackagePurchasePageShow(packageType: Int, fromGuidePage: Boolean) {
        // packageType and fromGuidePage go out as Ints, unlike the "1"/"0" strings used for
        // planType.
        sendEvent(EVENT_PACKAGE_NUMBER_BUY_SCREEN_SHOW, mapOf(
            "packageType" to packageType,
            "fromGuidePage" to if (fromGuidePage) 1 else 0
        ))
    }

    fun trackPackageGuideEntranceShow(scenes: Int) {
        sendEvent(EVENT_PACKAGE_GUIDE_ENTRANCE_SHOW, mapOf("scenes" to scenes))
    }

    fun trackPackageGuideEntranceClick(scenes: Int) {
        sendEvent(EVENT_PACKAGE_GUIDE_ENTRANCE_CLICK, mapOf("scenes" to scenes))
    }

    fun trackPackageGuideDialogShow(scenes: Int) {
        sendEvent(EVENT_PACKAGE_GUIDE_DIALOG_SHOW, mapOf("scenes" to scenes))
    }

    fun trackPackageGuideDialogClick(scenes: Int, isContinueClick: Boolean) {
        // Here continue is encoded as 1 and the other choice as 0, the reverse of the cancel-pay
        // and skip dialog clicks below, where continue is 0.
        sendEvent(EVENT_PACKAGE_GUIDE_DIALOG_CLICK, mapOf(
            "scenes" to scenes,
            "funcType" to if (isContinueClick) 1 else 0
        ))
    }

    fun trackPackageOrderSubmit(productId: String?) {
        // Resolves to the three-argument sendEvent, so EventTrackerManager receives
        // "adUserCategorySubmitPackageOrder" and DTEvent gets category "adUserCategory" with
        // action "SubmitPackageOrder"; planType is "1" when changeNumberSupport() is true, else
        // "0".
        sendEvent("adUserCategory", EVENT_SUBMIT_PACKAGE_ORDER, mapOf(
            "productId" to productId,
            "planType" to if (SubsBurnHelper.changeNumberSupport()) "1" else "0"
        ))
    }

    fun trackFreeTrialProductCancelPayDialogShow() {
        // With no map this takes the one-argument sendEvent: the DTEvent category becomes
        // "And_Phone_ShowCancelPayFreeTrial" with an empty action and label.
        sendEvent(EVENT_DIALOG_FREE_TRIAL_CANCEL_PAY_SHOW)
    }

    fun trackFreeTrialProductCancelPayDialogClick(isContinueClick: Boolean) {
        sendEvent(EVENT_DIALOG_FREE_TRIAL_CANCEL_PAY_CLICK, mapOf(KEY_FUNC_TYPE to if (isContinueClick) 0 else 1))
    }

    fun trackFreeTrialSkipDialogShow() {
        sendEvent(EVENT_DIALOG_FREE_TRIAL_SKIP_SHOW)
    }

    fun trackFreeTrialSkipDialogClick(isContinueClick: Boolean) {
        sendEvent(EVENT_DIALOG_FREE_TRIAL_SKIP_CLICK, mapOf(KEY_FUNC_TYPE to if (isContinueClick) 0 else 1))
    }

    fun trackNumberBuySuccess(paymentType: String?, countryCode: String?, productId: String?) {
        // A null paymentType, countryCode or productId stays in the map as a null value rather
        // than being dropped.
        sendEvent("adUserCategory", EVENT_NUMBER_PAY_SUCCESS, mapOf("paymentType" to paymentType,
            "countryCode" to countryCode,
            "productId" to productId))
    }

    fun trackNumberOrderSubmit(productId: String?) {
        sendEvent("adUserCategory", EVENT_SUBMIT_NUMBER_ORDER, mapOf("productId" to productId))
    }

    fun trackOtherProductCancelPayDialogShow() {
        sendEvent(EVENT_DIALOG_OTHER_PRODUCT_CANCEL_PAY_SHOW)
    }

    fun trackOtherProductCancelPayDialogClick(isContinueClick: Boolean) {
        sendEvent(EVENT_DIALOG_OTHER_PRODUCT_CANCEL_PAY_CLICK, mapOf(KEY_FUNC_TYPE to if (isContinueClick) 0 else 1))
    }

    /**
     * 支付订阅或者套餐成功事件上报
     *
     * @param productId 支付的productId
     */
    fun trackPackageBuySuccess(productId: String?) {
        sendEvent("adUserCategory", EVENT_PACKAGE_PAY_SUCCESS, mapOf(
            "productId" to productId,
            "planType" to if (SubsBurnHelper.changeNumberSupport()) "1" else "0"
        ))
    }

    fun enableFreeTrial() {
        // Two string arguments match only the five-argument sendEvent, so EventTrackerManager gets
        // category and action separately instead of the single joined key used by the other
        // "adUserCategory" events, and no map is attached.
        sendEvent("adUserCategory", "enableFreeTrial")
    }
}
