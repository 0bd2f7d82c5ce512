/*
 * Wraps the Adjust SDK. initialize builds the config, registers lifecycle callbacks that forward
 * resume and pause, and starts an asynchronous read of the Google ad ID into googleAdId. Each
 * track method builds a string map and passes it to sendEvent. sendEvent adds deviceId and userId,
 * copies all entries as callback parameters and sets revenue when a price is present. initialize
 * should run first: while application is null, push tokens are dropped and the Amazon ad ID is
 * left out.
 */
package me.core.app.im.tracker

import android.app.Activity
import android.app.Application
import android.net.Uri
import android.os.Bundle
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustEvent
import com.adjust.sdk.LogLevel
import me.core.app.im.phonenumberadbuy.registerguide.DataHandler
import me.core.app.im.tpevent.TpClient
import me.core.app.im.util.DTSystemContext
import me.core.app.im.manager.AccountManager2
import me.syvovik.app.im.log.TZLog
import org.json.JSONObject

object AdjustTracker {
    /**
     * Set only by initialize; null until then.
     */
    private var application: Application? = null
    /**
     * Stays empty until the callback started in initialize delivers the ID, so adIdentifiers can
     * report an empty gpsAdid.
     */
    private var googleAdId = ""

    /**
     * Maps each tracked event to the token string handed to AdjustEvent.
     */
    enum class EventName(val eventName: String){
        completeRegistration("EVENT_TOKEN_COMPLETE_REGISTRATION"),
        login("EVENT_TOKEN_LOGIN"),
        showBuyPackage("EVENT_TOKEN_SHOW_BUY_PACKAGE"),
        subscribeSubmit("EVENT_TOKEN_SUBSCRIBE_SUBMIT"),
        subscribeSuccess("EVENT_TOKEN_SUBSCRIBE_SUCCESS"),
        startFreeTrial("EVENT_TOKEN_START_FREE_TRIAL"),
        purchase("EVENT_TOKEN_PURCHASE"),
    }

    fun initialize(application: Application, prod: Boolean) {
        this.application = application
        // prod true reports to production; false sends to the sandbox environment.
        val environment = if (prod) AdjustConfig.ENVIRONMENT_PRODUCTION else AdjustConfig.ENVIRONMENT_SANDBOX
        val config = AdjustConfig(application, "YOUR_ADJUST_APP_TOKEN", environment)
        config.setLogLevel(LogLevel.ERROR)
        config.setOnDeeplinkResponseListener { uri -> handleDeeplink(uri) }
        // Attribution changes are delivered to DataHandler's handler.
        config.setOnAttributionChangedListener(DataHandler.getHandler())
        Adjust.onCreate(config)
        // Each call to initialize registers another callbacks instance.
        application.registerActivityLifecycleCallbacks(ActivityLifecycleCallbacks())
        Adjust.getGoogleAdId(application) { gAdId : String -> onGoogleAdIdRead(gAdId) }
    }

    fun onPushTokenReceived(token: String){
        TZLog.i("AdjustTracker", "onGetFireBasePushToken : $token")
        application?.let {
            Adjust.setPushToken(token, it)
        }
    }

    private fun onGoogleAdIdRead(gAdId: String) {
        googleAdId = gAdId
        TZLog.i("AdjustTracker", "onGoogleAdIdRead : $googleAdId")
    }

    /**
     * Logs the received deeplink and returns false to the SDK listener.
     */
    private fun handleDeeplink(uri: Uri?): Boolean {
        TZLog.i("AdjustTracker", "launchReceivedDeeplink $uri")
        return false
    }

    /**
     * No price key is added, so sendEvent sets no revenue for this event, though currency is still
     * sent as a callback parameter.
     */
    fun trackShowBuyPackage(type: String, productId: String) {
        val parameter = hashMapOf<String, String>()
        parameter["currency"] = "USD"
        parameter["type"] = type
        parameter["productId"] = productId
        sendEvent(EventName.showBuyPackage.eventName,parameter)
    }

    fun trackLogin() {
        sendEvent(EventName.login.eventName, null)
    }

    fun trackSubscribeSubmit(productType: String, paymentType: String, priceInUSD: String, productId: String) {
        val parameter = hashMapOf<String, String>()
        parameter["currency"] = "USD"
        parameter["productId"] = productId
        parameter["type"] = productType
        parameter["paymentType"] = paymentType
        sendEvent(EventName.subscribeSubmit.eventName,parameter)
    }

    fun trackStartFreeTrial(priceInUSD: String, productId: String){
        val parameter = hashMapOf<String, String>()
        parameter["currency"] = "USD"
        parameter["productId"] = productId
        sendEvent(EventName.startFreeTrial.eventName,parameter)
    }

    /**
     * Unlike trackSubscribeSubmit, this map carries price, so sendEvent also records revenue in
     * USD.
     */
    fun trackSubscribeSuccess(productType: String, paymentType: String, priceInUSD: String, productId: String){
        val parameter = hashMapOf<String, String>()
        parameter["currency"] = "USD"
        parameter["price"] = priceInUSD
        parameter["productId"] = productId
        parameter["type"] = productType
        parameter["paymentType"] = paymentType
        sendEvent(EventName.subscribeSuccess.eventName,parameter)
    }

    fun trackPurchase(productType: String, paymentType: String, priceInUSD: String, productId: String) {
        val parameter = hashMapOf<String, String>()
        parameter["currency"] = "USD"
        parameter["price"] = priceInUSD
        parameter["productId"] = productId
        parameter["type"] = productType
        parameter["paymentType"] = paymentType
        sendEvent(EventName.purchase.eventName, parameter)
    }

    fun trackCompleteRegistration(){
        sendEvent(EventName.completeRegistration.eventName,null)
    }

    /**
     * Rebuilt on every read; fireAdid is included only after initialize has set application.
     */
    val adIdentifiers: JSONObject
        get() {
            val identifiers = JSONObject()
            identifiers.put("gpsAdid", googleAdId)
            if (application != null) identifiers.put(
                "fireAdid",
                Adjust.getAmazonAdId(application)
            )
            identifiers.put("androidId", DTSystemContext.getAndroidId())
            identifiers.put("adId", Adjust.getAdid())
            return identifiers
        }

    fun sendEvent(eventName: String, value: Map<String, String>?){
        try {
            val param = hashMapOf<String, String>()
            if(value != null)
                param.putAll(value)
            // A deviceId or userId supplied by the caller is kept; the defaults fill in only
            // missing keys.
            if(!param.containsKey("deviceId"))
                param["deviceId"] = TpClient.getInstance().deviceId
            if(!param.containsKey("userId"))
                param["userId"] = AccountManager2.getInstance().userIdValue
            val event = AdjustEvent(eventName)
            // Every entry, price and currency included, becomes a callback parameter.
            param.forEach {
                event.addCallbackParameter(it.key, it.value)
            }
            // E.g. price "4.99" gives revenue 4.99 in the map's currency; an unparsable price such
            // as "abc" gives 0.0, and the event is still sent.
            param["price"]?.let {
                var revenue = it.toDoubleOrNull()
                if(revenue == null)
                    revenue = 0.0
                event.setRevenue(revenue, param["currency"])
            }
            Adjust.trackEvent(event)
            TZLog.i("AdjustTracker", "sendEvent eventName=$eventName value=$param")
        }catch (e : Throwable){
            TZLog.e("AdjustTracker", "sendEvent error=${e.message}")
        }
    }

    /**
     * Only resume and pause are forwarded to Adjust; the other callbacks do nothing.
     */
    internal class ActivityLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, bundle: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityResumed(activity: Activity) {
            Adjust.onResume()
        }

        override fun onActivityPaused(activity: Activity) {
            Adjust.onPause()
        }

        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, bundle: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }
}
