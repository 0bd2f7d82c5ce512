/*
 * Reports guide-entrance and home-banner remove-ad interactions through sendEvent with category
 * Ads, a fixed action name and the caller's type as label; @JvmStatic lets Java call these without
 * INSTANCE.
 */
package app.tracking

import me.core.app.im.phonenumberadbuy.event.sendEvent

object AdsEventTracker {

    /**
     * 引导入口 - 点击
     */
    @JvmStatic
    fun logGuideEntranceClick(type: String) {
        sendEvent("Ads", "guide_entrance_click", type)
    }

    /**
     * 引导入口 - 展示
     */
    @JvmStatic
    fun logGuideEntranceShow(type: String) {
        sendEvent("Ads", "guide_entrance_show", type)
    }

    /**
     * 首页 Banner 去广告按钮 - 点击
     */
    @JvmStatic
    fun logBannerRemoveAdClick(type: String) {
        sendEvent("Ads", "homepage_banner_remove_ad_click", type)
    }
}
