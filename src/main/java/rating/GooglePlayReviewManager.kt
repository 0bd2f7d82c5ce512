/*
 * Decides whether and how to ask the user to rate the app: either a custom dialog that sends them
 * to the store, or the Play in-app review flow. Three values persist in one SharedPreferences
 * file: whether a prompt was already shown, whether call-quality feedback was excellent, and an
 * app-open counter. showInAppReviewDialog is the entry point; it checks these values and the
 * remote rate-app switches, then calls showGoToGooglePlayDialog or requestInAppReview. Both of
 * these paths set the shown flag, after which every later showInAppReviewDialog call returns
 * false.
 */
package rating

import android.app.Activity
import android.content.SharedPreferences
import android.view.View
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import me.core.app.im.call.CallManager
import me.core.app.im.config.AppConfigClientHelper
import me.core.app.im.manager.AccountManager2
import me.core.app.im.phonenumberadbuy.event.sendCommonDTEvent
import me.core.app.im.rating.dialog.GuideRateAppToGooglePlayDialog
import me.core.app.im.util.DtUtil
import me.core.app.im.util.SPUtils
import me.core.app.im.util.ToolsForTime
import me.syvovik.app.im.log.TZLog
import app.analytics.core.base.tracker.EventTracker
import app.analytics3.PhoneNumberBuyTracker

object GooglePlayReviewManager {
    private val TAG = "GooglePlayInAppReviewManager"
    /**
     * All three keys below live in this file; renaming it resets every user to the defaults (not
     * shown, not excellent, zero opens).
     */
    private val SP_RATE_APP_MANAGER = "me.core.app.im.rating.GooglePlayInAppReviewManager"

    private val SP_KEY_ALREADY_SHOW_RATE_APP = "alreadyShowRateApp"
    private val SP_KEY_IS_CALL_QUALITY_FEEDBACK_EXCELLENT = "isCallQualityFeedbackExcellent"
    private val SP_KEY_OPEN_APP_NUMBERS = "openAppNumbers"

    private val prefs: SharedPreferences = SPUtils.getSharedPreferences(SP_RATE_APP_MANAGER)

    /**
     * Once true, showInAppReviewDialog stops at its second check and returns false.
     */
    val isAlreadyShowRateApp: Boolean
        get() = prefs.getBoolean(SP_KEY_ALREADY_SHOW_RATE_APP, false)

    val openAppNumbers: Int
        get() = prefs.getInt(SP_KEY_OPEN_APP_NUMBERS, 0)

    val isCallQualityFeedbackExcellent: Boolean
        get() = prefs.getBoolean(SP_KEY_IS_CALL_QUALITY_FEEDBACK_EXCELLENT, false)

    /**
     * apply() writes to disk in the background, but the getters above see the new value at once
     * through the same prefs instance.
     */
    fun setAlreadyShowRateApp(alreadyShowRateApp: Boolean) {
        prefs.edit().putBoolean(SP_KEY_ALREADY_SHOW_RATE_APP, alreadyShowRateApp)
            .apply()
    }

    fun setCallQualityFeedbackExcellent(isCallQualityFeedbackExcellent: Boolean) {
        prefs.edit().putBoolean(
            SP_KEY_IS_CALL_QUALITY_FEEDBACK_EXCELLENT,
            isCallQualityFeedbackExcellent
        ).apply()
    }

    fun setOpenAppNumbers(openAppNumbers: Int) {
        prefs.edit().putInt(SP_KEY_OPEN_APP_NUMBERS, openAppNumbers).apply()
    }

    /**
     * Only ratings 0 and 1 set the flag. Any other rating, e.g. 2, leaves it as it was and never
     * clears it.
     */
    fun onQualityFeedback(rating: Int) {
        if (rating == 0 || rating == 1) {
            setCallQualityFeedbackExcellent(true)
        }
    }

    /**
     * Counts an open only when lastAdTime is positive and the day difference from now is at least
     * 1. It is called on every fromType 1 check, so those checks are what get counted.
     */
    fun updateOpenAppNumbers() {
        if (AccountManager2.getInstance()
                .getLastAdTime() > 0
        ) {
            val time = ToolsForTime.differentDaysByMillisecond(
                System.currentTimeMillis(),
                AccountManager2.getInstance().lastAdTime
            )
            // E.g. a lastAdTime earlier the same day gives a difference of 0, so nothing is
            // counted.
            if (time < 1) {
                TZLog.i(TAG, "can't show rate app, user register day=$time")
                return
            }
            // Read then write: a stored 4 becomes 5, which reaches the threshold tested in
            // showInAppReviewDialog.
            setOpenAppNumbers(openAppNumbers + 1)
        }
    }

    /**
     * Returns true as soon as a prompt is started. For the in-app path that happens before the
     * review flow result is known. A null activity, the shown flag, or any fromType other than 1
     * or 2 gives false.
     */
    fun showInAppReviewDialog(activity: Activity?, fromType: Int): Boolean {
        if (activity == null) {
            TZLog.d(TAG, "showInAppReviewDialog activity is empty")
            return false
        }
        if (isAlreadyShowRateApp) {
            TZLog.d(
                TAG,
                "showInAppReviewDialog alreadyShowRateApp true"
            )
            return false
        }

        when (fromType) {
            1 -> {
                updateOpenAppNumbers()
                // If the quality flag is set but neither quality switch is 1, control does not
                // return and falls through to the open-count check below.
                if (!isCallQualityFeedbackExcellent) {
                    TZLog.d(
                        TAG,
                        "showInAppReviewDialog dissatisfy the condition"
                    )
                } else {
                    // The alert switch is tested before the in-app switch, so when both are 1 the
                    // custom dialog wins.
                    var rateAppSwitchConfig = AppConfigClientHelper.rateAppSwitchConfig
                    // A switch counts only when it is non-null and exactly 1; null, 0 or 2 skip
                    // it.
                    if (rateAppSwitchConfig != null && rateAppSwitchConfig.qualityAlert !== null && rateAppSwitchConfig.qualityAlert == 1) {
                        showGoToGooglePlayDialog(activity, "quality")
                        return true
                    }
                    rateAppSwitchConfig = AppConfigClientHelper.rateAppSwitchConfig
                    if (rateAppSwitchConfig != null && rateAppSwitchConfig.qualityInapp !== null && rateAppSwitchConfig.qualityInapp == 1) {
                        requestInAppReview(activity, "quality")
                        return true
                    }
                }
                // Fewer than 5 counted opens only logs. Five or more moves on to the call and
                // config checks.
                if (openAppNumbers < 5) {
                    TZLog.d(
                        TAG,
                        "showInAppReviewDialog user open app dissatisfy the condition: " + openAppNumbers
                    )
                } else {
                    // During an active call this returns false at once, without consulting the
                    // old-user switches.
                    if (CallManager.getInstance().getCurrentCall() != null) {
                        return false
                    }
                    var rateAppSwitchConfig = AppConfigClientHelper.rateAppSwitchConfig
                    if (rateAppSwitchConfig != null && rateAppSwitchConfig.oldAlert !== null && rateAppSwitchConfig.oldAlert == 1) {
                        showGoToGooglePlayDialog(activity, "old")
                        return true
                    }
                    rateAppSwitchConfig = AppConfigClientHelper.rateAppSwitchConfig
                    if (rateAppSwitchConfig != null && rateAppSwitchConfig.oldInapp !== null && rateAppSwitchConfig.oldInapp == 1) {
                        requestInAppReview(activity, "old")
                        return true
                    }
                }
            }

            // The free-trial source skips both the counter and the quality flag and depends only
            // on its two switches.
            2 -> {
                var rateAppSwitchConfig = AppConfigClientHelper.rateAppSwitchConfig
                if (rateAppSwitchConfig != null && rateAppSwitchConfig.freetrialAlert !== null && rateAppSwitchConfig.freetrialAlert == 1) {
                    showGoToGooglePlayDialog(activity, "freetrial")
                    return true
                }
                rateAppSwitchConfig = AppConfigClientHelper.rateAppSwitchConfig
                if (rateAppSwitchConfig != null && rateAppSwitchConfig.freetrialInapp !== null && rateAppSwitchConfig.freetrialInapp == 1) {
                    requestInAppReview(activity, "freetrial")
                    return true
                }
            }
        }

        return false
    }

    /**
     * The shown flag is set before the dialog appears, so skipping or ignoring the dialog still
     * blocks later prompts. Public callers that reach this directly bypass every check in
     * showInAppReviewDialog.
     */
    fun showGoToGooglePlayDialog(activity: Activity, typeValue: String) {
        setAlreadyShowRateApp(true)

        // The same event, property and value go both to EventTracker and to sendCommonDTEvent.
        EventTracker.trackEventWithProperty("showGoGPAlert", "type", typeValue)
        sendCommonDTEvent(
            "showGoGPAlert",
            "type",
            typeValue
        )
        TZLog.d(
            TAG,
            "upload CommonDTEvent, category = showGoGPAlert, eventName = type, label = $typeValue"
        )

        val dialog = GuideRateAppToGooglePlayDialog(
            activity
        )
        // Listeners are attached before show() so the first click is already handled.
        dialog.onConfirmClickListener = View.OnClickListener { v: View? ->
            onGoToStoreClick(
                activity,
                v
            )
        }
        dialog.onSkipClickListener = View.OnClickListener { v: View? ->
            onSkipClick(
                dialog,
                v
            )
        }
        dialog.show()
    }

    private fun onGoToStoreClick(context: Activity, v: View?) {
        DtUtil.gotoAppStore(context)
        EventTracker.trackNonEmptyEvent("clickGoGP")
    }

    private fun onSkipClick(orderSuccessDialog: GuideRateAppToGooglePlayDialog, v: View?) {
        // Dismissing only closes the dialog; the shown flag from showGoToGooglePlayDialog stays
        // true.
        orderSuccessDialog.dismiss()
        EventTracker.trackNonEmptyEvent("clickGoGPCancel")
    }

    /**
     * Asynchronous: the request Task completes later in onReviewFlowComplete. The shown flag is
     * not set here, so a failed request leaves the user eligible for a later prompt.
     */
    fun requestInAppReview(
        activity: Activity,
        typeValue: String
    ) {
        val manager: ReviewManager = ReviewManagerFactory.create(activity)
        val request = manager.requestReviewFlow()
        request.addOnCompleteListener { task: Task<ReviewInfo> ->
            onReviewFlowComplete(manager, activity, typeValue, task)
        }
    }

    private fun onReviewFlowComplete(
        manager: ReviewManager,
        activity: Activity,
        eventName: String,
        task: Task<ReviewInfo>
    ) {
        if (task.isSuccessful) {
            TZLog.d(
                TAG,
                "requestReviewFlow success"
            )
            val reviewInfo = task.getResult()
            // The shown flag is set right after launching, without waiting for the flow's own
            // completion.
            val flow = manager.launchReviewFlow(activity, reviewInfo)
            setAlreadyShowRateApp(true)
            //上传自己服务器
            EventTracker.trackEventWithProperty("showReviewAlert", "type", eventName)
            sendCommonDTEvent(
                "showReviewAlert",
                "type",
                eventName
            )
            TZLog.d(
                TAG,
                "upload CommonDTEvent, category = showReviewAlert, eventName = type, label = $eventName"
            )
            // A successful flow Task means the review flow finished, not that the user submitted a
            // review. Even so, the success branch of onReviewDialogShown records
            // trackCompleteReview.
            flow.addOnCompleteListener { task1: Task<Void?> ->
                onReviewDialogShown(
                    task1
                )
            }
        } else {
            // On failure nothing is persisted, and the cause is printed and logged when present.
            if (task.exception != null) {
                task.exception!!.printStackTrace()
            }
            TZLog.d(
                TAG,
                "requestReviewFlow failed " + task.exception?.message
            )
        }
    }

    private fun onReviewDialogShown(task: Task<Void?>) {
        if (task.isSuccessful) {
            PhoneNumberBuyTracker.INSTANCE.trackCompleteReview()
            TZLog.d(TAG, "sho review dialog success")
        } else {
            TZLog.d(TAG, "sho review dialog failed")
        }
    }
}
