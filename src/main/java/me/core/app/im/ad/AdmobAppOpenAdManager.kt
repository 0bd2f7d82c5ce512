/*
 * Keeps one cached AdMob app-open ad, loads it when the process goes to the background, and
 * decides on each return to the foreground whether to show it. Activity lifecycle callbacks track
 * the latest activity and the SDK's AdActivity through weak references. Process ON_START runs
 * activity-type checks, then shouldShowAd, which first asks isAdEligible, and then showAd. showAd
 * attaches a full-screen callback that overlays a colored view, counts seconds on a main-looper
 * handler, schedules an auto-close and records the daily show count and last show time in
 * preferences. A dismissed ad is dropped, and an ad older than 4 hours counts as unavailable, so
 * either case leads to a new load.
 */
package me.core.app.im.ad

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import com.google.android.gms.ads.AdActivity
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import apptype.UrlConstants
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Random
import me.core.app.im.activity.CallActivity
import me.core.app.im.activity.DTActivity
import me.core.app.im.entity.AppOpenAdConfig
import me.core.app.im.manager.AppConfig
import me.core.app.im.manager.DTApplication
import me.core.app.im.manager.DtAppInfo
import me.core.app.im.phonenumberadbuy.util.AdBuyPhoneNumberSPUtil
import me.core.app.im.tpevent.TpClient
import me.core.app.im.util.DtUtil
import me.core.app.im.util.SharedPreferenceUtilVariousStatus
import me.core.app.im.util.SharedPreferencesUtilForAd
import me.core.app.im.util.ToolsForTime
import me.elrania.app.im.core.R
import me.number.app.im.activity.NumberSplashActivity
import me.syvovik.app.im.log.TZLog
import app.lottery.ad.WatchVideoManager

/**
 * Construction registers both the activity callbacks and the process lifecycle observer, so an
 * instance starts observing at once; nothing in this class unregisters them.
 */
internal class AdmobAppOpenAdManager(private val application: Application) :
    LifecycleObserver {
    /**
     * The single cached ad: null before the first successful load and again after a dismissal.
     */
    private var appOpenAd: AppOpenAd? = null
    /**
     * Replaced on every fetch, so it always refers to the callback of the most recent load
     * request.
     */
    private var loadCallback: AppOpenAd.AppOpenAdLoadCallback? = null
    /**
     * Set on create and start of any activity, and cleared when any activity is destroyed, not
     * only the one it refers to, until the next create or start sets it again.
     */
    private var currentActivity: WeakReference<Activity>? = null
    /**
     * Matched by simple class name, so any activity class named AdActivity is tracked here and can
     * be finished by the auto-close timer.
     */
    private var adActivity: WeakReference<Activity>? = null
    /**
     * Epoch milliseconds of the last successful load, used by the 4-hour freshness check.
     */
    private var loadTime: Long = 0
    /**
     * True from onAdShowedFullScreenContent until dismissal or show failure; while true, showAd
     * refuses to show another ad.
     */
    private var showing = false
    /**
     * Set only when the countdown timer finishes the ad activity, so the close report can tell an
     * automatic close from a user close.
     */
    private var autoClosing = false
    private var initialLoad = true
    /**
     * Set by onStart and cleared by the first failed load, so each return to the foreground allows
     * at most one immediate retry: fail, retry, fail again, stop.
     */
    private var foreground = true
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US)
    /**
     * Each message increments elapsedSeconds and reposts itself one second later, so once started
     * it ticks every second until dismissal removes message 0.
     */
    private lateinit var countdownHandler: Handler
    private var elapsedSeconds = 0

    init {
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
                currentActivity = WeakReference(activity)
                if (activity.javaClass.simpleName == "AdActivity") {
                    adActivity = WeakReference(activity)
                }
            }

            override fun onActivityDestroyed(activity: Activity) {
                currentActivity = null
                if (activity.javaClass.simpleName == "AdActivity") {
                    adActivity = null
                }
            }

            override fun onActivityStarted(activity: Activity) {
                currentActivity = WeakReference(activity)
            }

            override fun onActivityStopped(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {}
        })
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        countdownHandler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                elapsedSeconds++
                countdownHandler.sendEmptyMessageDelayed(0, 1000)
            }
        }
    }

    /**
     * Utility method to check if ad was loaded less than n hours ago.
     */
    private fun wasLoadTimeLessThanNHoursAgo(numHours: Long): Boolean {
        // With numHours 4 the limit is 14,400,000 ms; while loadTime is still 0 the difference is
        // the whole epoch time, so the check is false.
        val dateDifference = Date().time - loadTime
        val numMilliSecondsPerHour: Long = 3600000
        return dateDifference < numMilliSecondsPerHour * numHours
    }

    /**
     * Shows the ad if one isn't already showing.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        TZLog.i(TAG, "============enter foreground============")
        foreground = true
        try {
            // The guards run in order and return early, so an ad is shown only over a live
            // DTActivity that is not a call, number splash or ad screen, and only while no
            // rewarded video is playing.
            if (currentActivity == null || currentActivity!!.get() == null) {
                TZLog.i(TAG, "currentActivity is null")
                return
            }
            if (currentActivity!!.get() !is DTActivity) {
                TZLog.i(TAG, "currentActivity is not DTActivity")
                return
            }
            if (currentActivity!!.get() is CallActivity) {
                TZLog.i(TAG, "currentActivity is CallActivity")
                return
            }
            if (currentActivity!!.get() is NumberSplashActivity) {
                TZLog.i(TAG, "currentActivity is NumberSplashActivity")
                return
            }
            if (currentActivity!!.get() is AdActivity) {
                TZLog.i(TAG, "currentActivity is AdActivity")
                return
            }
            if (WatchVideoManager.showing) {
                TZLog.i(TAG, "video ad showing")
                return
            }
            // showAd with a null callback reports nothing back, but it still triggers a fetch when
            // no fresh ad is cached.
            if (shouldShowAd()) {
                showAd(null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        TZLog.i(TAG, "============enter background============")
        // Loading on entry to the background means a fresh ad is usually ready by the next
        // ON_START.
        if (!isAdAvailable) {
            TZLog.i(TAG, "fetchAd when app enter background")
            fetchAd()
        } else {
            TZLog.i(TAG, "ad available when app enter background")
        }
    }

    /**
     * Checks run cheapest-first after eligibility: US registration delay, then minimum interval
     * since the last show, then the per-day cap.
     */
    fun shouldShowAd(): Boolean {
        if (!isAdEligible) {
            return false
        }
        val config = AppConfig.getInstance().appCommonConfig.appOpenAdConfig
        // lastAdTime is used as the registration time for the US delay.
        val registerTime = DtAppInfo.getInstance().lastAdTime
        val registerDay =
            ToolsForTime.differentDaysByMillisecond(System.currentTimeMillis(), registerTime)
        val isUSUser = DtUtil.isUSUser()
        TZLog.i(
            TAG, "us user:" + isUSUser + ", registerTime=" +
                    dateFormat.format(registerTime)
        )
        if (isUSUser) {
            // For example, with usUserDelayDaysAfterRegister 3 and registerDay 2, a US user is
            // refused; non-US users skip this check.
            if (registerDay < config.usUserDelayDaysAfterRegister) {
                TZLog.i(TAG, "can't show ad, us user register day=$registerDay")
                return false
            }
        }
        val lastShowTime = SharedPreferencesUtilForAd.getAppOpenAdLastShowTime()
        val duration = System.currentTimeMillis() - lastShowTime
        // With minutesBetweenExpression 30, this is 1,800,000 ms, and a show 20 minutes ago
        // (1,200,000 ms) blocks the ad.
        val requestDuration: Int = config.minutesBetweenExpression * 60 * 1000
        TZLog.i(TAG, "lastShowTime: " + dateFormat.format(lastShowTime))
        if (duration < requestDuration) {
            TZLog.i(TAG, "can't show ad, duration = " + duration / (60 * 1000) + " min")
            return false
        }
        var times = 0
        // The stored count applies only if the last show was today; otherwise the day starts at 0
        // shows.
        if (ToolsForTime.isSameDay(lastShowTime, System.currentTimeMillis())) {
            times = SharedPreferencesUtilForAd.getAppOpenAdShowCountOneDay()
        }
        TZLog.i(TAG, "show times today: $times")
        if (times >= config.showTimesPerDay) {
            TZLog.i(TAG, "can't show ad, above limit")
            return false
        }
        return true
    }

    val isAdEligible: Boolean
        get() {
            // A user passes only when connected and past the ad-buy flow; either missing one
            // blocks the ad.
            if (!DtAppInfo.getInstance().isConnected ||
                !AdBuyPhoneNumberSPUtil.isAdBuyFinished()
            ) {
                TZLog.i(TAG, "can't show ad, user not registered")
                return false
            }
            if (SharedPreferenceUtilVariousStatus.isADFree()) {
                TZLog.i(TAG, "can't show ad, ad free user")
                return false
            }
            val appOpenAdConfig = AppConfig.getInstance().appCommonConfig.appOpenAdConfig
            TZLog.i(TAG, "config: $appOpenAdConfig")
            if (appOpenAdConfig.enable == 0) {
                TZLog.i(TAG, "can't show ad, switch is off")
                return false
            }
            TZLog.i(TAG, "switch is on")
            // A country entry matching inviteCache overrides the global ratio, and the first match
            // wins.
            val ratios = appOpenAdConfig.countryRatios
            var ratio = appOpenAdConfig.ratio
            if (ratios != null) {
                for (grayScale in ratios) {
                    if (grayScale.country == DtAppInfo.getInstance().inviteCache) {
                        ratio = grayScale.ratio
                        break
                    }
                }
            }
            TZLog.i(TAG, "current country = " + DtAppInfo.getInstance().inviteCache + ", grayScale = $ratio")
            if (ratio <= 0) {
                TZLog.i(TAG, "can't show ad, not in gray scale")
                return false
            }
            // The 0–99 draw is stored once, with -1 meaning not drawn yet, so a user keeps the
            // same bucket across launches; with ratio 30, a stored 12 is in and a stored 42 is
            // out, and a ratio of 100 or more skips the draw.
            if (ratio < 100) {
                var random = SharedPreferencesUtilForAd.getAppOpenAdGrayScalePercent()
                if (random == -1) {
                    random = Random().nextInt(100)
                    SharedPreferencesUtilForAd.setAppOpenAdGrayScalePercent(random)
                }
                if (random >= ratio) {
                    TZLog.i(TAG, "can't show ad, not in gray scale. random=$random")
                    return false
                }
            }
            TZLog.i(TAG, "in gray scale")
            return true
        }

    /**
     * Creates and returns ad request.
     */
    private val adRequest: AdRequest
        get() = AdRequest.Builder().build()

    /**
     * Utility method that checks if ad exists and can be shown.
     */
    val isAdAvailable: Boolean
        get() = appOpenAd != null && wasLoadTimeLessThanNHoursAgo(4)

    fun fetchAd() {
        fetchAdWithTimeout(null, 0)
    }

    /**
     * timeOut 0 disables the timer, and an already fresh ad reports success at once without
     * loading.
     */
    fun fetchAdWithTimeout(callBack: FetchCallback?, timeOut: Long) {
        // Have unused ad, no need to fetch another.
        if (isAdAvailable) {
            TZLog.i(TAG, "ad available, don't fetch")
            if (callBack != null) {
                callBack.onSuccess()
            }
            return
        }
        val isTimeOut = Ref.BooleanRef()
        // Together the two flags let the timer and the load callback decide which one reports, so
        // the callback gets a single result either way.
        val isLoadFinish = Ref.BooleanRef()
        if (timeOut > 0) {
            // If the load finishes first, this coroutine sees isLoadFinish and does nothing; if
            // the timer fires first, it reports failure and the later load result is not passed to
            // the callback.
            MainScope().launch {
                delay(timeOut)
                isTimeOut.element = true
                if (!isLoadFinish.element) {
                    TZLog.i(TAG, "fetch ad time out")
                    if (callBack != null) {
                        callBack.onFailure()
                    }
                    AdEventReporter.reportTimeOutAd()
                }
            }
        }
        val startTime = System.currentTimeMillis()
        loadCallback = object : AppOpenAd.AppOpenAdLoadCallback() {
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                initialLoad = false
                isLoadFinish.element = true
                if (!isTimeOut.element) {
                    callBack?.onFailure()
                }
                TZLog.i(TAG, "onAppOpenAdFailedToLoad.$loadAdError")
                // The retry uses fetchAd with no callback or timeout.
                if (foreground) {
                    foreground = false
                    fetchAd()
                }
            }

            override fun onAdLoaded(ad: AppOpenAd) {
                // Stored even after a timeout, so a late load still fills the cache for the next
                // show.
                appOpenAd = ad
                isLoadFinish.element = true
                loadTime = Date().time
                TZLog.i(
                    TAG, "onAppOpenAdLoaded. success consume " +
                            (loadTime - startTime) / 1000 + "s"
                )
                if (!isTimeOut.element) {
                    callBack?.onSuccess()
                }
                if (initialLoad) {
                    initialLoad = false
                }
            }
        }
        val request = adRequest
        // The ad is requested in portrait orientation using the environment-dependent appId.
        AppOpenAd.load(
            application, appId, request,
            AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
            loadCallback!!
        )
        TZLog.i(TAG, "start fetch ad")
    }

    /**
     * Builds a full-size view in the logo color that is added to the host activity's decor view
     * while the ad is up; it returns null when there is no activity.
     */
    private fun createBackgroundView(
        currentActivity: Activity?,
        commonShow: Boolean
    ): ImageView? {
        if (currentActivity == null) {
            return null
        }
        val view = ImageView(currentActivity)
        view.setBackgroundColor(
            ContextCompat.getColor(
                currentActivity,
                R.color.main_logo_color
            )
        )
        view.layoutParams =
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return view
    }

    /**
     * Shows the ad if one isn't already showing.
     */
    @Synchronized
    fun showAd(callback: FullScreenContentCallback?, commonShow: Boolean = false) {
        if (!showing && isAdAvailable) {
            // A one-element array lets the callbacks refer to the activity chosen at show time,
            // independent of later changes to the currentActivity field.
            val currentActivity = arrayOfNulls<Activity>(1)
            var background: ImageView? = null

            TZLog.i(TAG, "Will show ad.")

            val fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    TZLog.i(TAG, "onAdDismissedFullScreenContent")
                    try {
                        callback?.onAdDismissedFullScreenContent()
                        val view = background
                        if (view != null) {
                            val parent = currentActivity[0]?.window?.decorView as? ViewGroup
                            parent?.removeView(view)
                            background = null
                        }
                        // Clearing the ad here makes isAdAvailable false, so the next onStop
                        // fetches a new one.
                        appOpenAd = null
                        showing = false

                        //report event
                        AdEventReporter.reportCloseAd(commonShow, autoClosing, elapsedSeconds)
                        countdownHandler.removeMessages(0)
                        elapsedSeconds = 0
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    TZLog.i(TAG, "onAdFailedToShowFullScreenContent $adError")
                    showing = false
                    callback?.onAdFailedToShowFullScreenContent(adError)
                    var error = adError.message
                    // An empty SDK message is replaced so the failure report always carries some
                    // text.
                    if (TextUtils.isEmpty(error)) {
                        error = "onAdFailedToShowFullScreenContent"
                    }
                    AdEventReporter.reportShowFailAd(commonShow, error)
                }

                override fun onAdShowedFullScreenContent() {
                    TZLog.i(TAG, "onAdShowedFullScreenContent")

                    //set background
                    background = createBackgroundView(currentActivity[0], commonShow)
                    val view = background
                    if (view != null) {
                        val parent = currentActivity[0]?.window?.decorView as? ViewGroup
                        parent?.addView(view)
                    }
                    showing = true
                    autoClosing = false
                    callback?.onAdShowedFullScreenContent()

                    //count down
                    countdownHandler.sendEmptyMessageDelayed(0, 1000)
                    // With countDownSeconds 5, the delay is 5000 ms, after which the ad activity
                    // is finished if an ad is still marked as showing.
                    val time =
                        AppConfig.getInstance().appCommonConfig.appOpenAdConfig.countDownSeconds * 1000L
                    DTApplication.getInstance().executeInMainThreadWithDelay({
                        if (showing) {
                            val activity = adActivity?.get()
                            if (activity != null) {
                                TZLog.i(TAG, "auto close app open ad")
                                autoClosing = true
                                activity.finish()
                            }
                        }
                    }, time)

                    //save last show time
                    var showTimesToday = 0
                    if (ToolsForTime.isSameDay(
                            SharedPreferencesUtilForAd.getAppOpenAdLastShowTime(),
                            System.currentTimeMillis()
                        )
                    ) {
                        showTimesToday = SharedPreferencesUtilForAd.getAppOpenAdShowCountOneDay()
                        showTimesToday++
                        SharedPreferencesUtilForAd.setAppOpenAdShowCountOneDay(showTimesToday)
                    } else {
                        showTimesToday = 1
                        SharedPreferencesUtilForAd.setAppOpenAdShowCountOneDay(showTimesToday)
                    }
                    SharedPreferencesUtilForAd.setAppOpenAdLastShowTime(System.currentTimeMillis())
                    AdEventReporter.reportShowSuccessAd(commonShow)
                }
            }
            // The field is a weak reference, so the activity may already be gone; in that case the
            // caller gets a failure with code -1.
            val activity = this@AdmobAppOpenAdManager.currentActivity?.get()
            if (activity != null) {
                currentActivity[0] = activity
                appOpenAd?.show(activity)
                val ad = appOpenAd
                if (ad != null) {
                    ad.fullScreenContentCallback = fullScreenContentCallback
                    return
                }
            }
            callback?.onAdFailedToShowFullScreenContent(
                AdError(
                    -1,
                    "currentActivity is null",
                    ""
                )
            )
            TZLog.i(TAG, "currentActivity is null")
        } else {
            val msg: String
            val noCacheAds = appOpenAd == null
            // The reason is chosen in priority order: already showing, then no cached ad, then an
            // ad older than 4 hours.
            if (showing) {
                msg = "is showing ad"
            } else if (noCacheAds) {
                msg = "can't show ad. noCacheAds"
            } else {
                msg = "can't show ad. ad more than 4 hours"
            }
            callback?.onAdFailedToShowFullScreenContent(AdError(-1, msg, ""))
            TZLog.i(TAG, msg)
            // Refetches only when nothing usable is cached, so a refusal caused only by another ad
            // already showing does not start a load.
            if (!isAdAvailable) {
                fetchAd()
            }
        }
    }

    /**
     * At most one of these methods is called per fetchAdWithTimeout call.
     */
    interface FetchCallback {
        fun onSuccess()
        fun onFailure()
    }

    companion object {
        private const val TAG = "AppOpenManager"

        /**
         * Returns the test app id in the DN1 environment, otherwise the release app id.
         */
        val appId: String
            get() = if (TpClient.getInstance().isInDN1Environment) {
                UrlConstants.ADMOB_TEST_OPEN_APPID
            } else {
                UrlConstants.ADMOB_OPEN_APPID
            }
    }
}
