/*
 * Wraps FirebaseAnalytics so callers can send login, checkout and purchase events without building
 * Bundles themselves. Every helper ends in logEvent, which reads the single shared reference that
 * init sets.
 */
package app.tracking

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Firebase 事件追踪封装。
 *
 * 对外提供常用事件上报能力（启动、登录、购物等）。
 *
 * 未调用 [init] 前上报的事件会被忽略。
 */
object FirebaseTracker {

    /**
     * Stays null until init runs; events logged before then are dropped silently by the safe call
     * in logEvent.
     */
    private var analytics: FirebaseAnalytics? = null

    /**
     * 初始化 FirebaseAnalytics。
     */
    fun init(context: Context) {
        // Calling init again replaces the reference with whatever getInstance returns for the
        // given context.
        analytics = FirebaseAnalytics.getInstance(context)
    }

    // ──────────────────── 核心事件 ────────────────────

    /** 应用启动事件 */
    fun logAppOpen() {
        logEvent(FirebaseAnalytics.Event.APP_OPEN, Bundle())
    }

    /** 登录事件 */
    fun logLogin(loginMethod: String, success: Boolean) {
        val bundle = Bundle().apply {
            putString(FirebaseAnalytics.Param.METHOD, loginMethod)
            putBoolean("success", success)
        }
        logEvent(FirebaseAnalytics.Event.LOGIN, bundle)
    }

    /** 内容点击事件 */
    fun logSelectContent() {
        logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, Bundle())
    }

    /** 开始结账事件 */
    fun logBeginCheckout(productId: String, price: String) {
        val bundle = Bundle().apply {
            putString(FirebaseAnalytics.Param.CURRENCY, "USD")
            putString(FirebaseAnalytics.Param.ITEM_ID, productId)
            // A price that does not parse is reported as 0.0: "4.99" gives 4.99, while "$4.99"
            // gives 0.0. The currency is always USD.
            putDouble(FirebaseAnalytics.Param.VALUE, price.toDoubleOrNull() ?: 0.0)
        }
        logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, bundle)
    }

    /** 购买完成事件 */
    fun logPurchase(productId: String, price: String) {
        val bundle = Bundle().apply {
            putString(FirebaseAnalytics.Param.CURRENCY, "USD")
            putString(FirebaseAnalytics.Param.ITEM_ID, productId)
            putDouble(FirebaseAnalytics.Param.VALUE, price.toDoubleOrNull() ?: 0.0)
        }
        // The event name is a literal string, not a FirebaseAnalytics.Event constant, so it is
        // recorded under exactly this name.
        logEvent("ecommerce_purchase", bundle)
    }

    /** 通用自定义事件上报 */
    fun logEvent(eventName: String, bundle: Bundle) {
        analytics?.logEvent(eventName, bundle)
    }
}
