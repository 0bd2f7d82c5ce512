/*
 * Shows one native ad at a time inside this layout, walking a priority list of ad type codes as a
 * waterfall: 34, 39 and 22 each have their own loader, and a failed load moves on to the next list
 * entry. loadAd advances currentAdIndex through loadNextTypeAd, which schedules the actual load
 * 300 ms later on the main thread, and then restarts the refresh timer. Each timer tick resets the
 * index to 0 so the waterfall starts again from the top, while clicks reload the type currently
 * shown. alive, set by the lifecycle methods, decides whether the timer is rearmed and whether
 * ticks do anything.
 */
package me.core.app.im.ad.banner;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.adreport.AdReportingManager;
import app.ad.admob.AdMobNativeAdLoader;
import app.ad.facebook.FbNativeAdLoader;
import app.ad.util.AdUtils;
import app.stats.GaTracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.core.app.im.ad.AdConfig;
import me.core.app.im.ad.AdImpressionCounter;
import me.core.app.im.ad.AdManager;
import me.core.app.im.ad.AdMobNativeManager;
import me.core.app.im.ad.AdRequestCallback;
import me.core.app.im.ad.AdEventReporter;
import me.core.app.im.ad.NativeAdConfig;
import me.core.app.im.ad.NativeAdManager;
import me.core.app.im.ad.ShowcaseAdView;
import me.core.app.im.adinterface.NativeAd;
import me.core.app.im.adinterface.NativeAdEventListener;
import me.core.app.im.adinterface.NativeAdInfo;
import me.core.app.im.headimg.FacebookHeadImageFetcher;
import me.core.app.im.manager.AdControlManager;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.ImageLoaderWrapper;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.BannerInfo;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.DTTimer;

public class NativeAdBannerView extends RelativeLayout {
    /**
     * Taken from the constructor's context; used to inflate layouts, build the ad managers and
     * show the interstitial.
     */
    public Activity activity;
    /**
     * Placement code passed to the ad managers and every tracking event; placements 38 and 39
     * additionally get adNativeCategory impression and click events.
     */
    public int placement = 0;
    /**
     * Cache count of the next ad type, written by tryNextAdType and used there for logging.
     */
    public int cachedSize;
    /**
     * Ad type codes in priority order; 34, 39 and 22 have loaders, any other value is skipped by
     * loadAdWithType, and 0 is what getNextAdType returns for an empty list.
     */
    public List adTypeList = new ArrayList();
    /**
     * When true and no ad category config exists, the type 22 container swallows touches and turns
     * a tap into an interstitial request.
     */
    public boolean recentInAdMobWhiteRatio = false;
    /**
     * Type most recently taken from adTypeList; clicks reload this type.
     */
    public int currentAdType = 0;
    /**
     * Next list position loadNextTypeAd reads; it is advanced past each type tried and set back to
     * 0 by timer ticks and resume replays.
     */
    public int currentAdIndex = 0;
    public boolean alive = true;
    /**
     * Lets the first onResume skip the replay, so only later resumes restart the waterfall.
     */
    public boolean firstResume = true;
    /**
     * Size value handed to the native ad managers built for types 34 and 39.
     */
    public int adSize = 1;

    /**
     * When false, startTimer returns at once, so the banner keeps its current ad until a click or
     * resume reloads it.
     */
    public boolean canRefreshAd = true;
    public boolean showLuckyBoxView = false;
    public boolean showButtomView = false;
    /**
     * Native ad info shown by loadFlurryView, also used by nativeAdListener to save impressions
     * and clicks; null when AdManager had none available.
     */
    public NativeAdInfo currentNativeAd = null;

    public NativeAdBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context must be an Activity, otherwise this cast throws ClassCastException when the
        // view is created.
        activity = (Activity) context;
    }

    // region listener
    public void setLoadAdListener(LoadAdListener loadAdListener) {
    }

    public interface LoadAdListener {
    }
    // endregion;

    //region timer
    public DTTimer timer;

    // endregion

    //region ad view
    private void addAdToBanner(View v, int adType) {
        TZLog.d("NativeAdBannerView", "ted zed test NativeAdBannerView  addAdToBanner adType = " + adType);

        // Replaces whatever ad was shown, so the banner holds just the new ad view.
        removeAllViews();
        addView(v);

        AdControlManager.getInstance().clearNativeAdListeners();

        // Type 22 is left out here because nativeAdListener.onImpressioned reports the same
        // adNativeCategory impression for it.
        if ((placement == 38 || placement == 39) && adType != 22) {
            AdEventReporter.reportEvent("adNativeCategory", "impression", AdEventReporter.buildAdPlacementTag(adType, placement + ""));
        }
    }
    // endregion

    //region action
    public void setAdTypeList(List<Integer> l) {
        adTypeList = l;
    }

    /**
     * Starts the waterfall at currentAdIndex, which this method does not reset; on a fresh view it
     * is 0, so the first type in the list loads after 300 ms.
     */
    public void startShow(List<Integer> l, int placement, int size) {
        alive = true;
        adSize = size;
        setPlacement(placement);
        setAdTypeList(l);
        loadAd();
    }


    // return next priority adType,  0:have no next
    private int getNextAdType() {
        // Looks one past currentAdIndex and wraps to the start without changing the index. Because
        // loadNextTypeAd has already advanced past the type it loaded, with list [39, 34, 22] and
        // list[0] loaded the index is 1 and this returns 22; with the index at 2, position 3 wraps
        // to 0 and 39 is returned.
        int onCheckIndex = currentAdIndex + 1;
        if (onCheckIndex >= adTypeList.size()){
            onCheckIndex = 0;
        }
        int ret = 0;
        // An empty list yields 0, which tryNextAdType treats as no next type.
        if (adTypeList.size() > 0)
            ret = (Integer) adTypeList.get(onCheckIndex);
        return ret;
    }
    //endregion;

    // region reflect

    private void loadAd() {
        // Runs the next waterfall step and restarts the refresh timer, so each attempt gets a full
        // interval before a tick resets the waterfall.
        loadNextTypeAd();
        refreshAdBanner();
    }

    private void loadAdWithType(int adType) {
        TZLog.d("NativeAdBannerView", "NativeAdBannerView  loadAdWithType adType = " + adType);
        // An unrecognised code falls to loadAd, which moves on to the next list entry and restarts
        // the timer; a list of only unknown codes is walked to its end this way.
        switch (adType) {
            case 39:
                loadFaceBookView();
                break;
            case 34:
                loadAdmobView();
                break;
            case 22:
                loadFlurryView();
                break;
            default:
                loadAd();
                break;
        }
    }

    private void loadAdmobView() {
        TZLog.d("NativeAdBannerView", "ted zed test NativeAdBannerView  loadAdmobView");
        AdMobNativeManager admobNativeAdManager = new AdMobNativeManager(activity, adSize);
        // Success shows the returned view as type 34; failure moves to the next list entry on the
        // main thread; onRequestDelayed is handled as a click, reporting it and reloading the
        // current type.
        admobNativeAdManager.setAdListener(new AdRequestCallback() {
            @Override
            public void onRequestSuccess(ShowcaseAdView adView) {
                TZLog.i("NativeAdBannerView", "ted zed test NativeAdBannerView onRequestSuccess admob ");
                View v = adView.getView();
                GaTracker.getInstance().sendRoutedEvent("admob_native", BannerInfo.getGaActionPrefix(placement) + "native_ad_show", "", 0);
                showAdView(NativeAdBannerView.this, v, 34);
            }
            @Override
            public void onRequestFailed(final int adType) {
                TZLog.i("NativeAdBannerView", "ted zed test NativeAdBannerView  onRequestFailed admob");
                // loadAd runs on the main thread and advances the waterfall; once currentAdIndex
                // has passed the end of the list, loadNextTypeAd returns without loading and only
                // the restarted timer brings the next attempt.
                DTApplication.getInstance().executeInMainthread(new Runnable() {
                    @Override
                    public void run() {
                        triggerLoadAd(NativeAdBannerView.this);
                    }
                });
            }
            @Override
            public void onRequestDelayed(final int adType) {
                TZLog.i("NativeAdBannerView", "onAdClick adType = " + adType);
                // Click events go to adNativeCategory only for placements 38 and 39, matching the
                // impression rule in addAdToBanner.
                if (placement == 38 || placement == 39) {
                    AdEventReporter.reportEvent("adNativeCategory", "click", AdEventReporter.buildAdPlacementTag(adType, placement + ""));
                }
                GaTracker.getInstance().sendWatchVideo("admob_native", BannerInfo.getGaActionPrefix(placement) + "native_ad_clicked", "", 0);
                // Reloads the type currently shown rather than the next one, then restarts the
                // timer so the new ad gets a full interval.
                triggerLoadAdWithType(NativeAdBannerView.this, getCurrentAdType(NativeAdBannerView.this));
                refreshAdBanner();
            }
        });
        admobNativeAdManager.setPlacement(placement);
        admobNativeAdManager.showAd(activity);
    }

    private void loadFaceBookView() {
        // Same flow as loadAdmobView, but with NativeAdManager and type 39 for the shown view and
        // tracking events.
        NativeAdManager fbNativeAdManager = new NativeAdManager(activity, adSize);
        fbNativeAdManager.setAdListener(new AdRequestCallback() {
            @Override
            public void onRequestSuccess(ShowcaseAdView adView) {
                TZLog.i("NativeAdBannerView", "ted zed test NativeAdBannerView onRequestSuccess fb");
                View v = adView.getView();
                GaTracker.getInstance().sendRoutedEvent("facebook_native", BannerInfo.getGaActionPrefix(placement) + "native_ad_show", "", 0);
                showAdView(NativeAdBannerView.this, v, 39);
            }
            @Override
            public void onRequestFailed(final int adType) {
                TZLog.i("NativeAdBannerView", "ted zed test NativeAdBannerView  onRequestFailed fb ");
                DTApplication.getInstance().executeInMainthread(new Runnable() {
                    @Override
                    public void run() {
                        triggerLoadAd(NativeAdBannerView.this);
                    }
                });
            }
            @Override
            public void onRequestDelayed(int adType) {
                if (placement == 38 || placement == 39) {
                    AdEventReporter.reportEvent("adNativeCategory", "click", AdEventReporter.buildAdPlacementTag(adType, placement + ""));
                }
                TZLog.i("NativeAdBannerView", "onAdClick adType = " + adType);
                GaTracker.getInstance().sendWatchVideo("facebook_native", BannerInfo.getGaActionPrefix(placement) + "native_ad_clicked", "", 0);
                triggerLoadAdWithType(NativeAdBannerView.this, getCurrentAdType(NativeAdBannerView.this));
                refreshAdBanner();
            }
        });
        fbNativeAdManager.setPlacement(placement);
        fbNativeAdManager.showAd(activity);
    }

    private void loadFlurryView() {
        // Takes a ready native ad info from AdManager instead of requesting one; when none is
        // available the waterfall moves on, on the main thread.
        currentNativeAd = AdManager.getInstance().getAvailableNativeAdInfo();
        TZLog.d("NativeAdBannerView", "ted zed test NativeAdBannerView  onRequestSuccess fn " + currentNativeAd);
        if (currentNativeAd != null) {
            // Normally touches pass through to the ad, but when recentInAdMobWhiteRatio is true
            // and AdUtils.hasAdCategoryConfig is false every touch is consumed and a finger lift
            // calls showAdmobInterstitial instead.
            LinearLayout flurryMainLinear = new LinearLayout(getContext()) {
                @Override
                public boolean dispatchTouchEvent(final MotionEvent event) {
                    TZLog.i("NativeAdBannerView", "banner admob isRecentInToAdMobWhiteRatio = " + recentInAdMobWhiteRatio + " is ad in blackList = " + AdUtils.hasAdCategoryConfig());
                    if (!recentInAdMobWhiteRatio || AdUtils.hasAdCategoryConfig()) {
                        return super.dispatchTouchEvent(event);
                    } else {
                        if(event.getAction() == MotionEvent.ACTION_UP) {
                            GaTracker.getInstance().sendRoutedEvent("flurry_native", BannerInfo.getGaActionPrefix(placement) + "native_ad_clicked", "", 0);
                            AdManager.getInstance().showAdmobInterstitial(getActivity(NativeAdBannerView.this), placement, new AdManager.InterstitialResultListener() {
                                @Override
                                public void onInterstitialShown(int adType, int placement) {
                                    TZLog.i("NativeAdBannerView", "AdBannerLayout load admob successful");
                                    GaTracker.getInstance().sendRoutedEvent("flurry_native", BannerInfo.getGaActionPrefix(getPlacement(NativeAdBannerView.this)) + "admob_load_success", "", 0);
                                }

                                @Override
                                public void onInterstitialClosed(int adType) {

                                }

                                @Override
                                public void onAllInterstitialsFailed() {
                                    TZLog.i("NativeAdBannerView", "AdBannerLayout load admob failed");
                                    GaTracker.getInstance().sendRoutedEvent("flurry_native", BannerInfo.getGaActionPrefix(placement) + "admob_load_failed", "", 0);
                                }

                                @Override
                                public void onInterstitialComplete(int adType) {

                                }
                            });
                        }
                        // Returning true without calling super consumes the whole gesture, so the
                        // ad's own child views never see it.
                        return true;
                    }
                }
            };
            View view;
            // showLuckyBoxView takes precedence over showButtomView; with neither set the default
            // row layout is used.
            if (showLuckyBoxView) {
                // With a non-null root, inflate attaches the layout and returns the root, so view
                // is flurryMainLinear itself and the lookups below search its new children.
                view = LayoutInflater.from(activity).inflate(R.layout.flurry_native_ad_for_lucky_box, flurryMainLinear);
            } else if (showButtomView) {
                view = LayoutInflater.from(activity).inflate(R.layout.flurry_native_ad_for_buttom, flurryMainLinear);
            } else {
                view = LayoutInflater.from(activity).inflate(R.layout.pn_view_row_native_delegate, flurryMainLinear);
            }
            view.setVisibility(VISIBLE);
            // view_icon, view_title, view_description and ad_Starburst are used without null
            // checks, so each of the three layouts must contain them; img_expanded and
            // iv_call_to_action are optional.
            final ImageView iconView = (ImageView)view.findViewById(R.id.view_icon);
            TextView title = (TextView)view.findViewById(R.id.view_title);
            TextView description = (TextView)view.findViewById(R.id.view_description);
            View promoteView = view.findViewById(R.id.ad_Starburst);
            promoteView.setVisibility(VISIBLE);

            ImageView biImageView = (ImageView)view.findViewById(R.id.img_expanded);
            TextView biTextView = (TextView)view.findViewById(R.id.iv_call_to_action);

            // Registers nativeAdListener for impression and click callbacks and makes the
            // container and icon the tracked area; skipped when AdManager has no NativeAd.
            NativeAd nativeAd = AdManager.getInstance().getNativeAd();
            if (nativeAd != null) {
                nativeAd.setNativeAdEventListener(nativeAdListener);
                nativeAd.setCollapsableTrackingView(flurryMainLinear, iconView);
            }
            if (biTextView != null) {
                biTextView.setText(currentNativeAd.callToAction);
            }
            if (biImageView != null) {
                String imgurl = null;
                // Prefers the 1200x627 image and falls back to 627x627; if both are null, null is
                // still passed to the image loader.
                imgurl = currentNativeAd.imageUrl_1200x627;
                if (imgurl == null) {
                    imgurl = currentNativeAd.imageUrl_627x627;
                }
                ImageLoaderWrapper.displayImage(imgurl, biImageView);
            }

            title.setText(currentNativeAd.title);
            description.setText(currentNativeAd.summary);
            String url = null;
            // The icon prefers the 82x82 image and falls back to the 40x40 logo.
            url = currentNativeAd.imageUrl_82x82;
            if (url == null) {
                url = currentNativeAd.logoUrl_40x40;
            }
            FacebookHeadImageFetcher.displayImage(url, iconView, FacebookHeadImageFetcher.Shape.Rectangle);

            // This GaTracker impression is sent when the view is built; the adNativeCategory
            // impression for type 22 comes later from nativeAdListener.
            GaTracker.getInstance().sendRoutedEvent("flurry_native", BannerInfo.getGaActionPrefix(placement) + "ad_impression", "", 0);
            showAdView(NativeAdBannerView.this, flurryMainLinear, 22);
        } else {
            TZLog.d("NativeAdBannerView", "ted zed test NativeAdBannerView  onRequestFailed fn ");
            DTApplication.getInstance().executeInMainthread(new Runnable() {
                @Override
                public void run() {
                    triggerLoadAd(NativeAdBannerView.this);
                }
            });
        }
    }

    private void loadNextTypeAd() {
        if (adTypeList != null) {
            TZLog.d("NativeAdBannerView", "ted zed test NativeAdBannerView loadNextTypeAd mAdTypeList " + Arrays.toString(adTypeList.toArray()));
            // Past the end the waterfall stops: nothing is scheduled and the index stays put until
            // a timer tick or resume sets it back to 0.
            if (currentAdIndex >= adTypeList.size()) {
                TZLog.d("NativeAdBannerView", "ted zed test NativeAdBannerView loadNextTypeAd mCurrentAdIndex >= adlist size return");
                return;
            }
            if (currentAdIndex < adTypeList.size()) {
                // The index is read here but advanced only after scheduling, so currentAdIndex
                // points at the entry to try next.
                currentAdType = (Integer) adTypeList.get(currentAdIndex);
                // The runnable reads currentAdType when it runs, 300 ms later, not when it is
                // scheduled, so two calls within that window make both runnables load the later
                // type.
                DTApplication.getInstance().executeInMainThreadWithDelay(new Runnable() {
                    @Override
                    public void run() {
                        triggerLoadAdWithType(NativeAdBannerView.this, currentAdType);
                    }
                }, 300);
                TZLog.d("NativeAdBannerView", "ted zed test NativeAdBannerView loadNextTypeAd mCurrentAdIndex = " + currentAdIndex + " ; mCurrentAdType = " + currentAdType);
                currentAdIndex += 1;
            }
        }
    }

    private void refreshAdBanner() {
        // The refresh event is sent even when the view is no longer alive.
        GaTracker.getInstance().sendRoutedEvent("banner", BannerInfo.getGaActionPrefix(placement) + "native_ad_refresh_banner", "", 0);
        // Stopping first discards the old timer, so the interval starts over from this call.
        stopTimer();
        TZLog.d("NativeAdBannerView", "refreshAdBanner isAlive = " + alive);
        // A view that is not alive keeps no timer, so refreshing stops after onDestroy.
        if(!alive) {
            return;
        }
        startTimer();
    }
    //endregion;

    // region lifecycle
    public void onResume() {
        TZLog.d("NativeAdBannerView", "NativeAdBannerView onResume");
        // alive must be true before the replay, since refreshAdBanner only rearms the timer when
        // it is.
        setAlive(true);
        replayAdWhenAppInBackground();
    }

    public void onDestroy() {
        TZLog.d("NativeAdBannerView", "NativeAdBannerView onDestroy");
        // Only clears alive: the timer is not stopped here, but its callback returns early and
        // refreshAdBanner no longer rearms it.
        setAlive(false);
    }

    private void replayAdWhenAppInBackground () {
        // The first resume only clears the flag; later resumes restart the waterfall from the top.
        if (firstResume) {
            TZLog.d("NativeAdBannerView", "replayAdWhenAppInBackground isFirst true");
            firstResume = false;
            return;
        }
        TZLog.d("NativeAdBannerView", "replayAdWhenAppInBackground");
        // Loads the first type directly, without the 300 ms delay and without advancing
        // currentAdIndex; if that load fails, loadAd reads index 0 again, so with list [34, 39]
        // the order tried is 34, 34, then 39.
        currentAdIndex = 0;
        // A null or empty list leaves the banner as it is and does not restart the timer.
        if (adTypeList != null && adTypeList.size() > 0) {
            currentAdType = (Integer) adTypeList.get(currentAdIndex);
            loadAdWithType(currentAdType);
            refreshAdBanner();
            GaTracker.getInstance().sendRoutedEvent("banner", BannerInfo.getGaActionPrefix(placement) + "native_ad_refresh_banner_onresume", "onResume", 0);
        }
    }

    // endregion

    //region timerRelated
    private void startTimer() {
        if (!canRefreshAd) {
            TZLog.d("NativeAdBannerView", "not refresh");
            return;
        }

        // refreshAdBanner nulls the timer before calling here, so each refresh builds a new timer
        // with a fresh config read; a non-null timer is only restarted.
        if (timer == null) {
            // Defaults to 5000 ms and is replaced by the config's getCallRecentsPeriod, taken as
            // seconds: a period of 30 gives 30000 ms.
            int itervalMillis = 5000;
            NativeAdConfig nativeAdConfig = AdConfig.getInstance().getNonIncentiveAdList();
            if (nativeAdConfig != null) {
                itervalMillis = nativeAdConfig.getCallRecentsPeriod() * 1000;
            }

            TZLog.d("NativeAdBannerView", "ted zed test NativeAdBannerView  refreshAdBanner callRecentsPeriod = " + itervalMillis);
            timer = new DTTimer(itervalMillis, false, new DTTimer.TimerListener() {
                @Override
                public void onTimer(DTTimer dtTimer) {
                    // Ticks after onDestroy do nothing and do not rearm the timer.
                    if (!isAlive(NativeAdBannerView.this)) {
                        return;
                    }

                    TZLog.d("NativeAdBannerView", "ted zed test NativeAdBannerView onTimer refresh");
                    // Each tick restarts the waterfall from the first entry, then
                    // triggerRefreshBanner replaces this timer with a new one.
                    currentAdIndex = 0;
                    triggerLoadNextType(NativeAdBannerView.this);
                    triggerRefreshBanner(NativeAdBannerView.this);
                }
            });
        }
        timer.start();
    }

    private void stopTimer() {
        if (timer != null) {
            timer.stop();
            timer = null;
        }
    }
    //endregion

    //region flurry
    public NativeAdEventListener nativeAdListener = new NativeAdEventListener() {
        @Override
        public void onUnavailable() {

        }

        @Override
        public void onCancelled() {

        }

        @Override
        public void onImpressioned() {
            // Reports the type 22 impression to each tracker, saving the ad title only when
            // currentNativeAd is set.
            TZLog.i("NativeAdBannerView", "NativeAdEventListener onImpressioned");
            AdEventReporter.reportEvent("adNativeCategory", "impression", AdEventReporter.buildAdPlacementTag(22, placement + ""));
            AdImpressionCounter.getInstance().addImpression(22);
            GaTracker.getInstance().sendRoutedEvent("banner", BannerInfo.getGaActionPrefix(placement) + "native_ad_impression", "", 0);
            if (currentNativeAd != null) {
                AdReportingManager.getInstance().saveImpression(22, placement, currentNativeAd.title, "", "");
            }
        }

        @Override
        public void onClicked() {
            TZLog.d("NativeAdBannerView", "flurry click");
            AdEventReporter.reportEvent("adNativeCategory", "click", AdEventReporter.buildAdPlacementTag(22, placement + ""));
            GaTracker.getInstance().sendRoutedEvent("banner", BannerInfo.getGaActionPrefix(placement) + "native_ad_clicked", "", 0);
            if (currentNativeAd != null) {
                AdReportingManager.getInstance().saveClick(22, placement, currentNativeAd.title, "", "");
            }
            // A click reloads the currently shown type and restarts the timer, as the type 34 and
            // 39 click paths do.
            triggerLoadAdWithType(NativeAdBannerView.this, getCurrentAdType(NativeAdBannerView.this));
            NativeAdBannerView.this.triggerRefreshBanner(NativeAdBannerView.this);
        }

        @Override
        public void onShowFullscreen() {

        }

        @Override
        public void onCloseFullscreen() {

        }

        @Override
        public void onCollapsed() {

        }

        @Override
        public void onExpanded() {

        }
    };
    //endregion

    public void setPlacement(int placement) {
        this.placement = placement;
    }

    public void setAlive(boolean alive) {
        TZLog.d("NativeAdBannerView", "NativeAdBannerView  setAlive alive = " + alive);
        this.alive = alive;
    }

    // region commons


    public void tryNextAdType() {
        // Looks at the entry after currentAdIndex without moving it and records how many ads of
        // that type are cached.
        int nextAdType = getNextAdType();
        // 0 means there is no next ad type
        if (nextAdType != 0) {
            switch (nextAdType){
                case 39:
                    cachedSize = FbNativeAdLoader.getInstance().getCachedAdCount();
                    // For types 39 and 34 the loader is restarted with the current activity or the
                    // application only when its cache is empty and its started or initialized flag
                    // is set; type 22 only reads its cache size.
                    if (cachedSize == 0 && FbNativeAdLoader.getInstance().started) {
                        FbNativeAdLoader.getInstance().start(DTApplication.getInstance().getCurrentActivity());
                    }
                    break;
                case 34:
                    cachedSize = AdMobNativeAdLoader.shared().getCacheSize();
                    if (cachedSize == 0 && AdMobNativeAdLoader.shared().initialized) {
                        AdMobNativeAdLoader.shared().init(DTApplication.getInstance());
                    }
                    break;
                case 22:
                    cachedSize = AdManager.getInstance().getCacheFlurrySize();
                    break;
                default:
                    // Unknown types record a cache size of 0.
                    cachedSize = 0;
                    break;
            }
            TZLog.d("NativeAdBannerView", "ted zed test NativeAdBannerView  tryNextAdType next adType = " + nextAdType + " cached size = " + cachedSize);
        }
    }

    public void setCanRefreshAd(boolean canRefreshAd) {
        this.canRefreshAd = canRefreshAd;
    }

    public void setShowLuckyBoxView(boolean isLuckyBoxView) {
        this.showLuckyBoxView = isLuckyBoxView;
    }

    public void setShowButtomView(boolean isButtomView) {
        this.showButtomView = isButtomView;
    }

    public static boolean isRecentInAdMobWhiteRatio(NativeAdBannerView nativeAdBannerView) {
        return nativeAdBannerView.recentInAdMobWhiteRatio;
    }

    public static Activity getActivity(NativeAdBannerView nativeAdBannerView) {
        return nativeAdBannerView.activity;
    }

    /**
     * These static helpers forward to private methods and fields, and are what the listener and
     * timer callbacks use to reach this view.
     */
    public static void triggerLoadAdWithType(NativeAdBannerView nativeAdBannerView, int currentAdType) {
        nativeAdBannerView.loadAdWithType(currentAdType);
    }

    public static void triggerLoadNextType(NativeAdBannerView nativeAdBannerView) {
        nativeAdBannerView.loadNextTypeAd();
    }

    public static void triggerLoadAd(NativeAdBannerView nativeAdBannerView) {
        nativeAdBannerView.loadAd();
    }

    public static int getCurrentAdType(NativeAdBannerView nativeAdBannerView) {
        return nativeAdBannerView.currentAdType;
    }

    public static void triggerRefreshBanner(NativeAdBannerView nativeAdBannerView) {
        nativeAdBannerView.refreshAdBanner();
    }

    public static boolean isAlive(NativeAdBannerView nativeAdBannerView) {
        return nativeAdBannerView.alive;
    }

    public static int getPlacement(NativeAdBannerView nativeAdBannerView) {
        return nativeAdBannerView.placement;
    }

    public static void setCurrentAdIndex(NativeAdBannerView nativeAdBannerView, int currentAdType) {
        // Stores the given value as currentAdIndex, the list position loadNextTypeAd reads next; a
        // value at or past the list size stops the waterfall until it is reset.
        nativeAdBannerView.currentAdIndex = currentAdType;
    }

    public static void showAdView(NativeAdBannerView nativeAdBannerView, View v, int adType) {
        // Used by the request callbacks to place a loaded view and apply the impression rule in
        // addAdToBanner.
        nativeAdBannerView.addAdToBanner(v, adType);
    }

    // endregion;
}
