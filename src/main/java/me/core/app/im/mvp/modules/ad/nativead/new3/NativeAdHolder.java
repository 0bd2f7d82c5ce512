/*
 * Keeps one process-wide slot for a preloaded native ad view, together with its ad type, page type
 * and listener, reached through getInstance. Callers check canShowAd, which needs a stored view
 * and no ad-category config from AdUtils. They then call takeAdView, which returns the view and
 * empties the slot so the view is handed out once.
 */
package me.core.app.im.mvp.modules.ad.nativead.new3;

import android.view.View;

import app.ad.util.AdUtils;

import java.util.LinkedList;
import java.util.List;

public class NativeAdHolder {
    public int adType = 0;
    public int pageType;

    public View adView = null;
    public NativeAdListener listener;
    public List adQueue = new LinkedList();

    public interface NativeAdListener {
    }

    public static abstract class NativeAdListenerAdapter implements NativeAdListener {

    }

    public void setPageType(int pageType) {
        this.pageType = pageType;
    }

    public void setListener(NativeAdListener listener) {
        this.listener = listener;
    }

    public boolean hasAdView() {
        return adView != null;
    }

    public int getAdType() {
        return adType;
    }

    public View takeAdView() {
        View temp = adView;
        adView = null;
        return temp;
    }
    public boolean isBlocked() {
        return AdUtils.hasAdCategoryConfig();
    }

    public boolean canShowAd() {
        return hasAdView() && !isBlocked();
    }

    public void clearAdView() {
        adView = null;
    }

    public static abstract class InstanceHolder {
        /**
         * Created when InstanceHolder is first initialised, which the first getInstance call
         * triggers.
         */
        public static NativeAdHolder instance = new NativeAdHolder();
        public static NativeAdHolder getInstance() {
            return instance;
        }
    }

    public static NativeAdHolder getInstance() {
        return InstanceHolder.getInstance();
    }

}
