/*
 * Shows one native ad in a full-screen dialog and reports what the user does with it. The
 * constructor only stores the ad data, the listener, the ad object and the placement. onCreate
 * inflates the layout, fills the title, summary and image from the NativeAdInfo, and then wires
 * the close button, the back key and the ad's event callbacks. Most events go to GaTracker under a
 * prefix chosen by the placement, and impressions and clicks are also saved through
 * AdReportingManager. When AppConfig puts the placement inside its ratio, the gesture layout takes
 * taps and opens an interstitial through AdManager.
 */
package me.core.app.im.dialog;

import app.dialog.DialogCallback2;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import app.adreport.AdReportingManager;
import app.ad.NativeAdManager;
import app.stats.GaTracker;

import me.core.app.im.ad.AdConfig.VIDEOLISTTYPE;
import me.core.app.im.ad.AdManager;
import me.core.app.im.adinterface.NativeAd;
import me.core.app.im.adinterface.NativeAdEventListener;
import me.core.app.im.adinterface.NativeAdInfo;
import me.core.app.im.headimg.FacebookHeadImageFetcher;
import me.core.app.im.manager.AppConfig;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.view.GestureControlLayout;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

import org.apache.commons.lang.StringUtils;

public class FlurryNativeAdInterstial extends SuperDialog implements View.OnClickListener {
    /**
     * The close button and the back key call onDismiss on this, and an ad click calls onClicked.
     * It may be null, and every use checks it first.
     */
    DialogCallback2 listener;
    TextView titleView;
    TextView summaryView;
    ImageView mainImageView;
    ImageView closeButton;
    RelativeLayout trackingView;
    private GestureControlLayout gestureLayout;

    Button collapseButton;
    NativeAdInfo adInfo;
    NativeAd nativeAd;
    VIDEOLISTTYPE placementType;
    /**
     * Set true in onCreate and set false again in every dismiss.
     */
    boolean showing = false;

    /**
     * Nothing is bound here, because no views exist until onCreate. adInfo must be non-null by the
     * time onCreate runs, since bindViews reads its fields without a check.
     */
    public FlurryNativeAdInterstial(Activity context, NativeAdInfo adInfo, DialogCallback2 listener, NativeAd nativeAd, VIDEOLISTTYPE placement) {
        super(context, R.style.dialog_interstial);
        this.adInfo = adInfo;
        this.listener = listener;
        this.nativeAd = nativeAd;
        this.placementType = placement;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_flurry_native_interstial);

        // bindViews must run before bindListeners, because bindListeners calls setOnClickListener
        // on closeButton and gestureLayout, which stay null until findViewById assigns them.
        bindViews();
        bindListeners();
        setCanceledOnTouchOutside(false);
        // Sent once per onCreate. For WATCH_VIDEO the action is "video_native_ad_show".
        GaTracker.getInstance().sendRoutedEvent("flurry_native",getEventPrefix()+"native_ad_show", null, 0L);
        TZLog.i("FlurryNaitveAdInterstial", "Flurry native AD interstitial dialog is created playmentType " +  placementType);
        showing = true;
        // The back key tells the listener onDismiss before closing, which is the reverse of the
        // close-button order in onClick.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                TZLog.i("FlurryNaitveAdInterstial", "on clicking back key of Flurry native Ad interstitial dialog");
                if (listener != null) {
                    listener.onDismiss();
                }
                dismiss();
            }
        });
    }

    /**
     * Registers the ad callbacks only when nativeAd is present, and then decides from the
     * placement whether taps should open an interstitial.
     */
    private void bindListeners() {
        closeButton.setOnClickListener(this);
        if (nativeAd != null) {
            nativeAd.setNativeAdEventListener(new NativeAdEventListener() {
                @Override
                public void onImpressioned() {
                    TZLog.i("FlurryNaitveAdInterstial", "Flurry native onImpressioned");
                    GaTracker.getInstance().sendRoutedEvent("flurry_native", getEventPrefix() + "native_ad_impression", null, 0L);

                    if (adInfo != null) {
                        // The impression is saved only when adInfo is present, using its title and
                        // the id from getPlacementId (CHECK_IN gives 31). The recent provider type
                        // on the next line is set in either case, with the same value 22.
                        AdReportingManager.getInstance().saveImpression(22, getPlacementId(placementType), adInfo.title, "", "");
                    }
                    NativeAdManager.setRecentImpressionAdProviderType(22);
                }

                @Override
                public void onClicked() {
                    TZLog.i("FlurryNaitveAdInterstial", "on clicked");
                    GaTracker.getInstance().sendRoutedEvent("flurry_native", getEventPrefix()+"native_ad_clicked", null, 0L);

                    if (adInfo != null) {
                        AdReportingManager.getInstance().saveClick(22, getPlacementId(placementType), adInfo.title, "", "");
                    }

                    if (listener != null) {
                        listener.onClicked();
                    }
                    // A click tells the listener onClicked and then closes the dialog, so
                    // onDismiss is not called on this path.
                    dismiss();
                }

                @Override
                public void onExpanded() {
                    GaTracker.getInstance().sendRoutedEvent("flurry_native", getEventPrefix()+"native_ad_expanded", null, 0L);
                }

                @Override
                public void onCollapsed() {
                    GaTracker.getInstance().sendRoutedEvent("flurry_native", getEventPrefix()+"native_ad_collapsed", null, 0L);
                }

                @Override
                public void onCancelled() {
                    TZLog.i("FlurryNaitveAdInterstial", "on cancelled");
                    // Unlike the other callbacks, this uses sendEvent with a fixed action that
                    // carries no placement prefix.
                    GaTracker.getInstance().sendEvent("flurry_native", "superofferwall_cancelled", null, 0L);
                }

                @Override
                public void onUnavailable() {

                }

                @Override
                public void onShowFullscreen() {
                    TZLog.d("FlurryNaitveAdInterstial", "on show full screen");
                }

                @Override
                public void onCloseFullscreen() {
                    TZLog.i("FlurryNaitveAdInterstial", "on close full screen");
                }
            });
            // Both views come from bindViews, so this depends on bindViews having already run.
            nativeAd.setCollapsableTrackingView(getTrackingView(), collapseButton);
        }

        // Each listed placement passes its own second argument to isInRatio. Any other placement
        // leaves the value false, and the gesture layout is left as it is. switch needs
        // placementType to be non-null, or it throws NullPointerException.
        boolean isInToAdMobWhiteRatio = false;
        switch (placementType) {
            case WATCH_VIDEO:
                isInToAdMobWhiteRatio = AppConfig.getInstance().isInRatio(22, 2);
                break;

            case FELLING_LUCKY:
                isInToAdMobWhiteRatio = AppConfig.getInstance().isInRatio(22, 3);
                break;

            case CHECK_IN:
                isInToAdMobWhiteRatio = AppConfig.getInstance().isInRatio(22, 4);
                break;

            case FREE_CALL_POLICY:
                isInToAdMobWhiteRatio = AppConfig.getInstance().isInRatio(22, 6);
                break;
            default:
                break;
        }

        TZLog.i("FlurryNaitveAdInterstial", "bindListeners"
                + "  mPlacementType = " + placementType
                + "; isInToAdMobWhiteRatio = " + isInToAdMobWhiteRatio);
        if (isInToAdMobWhiteRatio) {
            // Interception is switched on only in this branch, together with the click listener
            // that shows the interstitial.
            gestureLayout.setShouldIntercept(true);
            gestureLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TZLog.i("FlurryNaitveAdInterstial", "bindListeners  mGestureControlLayout clicked");

                    // The interstitial opens on the activity DTApplication reports as current, and
                    // this dialog stays open. Only the shown and all-failed results send events,
                    // while the closed and complete results do nothing.
                    AdManager.getInstance().showAdmobInterstitial(DTApplication.getInstance().getCurrentActivity(), getPlacementId(placementType), new AdManager.InterstitialResultListener() {

                        @Override
                        public void onInterstitialClosed(int adPlacementId) {

                        }

                        @Override
                        public void onInterstitialShown(int adPlacementId, int provider) {
                            TZLog.i("FlurryNaitveAdInterstial", "Admob onInterstitialSuccessful adCode " + adPlacementId);
                            GaTracker.getInstance().sendEvent("flurry_native", getEventPrefix() + "admob_load_success", null, 0L);
                        }

                        @Override
                        public void onInterstitialComplete(int adPlacementId) {

                        }

                        @Override
                        public void onAllInterstitialsFailed() {
                            TZLog.i("FlurryNaitveAdInterstial", "Admob onInterstitialFailed");
                            GaTracker.getInstance().sendRoutedEvent("flurry_native", getEventPrefix() + "admob_load_failed", null, 0L);
                        }
                    });

                    // Sent as soon as the request is made, before either result arrives.
                    GaTracker.getInstance().sendRoutedEvent("flurry_native", getEventPrefix() + "admob_load", null, 0L);
                }
            });
        }
    }


    private void bindViews() {
        titleView = findViewById(R.id.flurry_native_ad_title);
        summaryView = findViewById(R.id.flurry_native_ad_summary);
        closeButton = findViewById(R.id.flurry_native_ad_close);
        mainImageView = findViewById(R.id.flurry_native_ad_main_image);
        trackingView = findViewById(R.id.tracking_view);
        collapseButton = findViewById(R.id.bt_collapse);

        gestureLayout = findViewById(R.id.layout_gesture_control);

        // When StringUtils.isEmpty is true for the title, the view is hidden rather than left blank. The summary
        // below follows the same rule.
        if (!StringUtils.isEmpty(adInfo.title)) {
            titleView.setText(adInfo.title);
        } else {
            titleView.setVisibility(View.GONE);
        }

        if(!StringUtils.isEmpty(adInfo.summary)) {
            summaryView.setText(adInfo.summary);
        } else {
            summaryView.setVisibility(View.GONE);
        }

        // Image fallback order is 1200x627, then 627x627, then 82x82, and a null or empty URL
        // counts as missing at each step. For example, if the first is "" and the second is set,
        // the second is used. The last choice is not checked before it is passed to displayImage.
        String imgUrl = adInfo.imageUrl_1200x627;
        if (  imgUrl == null || "".equals(imgUrl)) {
            TZLog.i("FlurryNaitveAdInterstial", "Hq image url is null");
            imgUrl = adInfo.imageUrl_627x627;
        }

        if (imgUrl == null || "".equals(imgUrl)) {
            TZLog.i("FlurryNaitveAdInterstial", "Original image url is null");
            imgUrl = adInfo.imageUrl_82x82;
        }

        FacebookHeadImageFetcher.displayImage(imgUrl, mainImageView);
    }

    @Override
    public void dismiss() {
        // Resetting the flag here covers every way out: the back key, the close button and an ad
        // click.
        showing = false;
        super.dismiss();
    }

    /**
     * FELLING_LUCKY and any other unlisted placement fall to the else branch and get 31, the same
     * id as CHECK_IN.
     */
    private int getPlacementId(VIDEOLISTTYPE placement) {
        if (placement == VIDEOLISTTYPE.WATCH_VIDEO) {
            return 17;
        } else if (placement == VIDEOLISTTYPE.CHECK_IN) {
            return 31;
        } else if (placement == VIDEOLISTTYPE.FREE_CALL_POLICY) {
            return 15;
        }  else {
            return 31;
        }
    }

    /**
     * Unlisted placements fall back to "checkin_", so their events are counted with CHECK_IN. For
     * example, FREE_CALL_POLICY with "native_ad_impression" gives
     * "freeCallPolicy_native_ad_impression".
     */
    private String getEventPrefix() {
        if (placementType ==  VIDEOLISTTYPE.FELLING_LUCKY) {
            return "feelingluck_";
        } else if (placementType == VIDEOLISTTYPE.WATCH_VIDEO) {
            return "video_";
        } else if (placementType == VIDEOLISTTYPE.CHECK_IN) {
            return "checkin_";
        } else if (placementType == VIDEOLISTTYPE.FREE_CALL_POLICY) {
            return "freeCallPolicy_";
        } else {
            return "checkin_";
        }
    }

    public View getTrackingView() {
        return trackingView;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed first, then the listener is told, and the close event is sent
        // last.
        if (v.getId() == R.id.flurry_native_ad_close) {
            TZLog.i("FlurryNaitveAdInterstial", "on clicking close button of Flurry native Ad interstitial dialog");
            dismiss();
            if (listener != null) {
                listener.onDismiss();
            }
            GaTracker.getInstance().sendRoutedEvent("flurry_native", getEventPrefix()+"native_ad_click_close_button", null, 0L);
        }
    }
}
