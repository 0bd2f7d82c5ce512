/*
 * Runs a rotation of native ads over an ordered list of provider type codes, for one owner tag at
 * a time. startShow stores the list, placement and owner tag, sets the showing state and calls
 * showFirstAd, which requests the first type through ShowcaseAdManager with adListener as the
 * callback. A success stores the view as currentAd and posts a ShowAdEvent tagged with the owner.
 * A failure or a delay moves on through showNextAd, which steps adIndex down the list. EventBus
 * events for clicks, load failures and show-next requests drive further steps on the main thread,
 * and stopShow lets only the owner, or a null tag, stop the rotation.
 */
package me.core.app.im.ad;

import android.app.Activity;
import android.widget.Toast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.ad.admob.AdMobNativeAdLoader;
import app.stats.GaTracker;
import app.ad.facebook.FbNativeAdLoader;
import me.core.app.im.event.AdClickEvent;
import me.core.app.im.event.AdLoadFailedEvent;
import me.core.app.im.event.ShowAdEvent;
import me.core.app.im.event.ShowNextAdEvent;
import me.core.app.im.manager.AdControlManager;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.FreeSmsManager;
import me.syvovik.app.im.datatype.BannerInfo;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.ThreadMode;

public class NonincentiveAdShowManager {

    public NonincentiveAdShowManager() {
        // Each instance registers itself with the default EventBus on construction, which is what
        // lets the @Subscribe handlers below receive events.
        EventBus.getDefault().register(this);
    }

    public static NonincentiveAdShowManager getInstance() {
        return NonincentiveAdShowManagerHolder.instance;
    }

    public static abstract class NonincentiveAdShowManagerHolder {
        public static NonincentiveAdShowManager instance = new NonincentiveAdShowManager();
    }

    private static final int STATE_SHOWING = 0;

    /**
     * 当前停用
     */
    protected static final int STATE_STOP = 1;

    protected static final int STATE_CONFIGURED = 2;

    private static final int STATE_DEFAULT = 3;

    /**
     * Starts stopped. While the state is STATE_STOP, success and failure callbacks from pending
     * requests are dropped. pauseShow and restartFromTop set other states, and those still let
     * callbacks through.
     */
    public int state = STATE_STOP;

    public boolean suppressed = false;

    public boolean initialized = false;

    /**
     * 当前广告处理器真实启动的tag
     */
    public String startTag;

    public ShowcaseAdView currentAd;

    /**
     * Milliseconds. Set from a period in seconds by setDelayTime and init, and given to each ad
     * view as its show time.
     */
    public long delayTime;

    /**
     * Position in adTypeList of the type the rotation last stepped to. getNextAdType
     * pre-increments it, and a success resets it to 0.
     */
    public int adIndex;

    public List adTypeList;

    /**
     * The three-second fallback armed by showFirstAd; both success and failure cancel it.
     */
    public Runnable requestNextRunnable = null;

    public Runnable timeoutRunnable = null;

    public Map extras = new HashMap();

    public int placement = 0;

    public AdRequestCallback adListener = new AdRequestCallback() {

        @Override
        public void onRequestSuccess(ShowcaseAdView adView) {

            TZLog.i("NonincentiveAdShowManager", "qzr test onRequestSuccess ad type = " + adView.getAdType() + ", currentStartTag = " + startTag + "  adView.getAdView() = " + adView.getView());

            if (state == STATE_STOP) {
                TZLog.i("NonincentiveAdShowManager", "qzr test onRequestSuccess state is stop, do not show ad.");
                return;
            }

            // A view without content is treated as a failure of its type, which advances the
            // rotation.
            if (adView.getView() == null) {
                onRequestFailed(adView.getAdType());
                return;
            }

            // Cancels the fallback, so a timer from showFirstAd does not request another ad after
            // this success.
            removeRequestNextRunnable();

            // Resets to the top, so the next step after this ad starts from the second entry of
            // the list.
            adIndex = 0;
            currentAd = adView;
            adView.setShowSeconds(delayTime);
            // currentAd is read when the runnable runs, so if another success arrives before then,
            // the newer view is the one posted.
            DTApplication.getInstance().executeInMainthread(new Runnable() {
                @Override
                public void run() {
                    postShowAdEvent(currentAd);
                    AdControlManager.getInstance().clearNativeAdListeners();
                }
            });
        }

        @Override
        public void onRequestFailed(int adType) {
            TZLog.i("NonincentiveAdShowManager", "qzr test onRequestFailed ad type = " + adType);

            if (state == STATE_STOP) {
                TZLog.i("NonincentiveAdShowManager", "qzr test onRequestFailed state is stop, do not show request next ad.");
                return;
            }

            // Each known type code is tracked under its own category. Other codes are not tracked,
            // but the rotation still advances.
            switch (adType) {
                case 39:
                    GaTracker.getInstance().sendRoutedEvent("facebook_native",
                            BannerInfo.getGaActionPrefix(placement) + "native_ad_error", "", 0L);
                    break;
                case 22:
                    GaTracker.getInstance().sendRoutedEvent("flurry_native",
                            BannerInfo.getGaActionPrefix(placement) + "native_ad_error", "", 0L);
                    break;
                case 112:
                    GaTracker.getInstance().sendRoutedEvent("mopub_native",
                            BannerInfo.getGaActionPrefix(placement) + "native_ad_error", "", 0L);
                    break;
                case 34:
                    GaTracker.getInstance().sendRoutedEvent("admob_native",
                            BannerInfo.getGaActionPrefix(placement) + "native_ad_error", "", 0L);
                    break;
                default:
                    break;
            }

            // Debug builds only: shows a short toast naming the failed type, on the main thread,
            // if an activity is still present.
            if (TZLog.DBG) {
                Activity currentActitvity = DTApplication.getInstance().getCurrentActivity();
                if (currentActitvity != null) {
                    String adTypeName = "";
                    switch (adType) {
                        case 22:
                            adTypeName += "FN";
                            break;

                        case 39:
                            adTypeName += "FB";
                            break;

                        case 34:
                            adTypeName += "AM";
                            break;

                        case 112:
                            adTypeName += "MP";
                            break;
                        default:
                            break;
                    }
                    adTypeName += ":loadError";
                    final String content = adTypeName;
                    DTApplication.getInstance().executeInMainthread(new Runnable() {
                        @Override
                        public void run() {
                            if (DTApplication.getInstance().getCurrentActivity() != null)
                                Toast.makeText(DTApplication.getInstance().getCurrentActivity(), content, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }

            removeRequestNextRunnable();

            // After cancelling the fallback, the next entry is tried. Once the list is exhausted,
            // showNextAd does nothing, so the rotation halts without any change of state.
            DTApplication.getInstance().executeInMainthread(new Runnable() {
                @Override
                public void run() {
                    showNextAd();
                }
            });
        }

        @Override
        public void onRequestDelayed(final int adType) {
            // Waits 500 ms before moving on. Unlike the other two callbacks, this one acts even
            // when the state is STATE_STOP.
            DTApplication.getInstance().executeInMainThreadWithDelay(new Runnable() {
                @Override
                public void run() {
                    showNextAd();
                }
            }, 500);
        }
    };

    public final void requestAd(int adType) {

        TZLog.i("NonincentiveAdShowManager", "qzr test reqeustAd request ad, type = " + adType);

        // Falls back to the main activity when no activity is current. The request carries this
        // manager's adListener and the current placement.
        Activity currentActivity = DTApplication.getInstance().getCurrentActivity();
        if (currentActivity == null) {
            currentActivity = DTApplication.getInstance().getMainActivity();
        }

        ShowcaseAdManager.getInstance().requestAdByType(adType, this.adListener, currentActivity, placement);
    }

    public void requestSpecificAd(int adProviderType) {

        requestAd(adProviderType);

    }

    public final void requestNextAd() {
        int adType = getNextAdType();
        // Only positive codes are requested; a -1 from the end of the list ends the step silently.
        if (adType > 0) {
            TZLog.i("NonincentiveAdShowManager", "requestNext adType = " + adType);
            requestAd(adType);
        }
    }

    public void restartFromTop() {
        // From any other state this switches to STATE_DEFAULT and starts again at the first type;
        // if already in STATE_DEFAULT, it does nothing.
        if (state != STATE_DEFAULT) {
            state = STATE_DEFAULT;
            adIndex = 0;
            showFirstAd();
        }
    }

    public void setDelayTime(long delayTime) {
        TZLog.d("NonincentiveAdShowManager", "onResponse success setDelayTimer = " + delayTime);
        // Converts seconds to milliseconds (10 gives 10000), and the ad currently showing receives
        // the new value at once.
        this.delayTime = (delayTime) * 1000;
        if (this.currentAd != null) {
            this.currentAd.setShowSeconds(this.delayTime);
        }
    }

    public void setSuppressed(boolean suppressed) {
        this.suppressed = suppressed;
    }

    public final void showNextAd() {
        // When the first type is showing and its view has more content, that content is shown
        // instead of moving down the list, and adIndex stays unchanged.
        if (currentAd != null && isFirstAdType(currentAd.getAdType()) && currentAd.showNext()) {
            TZLog.d("NonincentiveAdShowManager", "qzr test showAdNext post show ad event, type = " + currentAd.getAdType());
            postShowAdEvent(currentAd);
            return;
        }

        int adType = getNextAdType();
        TZLog.i("NonincentiveAdShowManager", "qzr test showAdNext adType = " + adType);

        // End of list: returns without stopping, so currentAd stays as it is until a restart.
        if (adType == -1) {
            return;
        }

        // A type different from the one showing needs a new request. Zero or negative codes other
        // than -1 stop the rotation for the current owner instead.
        if (currentAd == null || currentAd.getAdType() != adType) {
            TZLog.d("NonincentiveAdShowManager", "qzr test showAdNext get next ad provider, type = " + adType);
            // If there is a next providers in list, request it
            if (adType > 0) {
                requestAd(adType);
            } else {
                stopShow(startTag);
            }
        } else {
            TZLog.d("NonincentiveAdShowManager", "qzr test showAdNext the next show ad type is same as current showed ad, type = " + adType);
            if (currentAd.showNext()) {
                TZLog.d("NonincentiveAdShowManager", "qzr test showAdNext the same ad, has next." + adType);
                postShowAdEvent(currentAd);
            } else if (currentAd.getAdType() == 26) {
                postShowAdEvent(currentAd);
            } else {
                // the current ad is same and has no more contents, request again
                requestAd(currentAd.getAdType());
            }
        }
    }

    public final void showFirstAd() {
        TZLog.i("NonincentiveAdShowManager", "request ad at the top of adList mPlacement = " + placement);
        // If the first type is already loaded, it is reused when it has more content and
        // re-requested otherwise; no fallback timer is armed in either case.
        if (currentAd != null && isFirstAdType(currentAd.getAdType())) {
            TZLog.i("NonincentiveAdShowManager", "showFirstAd currentAd.hasNext() = " + currentAd.hasNext());
            if (currentAd.hasNext()) {
                TZLog.d("NonincentiveAdShowManager", "showFirstAd post show ad event, type = " + currentAd.getAdType());
                showCurrentAd();
            } else {
                requestAd(currentAd.getAdType());
            }
            return;
        }
        int adType = getFirstAdType();
        TZLog.i("NonincentiveAdShowManager", "showFirstAd adType = " + adType);

        if (adType > 0) {
            requestAd(adType);

            // The fallback is armed only when nothing is showing yet. If no ad has arrived after
            // 3000 ms, requestNextAd tries the second type; a success or failure before then
            // cancels the timer.
            if (currentAd == null) {
                removeTimeoutCallbacks();
                removeRequestNextRunnable();
                requestNextRunnable = new Runnable() {

                    @Override
                    public void run() {

                        if (currentAd == null) {

                            TZLog.i("NonincentiveAdShowManager", "timeout 1");

                            requestNextAd();
                        }
                    }
                };
                DTApplication.getInstance().getHandler().postDelayed(requestNextRunnable, 3000);

            }

        } else {
            stopShow(startTag);
        }
    }

    public void startShow(String tag, int isIncentive, List adList, int placement) {
        TZLog.i("NonincentiveAdShowManager",
                "startShow ad, state = " + state + ", tag = " + tag
                        + "; nonincentiveType = " + isIncentive + " ;  showAdList = " + Arrays.toString(adList.toArray()));

        TZLog.i("NonincentiveAdShowManager", "qzr test banner startShow ad showAdList = " + Arrays.toString(adList.toArray()));

        // The list, placement and extras are replaced before the duplicate check, so a repeated
        // start by the same showing owner still updates them without restarting.
        extras = new HashMap();
        this.adTypeList = adList;
        this.placement = placement;
        // Only start for the source tracag that requested the service the one time
        if (tag != null && tag.equals(startTag) && state == STATE_SHOWING) {
            TZLog.i("NonincentiveAdShowManager", "startShow return ");
            return;
        }

        // A new owner, or the same owner after a stop or pause, takes over and restarts from the
        // top of the new list.
        startTag = tag;
        state = STATE_SHOWING;
        adIndex = 0;
        removeTimeoutCallbacks();
        ShowcaseAdManager.getInstance().setPlacement(placement);
        showFirstAd();
    }

    public void stopShow(String tag) {
        TZLog.i("NonincentiveAdShowManager", "qzr test stop show ad, state = " + state + ", tag = " + tag + " currentStartTag =" + startTag);
        // startTag allows only the specific startTag who set this before to stop
        if (tag == null || tag.equals(startTag)) {
            removeTimeoutCallbacks();
            // The state changes only from STATE_SHOWING. In the paused or default state, only the
            // timeout callback is cleared and the owner tag is kept.
            if (state == STATE_SHOWING) {
                state = STATE_STOP;
                startTag = null;
            }
        }
    }

    public final void removeTimeoutCallbacks() {
        if (timeoutRunnable != null) {
            DTApplication.getInstance().getHandler().removeCallbacks(timeoutRunnable);
            timeoutRunnable = null;
        }
    }

    public final void removeRequestNextRunnable() {
        if (requestNextRunnable != null) {
            TZLog.i("NonincentiveAdShowManager", "remove request next ad runnable");
            DTApplication.getInstance().getHandler().removeCallbacks(requestNextRunnable);
            requestNextRunnable = null;
        }
    }

    public boolean isSuppressed() {
        return suppressed;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAdClickEvent(AdClickEvent event) {
        TZLog.d("NonincentiveAdShowManager", "receive ad click event");

        // A click advances the rotation after a 500 ms delay.
        DTApplication.getInstance().executeInMainThreadWithDelay(new Runnable() {
            @Override
            public void run() {
                showNextAd();
            }
        }, 500);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleAdLoadFailedEvent(AdLoadFailedEvent event) {
        TZLog.i("NonincentiveAdShowManager", "kel qzr show ad onEventMainThread AdLoadFailedEvent show first");
        // A load-failure event restarts from the first type whatever the current state is.
        adIndex = 0;
        showFirstAd();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleShowNextAdEvent(ShowNextAdEvent event) {
        TZLog.d("NonincentiveAdShowManager", "receive show next event");

        // Advances only when FreeSmsManager reports that ads should be shown.
        if (FreeSmsManager.getInstance().shouldShowAd()) {
            DTApplication.getInstance().executeInMainthread(new Runnable() {
                @Override
                public void run() {
                    showNextAd();
                }
            });
        }

    }

    public void pauseShow() {
        // Pausing keeps currentAd and the list; callbacks still act, since only STATE_STOP blocks
        // them.
        if (state != STATE_CONFIGURED) {
            state = STATE_CONFIGURED;
        }
    }

    public void init() {
        // The delay is refreshed on every call, while state and index are reset only on the first
        // call. ShowcaseAdManager.init also runs on every call.
        delayTime = NonIncentiveAdListManager.getInstance().getRefreshPeriod() * 1000;
        if (!initialized) {
            adIndex = 0;
            state = STATE_STOP;
            initialized = true;
        }
        ShowcaseAdManager.getInstance().init(DTApplication.getInstance());

        TZLog.i("NonincentiveAdShowManager", "init show timer interval = " + delayTime);

    }

    public final int getNextAdType() {
        // Returns the entry after adIndex and advances to it, or -1 once the last entry is
        // reached. For [22, 39, 34] starting at index 0, it yields 39, then 34, then -1.
        if (adTypeList != null && !adTypeList.isEmpty()
                && adIndex < adTypeList.size() - 1) {
            return (Integer) adTypeList.get(++adIndex);
        }
        return -1;
    }

    public final int getFirstAdType() {
        // adTypeList must have been set by startShow before this runs; an empty list gives -1.
        if (!adTypeList.isEmpty()) {
            return (Integer) adTypeList.get(0);
        }
        return -1;
    }

    public final boolean isFirstAdType(int adType) {
        // True only when the list has entries and its first entry equals adType.
        return !adTypeList.isEmpty() && adTypeList.size() > 0
                && adType == (Integer) adTypeList.get(0);
    }

    public boolean isInitialized() {
        return initialized;
    }

    public ShowcaseAdView getCurrentAd() {
        return currentAd;
    }

    public final void showCurrentAd() {
        DTApplication.getInstance().executeInMainthread(new Runnable() {
            @Override
            public void run() {
                if (currentAd != null) {
                    // The view is refreshed and advanced before the event is posted, so
                    // subscribers receive its next content.
                    currentAd.refreshView();
                    currentAd.showNext();
                    postShowAdEvent(currentAd);
                }
            }
        });


    }

    public final void postShowAdEvent(ShowcaseAdView adView) {

        if (adView == null) {
            return;
        }

        TZLog.i("NonincentiveAdShowManager", "postShowAdEvent adView = " + adView.getAdType());
        ShowAdEvent showAdEvent = new ShowAdEvent(adView);
        // The event carries the current owner tag, which is null after a stop.
        showAdEvent.setTag(startTag);
        EventBus.getDefault().post(showAdEvent);
    }

    public boolean checkFirstAdHasCache(int adType) {
        int firstAdType = getFirstAdType();

        TZLog.d("NonincentiveAdShowManager", "kel qzr test... checkFirstAdHasCache  adType = " + adType + " getFirstAdType = " + firstAdType);

        boolean has = false;
        // Returns false when the given type is itself the first type. Otherwise it reports whether
        // the loader of the first type has a cached ad, for the two types that have a loader here,
        // and false for any other first type.
        if (firstAdType == adType)
            return has;

        switch (firstAdType) {
            case 39:
                has = FbNativeAdLoader.getInstance().hasCachedAd();
                break;
            case 34:
                has = AdMobNativeAdLoader.shared().getCacheSize() > 0;
                break;
            default:
                break;
        }

        return has;
    }

}
