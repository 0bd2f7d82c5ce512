/*
 * Reports screen views and button clicks of the non-US phone-number purchase flow under the single
 * category "PurchaseNotUS", with each constant naming the action. Every method goes through the
 * five-argument sendEvent with an empty label and value 0, so DTEvent and EventTrackerManager both
 * receive category and action as separate fields. Only the buy and show methods attach a parameter
 * map; the dialog, entrance and unlock methods send a null map.
 */
package me.core.app.im.phonenumberadbuy.event

object PackageNumberForNotUSTracker {
    private const val CATEGORY = "PurchaseNotUS"

    private  const val ClickBuyPhoneNumber = "ClickBuyPhoneNumber"
    private const val ClickFreeTrialCanceledDialogContinue = "ClickFreeTrialCanceledDialogContinue"
    /**
     * The action string sent is "Entrance", not the constant's name.
     */
    private const val ClickPhoneEntrance = "Entrance"
    private const val ClickSkippedDialogTryForFree = "ClickSkippedDialogTryForFree"
    private const val ClickUnlockMorePhone = "ClickUnlockMorePhone"

    private const val ShowBuyPhoneNumber = "ShowBuyPhoneNumber"
    private const val ShowChoosePhone = "ShowChoosePhone"
    private const val ShowFreeTrialCanceledDialog = "ShowFreeTrialCanceledDialog"
    private const val ShowSkippedDialog = "ShowSkippedDialog"
    private const val BuySuccess = "BuySuccess"

    /**
     * IsFromGuide is sent as the string "1" or "0", not as a boolean or an integer.
     */
    private const val PARAM_IsFromGuide = "IsFromGuide"
    private const val PARAM_ProductId = "ProductId"

    fun trackBuySuccess(isFromGuide: Boolean, productId: String) {

        sendEvent(CATEGORY, BuySuccess, "", 0, mapOf(
            PARAM_IsFromGuide to if (isFromGuide) "1" else "0",
            PARAM_ProductId to productId))
    }

    fun trackClickBuyPhoneNumber(isFromGuide: Boolean, productId: String) {
        sendEvent(CATEGORY, ClickBuyPhoneNumber, "", 0, mapOf(
            PARAM_IsFromGuide to if(isFromGuide) "1" else "0",
            PARAM_ProductId to productId))

    }

    fun trackClickFreeTrialCanceledDialogContinue() {
        // This four-argument call resolves to the five-argument sendEvent, not the private
        // overload, because 0 is not a Map; the map then defaults to null.
        sendEvent(CATEGORY, ClickFreeTrialCanceledDialogContinue, "", 0)

    }

    fun trackClickPhoneEntrance() {
        sendEvent(CATEGORY, ClickPhoneEntrance, "", 0)
    }

    fun trackClickSkippedDialogTryForFree() {
        sendEvent(CATEGORY, ClickSkippedDialogTryForFree, "", 0)
    }

    fun trackClickUnlockMorePhone() {
        sendEvent(CATEGORY, ClickUnlockMorePhone, "", 0)

    }

    fun trackShowBuyPhoneNumber(isFromGuide: Boolean) {
        sendEvent(CATEGORY, ShowBuyPhoneNumber, "", 0, mapOf(
            PARAM_IsFromGuide to if(isFromGuide) "1" else "0"))
    }

    fun trackShowChoosePhone(isFromGuide: Boolean) {
        sendEvent(CATEGORY, ShowChoosePhone, "", 0, mapOf(
            PARAM_IsFromGuide to if(isFromGuide) "1" else "0"))
    }

    fun trackShowFreeTrialCanceledDialog() {
        sendEvent(CATEGORY, ShowFreeTrialCanceledDialog, "", 0)
    }

    fun trackShowSkippedDialog() {
        sendEvent(CATEGORY, ShowSkippedDialog, "", 0)
    }
}
