/*
 * Runs the offer wall screen. It fills a list from the offers that SuperOfferwallMgr reports as
 * shown, and rebuilds that list when EventBus events, offer broadcasts, a repeating refresh timer
 * or a new intent arrive. Intent extras can open an offer as soon as the screen starts. Lifecycle
 * callbacks keep activityStatus and isResumed up to date, and these two fields decide whether the
 * completion, tip, recommend and quit-reason dialogs may appear. On the first visit (sessionCount
 * 0), counts of downloadable offers decide whether leaving shows a quit-reason dialog. Leaving may
 * also start a missing-credits check.
 */
package me.core.app.im.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import me.core.app.im.util.AppSettings;
import shared.app.core.im.util.BalanceUtil;
import me.core.app.im.util.BroadcastActions;
import me.core.app.im.util.TimeUtil;
import shared.app.core.im.util.OfferLauncher;
import shared.app.core.im.util.RecommendState;
import me.core.app.im.util.DialogUtil;
import app.dialog.OfferCompletedDialog;
import shared.app.core.im.dialog.OfferHelper;
import app.dialog.OfferTipDialog;
import shared.app.core.im.dialog.QuitReasonDialog;
import me.core.app.im.dialog.RecommendOfferDialog;
import app.floatwindow.FloatWindowManager;
import me.core.app.im.manager.UserInfoManager;
import me.core.app.im.manager.AppConfig;
import app.checkin.net.CouponManager;
import shared.app.core.im.offerwall.module.ad.superofferwall.promote.provider.aarki.AarkiOfferManager;
import shared.app.core.im.offerwall.module.ad.superofferwall.promote.provider.sponsorpay.SponsorPayOfferManager;
import shared.app.core.im.offerwall.module.ad.superofferwall.promote.dialog.GodapPromoteDialog;
import shared.app.core.im.offerwall.module.ad.superofferwall.promote.dialog.SkyVpnPromoteDialog;
import shared.app.core.im.callback.DelayHandler;
import shared.app.core.im.callback.EasiestOfferTipListener;
import shared.app.core.im.callback.GlobalLayoutListener;
import shared.app.core.im.callback.MissingCreditsCheckCallback;
import shared.app.core.im.callback.OfferBroadcastReceiver;
import shared.app.core.im.callback.OfferListItemClickListener;
import shared.app.core.im.callback.OfferUnavailableOkListener;
import shared.app.core.im.callback.RecommendCheckTask;
import shared.app.core.im.callback.RefreshTimerCallback;
import shared.app.core.im.callback.TitleBarClickListener;
import me.core.app.im.ad.NewOfferManager;
import shared.app.core.im.tip.event.data.MissCreditDialogEvent;
import shared.app.core.im.adapter.OfferListAdapter;
import apptype.UrlConstants;
import shared.app.core.im.credits.check.MissingCreditsChecker;
import me.core.app.im.superofferwall.SuperOfferwallMgr;
import me.core.app.im.superofferwall.OfferTipManager;
import me.elrania.app.im.core.R;

import me.core.app.im.ad.AdManager;
import me.core.app.im.adinterface.FlurryNativeAdFetchEvent;
import me.core.app.im.adinterface.NativeAd;
import me.core.app.im.event.GenerateSuperOfferwallEvent;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.mvp.modules.ad.superofferwall.promoteselfapp.data.PromoteInfo;
import me.core.app.im.secretary.OfferData;
import me.core.app.im.secretary.UtilSecretary;
import me.core.app.im.superofferwall.DTSuperOfferWallObject;
import me.core.app.im.util.VPNChecker;
import me.core.app.im.util.DtUtil;
import me.syvovik.app.im.datatype.DTCouponType;
import me.syvovik.app.im.datatype.OfferTip;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.DTTimer;

import app.analytics.core.base.tracker.EventTracker;
import me.syvovik.app.im.util.Preconditions;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the click listener for the back and help buttons. It receives tip callbacks from
 * OfferTipManager and item clicks from QuitReasonDialog. The helper objects built with this
 * (receiver, handler, listeners, tasks) get the whole activity, so the public fields below are
 * state shared with them.
 */
public class SuperofferwallActivity extends DTActivity implements View.OnClickListener, OfferTipManager.SuperOfferWallTipListener, QuitReasonDialog.Listener {

    /**
     * Set to this in onCreate and passed to OfferLauncher.launchPendingOffer from onCreate,
     * onActivityResult and onRequestPermissionsResult.
     */
    public Activity hostActivity;
    private static final String LogTag = "SuperofferwallActivity";
    /**
     * onRequestPermissionsResult matches these two names against the result arrays and only acts
     * when both arrays have exactly this length.
     */
    public static final String[] locationPermissions = new String[]{
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION"
    };
    public ListView offerListView;
    public LinearLayout backButton;
    public LinearLayout helpButton;
    public OfferListAdapter offerAdapter;

    public ProgressBar progressBar;
    public LinearLayout noDataLayout;
    public RelativeLayout specialLayout;
    public TextView specialText;
    public RelativeLayout titleBar;
    public LinearLayout firstTimeTipsLayout;
    public Resources res;
    public DTSuperOfferWallObject lastOffer;
    /**
     * onStart and onRestart set 0, onPause sets 2 and onDestroy sets 1. showMyBalanceDialog and
     * showSuperOfferWallTipAfter only act while it is 0.
     */
    public int activityStatus = 0; // START = 0; DESTROYED = 1; PAUSED = 2;

    /**
     * onRestart compares the size of the manager's clicked-offer list with this count and only
     * checks the balance when the list is larger.
     */
    public int clickOfferCount;
    /**
     * Updated from MissCreditDialogEvent. While true, showMyBalanceDialog does not open the
     * completed-offer dialog.
     */
    public boolean hasShownMissCreditDialog;
    /**
     * exitOfferWall asks for a missing-credits check only when more than this many milliseconds
     * (30 s) have passed since createTime.
     */
    public long missCreditsDelayMillis = 30000;
    /**
     * Created as a repeating timer in startRefreshTimer, then stopped and set to null in
     * onDestroy.
     */
    public DTTimer refreshTimer;

    /**
     * Makes sure that only the first FlurryNativeAdFetchEvent rebuilds the list.
     */
    public boolean nativeAdAdded = false;
    /**
     * Holds the stored enter count read before this visit's increment, so it is 0 only on the
     * first visit. Several first-visit checks depend on that 0.
     */
    public int sessionCount;
    public OfferHelper offerHelper;

    public int offerLoadCount = 0;
    /**
     * Five slots. DATA_LENGTH_OF_ARRAY is a compile-time constant, so it can be used here even
     * though it is declared on the next line.
     */
    public long[] clickTimestamps = new long[DATA_LENGTH_OF_ARRAY];
    private static final int DATA_LENGTH_OF_ARRAY = 5;
    public Handler mainHandler = new Handler();
    /**
     * Creation time in milliseconds, the start point for the 30 s rule in exitOfferWall.
     */
    public long createTime;
    public boolean isDialogShowing = false;
    /**
     * True between onResume and onPause. showRecommendOffer also clears it after showing its
     * dialog, which keeps the quit-reason dialog away until the next onResume.
     */
    public boolean isResumed = false;
    /**
     * checkFirstTimeDialogConditions sets this to true and never sets it back to false. It is one
     * of the conditions in checkShowQuitReasonDialog.
     */
    public boolean hasEasyValueOffers = false;
    /**
     * Set to true when at least five type-1 offers are listed on the first visit. It is required
     * by checkShowQuitReasonDialog.
     */
    public boolean hasEnoughDownloadable = false;
    public int pendingOfferIndex = -1;
    /**
     * Recorded by onQuitReasonDialogItemClick. This class does not act on it further.
     */
    public boolean isQuitReasonStorage = false;
    public boolean isQuitReasonNotEasy = false;
    /**
     * Holds the latest result of showInHouseOffer in onCreate and of showOfferTipByType in
     * showOfferList. While true, showRecommendOffer does not open its dialog.
     */
    public boolean otherRecommendDialogShown = false;
    /**
     * Compared with newMyBalance in checkMyBalanceChanged. Both hold values formatted by
     * readMyBalance.
     */
    public float oldMyBalance;
    public float newMyBalance;
    public final int maxDisplayCount = 5;
    public Handler delayHandler = new DelayHandler(this);
    /**
     * Shared by both promote dialogs, so only one of them can open within any 1000 ms window.
     */
    public long lastDialogTime = 0;
    public OfferTipDialog tipDialog = null;


    /**
     * Registered for four actions in onCreate. onDestroy unregisters it once and sets it to null,
     * which removes all four registrations.
     */
    public BroadcastReceiver offerReceiver = new OfferBroadcastReceiver(this);

    /**
     * Rebuilds the list on the first native-ad fetch only. Later fetch events are ignored because
     * of nativeAdAdded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleFlurryNativeAdFetchEvent(FlurryNativeAdFetchEvent event) {

        TZLog.i(LogTag, "Native AD info is fetched mNativeAdIsAdded = " + nativeAdAdded);
        if (!nativeAdAdded) {
            TZLog.i(LogTag, "================ showOfferList:3");
            showOfferList();
            nativeAdAdded = true;
        }
    }

    /**
     * Creates the adapter if showOfferList has not done so yet. It then hands the list from
     * getShownOfferList straight to the adapter, whereas showOfferList hands over a copy.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleGenerateSuperOfferwallEvent(GenerateSuperOfferwallEvent event) {
        TZLog.i(LogTag, "================ setListData:3");
        if (offerAdapter == null) {
            offerAdapter = new OfferListAdapter(this, offerListView);
            offerListView.setAdapter(offerAdapter);
            offerListView.setOnItemClickListener(new OfferListItemClickListener(this));
            offerListView.setVisibility(View.VISIBLE);
        }
        offerAdapter.setListData(SuperOfferwallMgr.getInstance().getShownOfferList());
        boolean aarkiShouldShowProgressbar = AarkiOfferManager.getInstance().hasOffers();
        boolean sponsorPayShouldShowProgressbar = SponsorPayOfferManager.getInstance().hasOffers();

        // The progress bar is shown only when neither Aarki nor SponsorPay has offers. It stays
        // visible until handleNativeAd runs or showOfferList finds nothing to show.
        if (!aarkiShouldShowProgressbar && !sponsorPayShouldShowProgressbar) {
            progressBar.setVisibility(View.VISIBLE);
        }

        noDataLayout.setVisibility(View.GONE);
    }

    /**
     * A refreshed native ad ends the loading state: both the spinner and the empty-state view are
     * hidden.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleNativeAd(NativeAd ad) {
        TZLog.d(LogTag, "onEventMainThread refresh native ad");
        progressBar.setVisibility(View.GONE);
        noDataLayout.setVisibility(View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleNotiftyHasShowMissCreditDialogEventData(MissCreditDialogEvent event) {
        TZLog.d(LogTag, "notifty HasShow MissCredit Dialog");
        hasShownMissCreditDialog = event.hasShown();
    }

    /**
     * Reads the ad-bonus coupon as a fraction and shows it as a whole percentage. For example,
     * "0.25" gives 0.25 × 100 = 25 and the text "25%". An unparseable value leaves ratio at 0,
     * which shows "0%". When a coupon exists but parses to null, the layout's visibility is left
     * as it was.
     */
    public final void updateSpecialOfferText() {
        DTCouponType couponType = CouponManager.getInstance().getAdBonusCoupon();

        if (couponType != null) {
            String discount = (String) CouponManager.parseCouponBean(couponType);
            if (discount != null) {
                float ratio = 0;
                try {
                    ratio = Float.parseFloat(discount);
                } catch (NumberFormatException e) {
                    TZLog.e(LogTag, e.toString());
                }

                int percentage = (int) (ratio * 100);
                specialText.setText(getString(R.string.superofferwall_today_special, percentage
                        + "%"));
                specialLayout.setVisibility(View.VISIBLE);
            }
        } else {
            specialLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the quit-reason dialog only on the first visit, when no dialog is flagged as showing,
     * both offer-count flags are set, the screen is resumed and the persisted flag says it was
     * never shown. It then sets that flag, so the dialog appears at most once across visits. A
     * true result tells the caller to stay open instead of exiting.
     */
    public final boolean checkShowQuitReasonDialog() {
        if (sessionCount == 0 && !isDialogShowing && hasEasyValueOffers && hasEnoughDownloadable
                && !AppSettings.hasShownQuitReasonDialog() && isResumed) {
            QuitReasonDialog quitReasonDialog = new QuitReasonDialog(this, R.style.mydialog);
            quitReasonDialog.show();
            EventTracker.getInstance().logEvent("super_offerwall", "quit_reason_dialog_shown", null, 0);
            TZLog.i(LogTag, "checkShowConfirmQuitSuperOfferWallDialog: quit reason dialog shown");
            AppSettings.setQuitReasonDialogShown();
            return true;
        }
        return false;
    }

    /**
     * On the first visit only, posts a RecommendCheckTask to run 8000 ms later on mainHandler.
     */
    public final void scheduleRecommendCheck() {
        if (sessionCount == 0) {
            mainHandler.postDelayed(new RecommendCheckTask(this), 8000);
        }
    }

    /**
     * Reads the launching intent, which onNewIntent replaces first. Up to three offers can be
     * opened in one pass: one from the web-message content, one by offer name, and one from the
     * serialized offer item. Any Throwable, including a ClassCastException on the offer_item
     * extra, is swallowed, so a bad intent never stops onCreate.
     */
    public final void handleIntent() {
        TZLog.d(LogTag, "handleIntent");

        Intent intent = getIntent();

        try {
            String content = intent.getStringExtra("offer_info");
            String offerName = intent.getStringExtra("offer_name");
            DTSuperOfferWallObject newOfferItem = (DTSuperOfferWallObject) intent
                    .getSerializableExtra("offer_item");
            String luanchFrom = intent.getStringExtra("launch_from");

            TZLog.d(LogTag, "handleIntent content:" + content);
            TZLog.d(LogTag, "handleIntent newOfferItem:" + newOfferItem);
            TZLog.d(LogTag, "handleIntent offerName:" + offerName);
            TZLog.d(LogTag, "handleIntent luanchFrom:" + luanchFrom);

            if (content != null) {
                TZLog.d(LogTag, "handleIntent content = " + content);

                // Turns the message text into an offer name and ad type, then looks the offer up
                // in the manager. Nothing opens when no listed offer matches.
                OfferData offerData = UtilSecretary.getNewOfferInfoByWebMessage(content);
                Preconditions.checkNotNull("offerData should not be null",offerData);
                if (offerData != null) {

                    TZLog.d(LogTag, " offerName = " + offerData.getOfferName() + " adType = " + offerData.getAdType());
                    DTSuperOfferWallObject offerItem = SuperOfferwallMgr.getInstance()
                            .getOfferItemByNameAndAdType(offerData.getOfferName(), offerData.getAdType());


                    if (offerItem != null) {
                        SuperOfferwallMgr.getInstance().handleUserClickedOffer(this, offerItem);
                    }
                }
            }


            // A push or float-window click passes only the offer name. The lookup uses ad type 0.
            if (offerName != null) {
            /*
             * Record the number of new offer bar (push &
             * floatwindow) clicked.
             */
                EventTracker.getInstance().trackEvent("super_offerwall", "new_offer_push_user_clicked",
                        offerName, 0);

                FloatWindowManager.getInstance().removeViewWithIdentifier("FloatWindowBigViewNewOffer");
                DTSuperOfferWallObject offerItem = SuperOfferwallMgr.getInstance().getOfferItemByNameAndAdType(offerName, 0);

                if (offerItem != null) {
                    SuperOfferwallMgr.getInstance().handleUserClickedOffer(this, offerItem);
                }
            }

            // Runs whether or not any extra was present, so each intent clears the new-offer float
            // window and the cached handling offer.
            FloatWindowManager.getInstance().removeViewWithIdentifier("FloatWindowBigViewNewOffer");
            NewOfferManager.getInstance().setCachedHandlingOffer(null);

            if (newOfferItem != null) {
                TZLog.d(LogTag, "handleIntent newOfferItem != null, offer name:"
                        + newOfferItem.getName());

                if ("launch_from_notification".equals(luanchFrom)) {
                    // This event is tagged with the offer_name extra, not with newOfferItem's
                    // name.
                    EventTracker.getInstance().trackEvent("new_offer_push", "new_offer_push_click_notification",
                            offerName, 0);
                }

                EventTracker.getInstance().trackEvent("new_offer_push", "new_offer_push_lunch_offer",
                        newOfferItem.getName(), 0);

                SuperOfferwallMgr.getInstance().handleUserClickedOffer(this, newOfferItem);
            } else if ("launch_from_secretary".equals(luanchFrom)
                    || ("launch_from_notification".equals(luanchFrom))) {
                DialogUtil.showDialog(this, res.getString(R.string.offer_unavailable_title), res
                        .getString(R.string.offer_unavailable_info), null, res.getString
                        (R.string.ok),
                        new OfferUnavailableOkListener(this));
            }
        } catch (Throwable e) {
            //Catch any NPEs on intent.
        }
    }

    /**
     * Must run before setupClickListeners, because showOfferList uses these views.
     */
    public void findViews() {

        offerListView = (ListView) findViewById(R.id.offer_wall_list);
        backButton = (LinearLayout) findViewById(R.id.offer_wall_back);
        helpButton = (LinearLayout) findViewById(R.id.offer_wall_help);
        progressBar = (ProgressBar) findViewById(R.id.offer_wall_progressBar);
        noDataLayout = (LinearLayout) findViewById(R.id.offer_wall_no_data);
        specialLayout = (RelativeLayout) findViewById(R.id.offer_wall_special_layout);
        specialText = (TextView) findViewById(R.id.offer_wall_special_text);
        titleBar = (RelativeLayout) findViewById(R.id.offerwall_title_bar);
        firstTimeTipsLayout = (LinearLayout) findViewById(R.id.ll_first_time_tips);
    }

    /**
     * Called from onRestart after more offers were clicked. When the formatted balance equals
     * oldMyBalance and an offer was clicked, it shows the completed-offer dialog and then clears
     * lastOffer, so the dialog appears once for each clicked offer.
     */
    public void checkMyBalanceChanged() {
        newMyBalance = readMyBalance();
        TZLog.d(LogTag, "isChangedMyBalance...newMyBalance=" + newMyBalance);
        TZLog.d(LogTag, "isChangedMyBalance...oldMyBalance=" + oldMyBalance);
        if (oldMyBalance == newMyBalance) {
            if (lastOffer != null) {
                showMyBalanceDialog();
                lastOffer = null;
            } else {
                TZLog.i(LogTag, "isChangedMyBalance...lastOfferObj == null");
            }
        } else {
            TZLog.i(LogTag, "isChangedMyBalance...oldMyBalance=" + oldMyBalance + "; " +
                    "newMyBalance=" + newMyBalance);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 999 is the one used in checkLocationPermission. When the location tips
        // screen returns cancelled, the pending offer is launched anyway.
        if (requestCode == 999 && resultCode == RESULT_CANCELED) {
            OfferLauncher.launchPendingOffer(hostActivity);
        }
    }

    @Override
    public void onClick(View view) {

        int viewId = view.getId();

        // The back button follows the same path as the back key: hide the first-time tips, then
        // either show the quit-reason dialog or exit.
        if (viewId == R.id.offer_wall_back) {

            if (firstTimeTipsLayout != null && firstTimeTipsLayout.getVisibility() == View.VISIBLE) {
                firstTimeTipsLayout.setVisibility(View.GONE);
            }

            if (!checkShowQuitReasonDialog()) {
                exitOfferWall();
            }
        } else if (viewId == R.id.offer_wall_help) {
            Intent helpIntent = new Intent(this, FeedbackMissingCreditsOfferListActivity.class);
            startActivity(helpIntent);
        }
    }


    /**
     * The setup order matters. sessionCount is read before findViews and setupClickListeners
     * because showOfferList checks it. The views exist before any list is shown. res is set before
     * handleIntent may need it for a dialog.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered first so that OfferTipManager callbacks during the rest of onCreate already
        // reach this activity. It is removed in onDestroy.
        OfferTipManager.getInstance().setSuperOfferWallTipListener(this);

        TZLog.i(LogTag, "SuperofferwallActivity onCreate");
        setContentView(R.layout.activity_superofferwall);
        EventTracker.getInstance().logScreen("SuperofferwallActivity");
        hostActivity = this;

        // When the location tips screen is not started, the pending offer launches right away.
        // Otherwise onActivityResult or onRequestPermissionsResult launches it later.
        if (!checkLocationPermission()) {
            OfferLauncher.launchPendingOffer(hostActivity);
        }

        res = getResources();

        sessionCount = AppSettings.getSuperOfferwallEnterCount();

        // The persisted count is incremented on every entry. sessionCount keeps the stored value,
        // so the first visit sees 0.
        AppSettings.setSuperOfferwallEnterCount(sessionCount + 1);

        findViews();

        setupClickListeners();

        createTime = System.currentTimeMillis();

        // One receiver is registered four times with different single-action filters. All four are
        // removed by one unregisterReceiver call in onDestroy.
        registerReceiver(offerReceiver, new IntentFilter(BroadcastActions.ACTION_OFFER_LIST_REFRESH));
        registerReceiver(offerReceiver, new IntentFilter(BroadcastActions.ACTION_OFFER_STATUS_CHANGED));
        registerReceiver(offerReceiver, new IntentFilter(BroadcastActions.ACTION_OFFER_COMPLETED));
        registerReceiver(offerReceiver, new IntentFilter("me.core.app.im.app_installed_refresh_superoffer_wall"));

        handleIntent();

        boolean aarkiShouldShowProgressbar = AarkiOfferManager.getInstance().hasOffers();
        boolean sponsorPayShouldShowProgressbar = SponsorPayOfferManager.getInstance().hasOffers();

        // The spinner shows only when the manager lists nothing and neither provider has offers.
        if (SuperOfferwallMgr.getInstance().getShownOfferList().size() == 0 && !aarkiShouldShowProgressbar && !sponsorPayShouldShowProgressbar) {
            progressBar.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
        }

        EventTracker.getInstance()
                .logEvent("super_offerwall", "enter_super_offerwall_view", null, 0);


        // When the refresh interval is short and no VPN interface is detected, the wall is
        // regenerated at once. In every other case the existing list is prepared.
        if (SuperOfferwallMgr.getInstance().isRefreshIntervalShort() && !DtUtil.checkVPNConnectionByNetworkInterface()) {
            TZLog.i(LogTag, "No aarki or no sponsorpay offer list refresh at once");
            SuperOfferwallMgr.getInstance().reGenerateAppWallAtOnce();
        } else {
            SuperOfferwallMgr.getInstance().prepareSuperofferwallList();
        }

        startRefreshTimer();

        OfferTipManager.getInstance().setOfferWallType(0);

        // When an in-house offer is available here, its result sets otherRecommendDialogShown,
        // which can stop showRecommendOffer further down.
        DTSuperOfferWallObject adModeSuperOfferWallObject = SuperOfferwallMgr.getInstance().getBannerOffer(3);
        if (adModeSuperOfferWallObject != null) {
            otherRecommendDialogShown = AdManager.getInstance().showInHouseOffer(SuperofferwallActivity.this,
                    adModeSuperOfferWallObject, 3);
            TZLog.i(LogTag, "SuperofferwallActivity show in house offer isOtherRecommendDialogShow=" + otherRecommendDialogShown);
        }

        offerLoadCount = 0;

        // Registered near the end, so EventBus events posted earlier in onCreate do not reach the
        // handlers above.
        EventBus.getDefault().register(this);

        TZLog.i("Performance", "Enter super offerwall UI");

        VPNChecker.getInsance().showOpenVPN(this, VPNChecker.VPNPosition.VPN_OFFERWALL);

        AdManager.getInstance().preLoadAdmob(this, 13);

        // Runs after showOfferList and showInHouseOffer have set otherRecommendDialogShown, which
        // it checks first.
        showRecommendOffer();

        scheduleRecommendCheck();

        // Listen for layout changes of the offer list view
        offerListView.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener(this));

        AppSettings.setSuperOfferwallEntered(true);
    }

    /**
     * Marks the activity destroyed and releases the receiver, the timer, the native-ad listener
     * and the EventBus registration. The null checks keep a second onDestroy from unregistering
     * twice.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        OfferTipManager.getInstance().removeSuperOfferWallTipListener(this);

        activityStatus = 1;

        if (offerReceiver != null) {
            unregisterReceiver(offerReceiver);
            offerReceiver = null;
        }

        if (refreshTimer != null) {
            refreshTimer.stop();
            refreshTimer = null;
        }


        // Open the exit target when no other activity is left
        if (DTActivity.getActivityAccount() == 0) {
            try {
                // Any failure to start the main activity is ignored, so destruction still
                // finishes.
                Intent intent = new Intent(this, UrlConstants.mainActivityClass);
                startActivity(intent);
            } catch (Exception e) {
            }
        }

        // Clears the fetch listener so the shared native ad no longer calls back into this
        // activity.
        if (AdManager.getInstance().getNativeAd() != null) {
            AdManager.getInstance().getNativeAd().setNativeAdFetchListener(null);
        }

        EventBus.getDefault().unregister(this);
    }

    /**
     * The back key hides the first-time tips and then either shows the quit-reason dialog or
     * exits. super.onKeyDown still runs in both cases. Other keys return false without reaching
     * super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (firstTimeTipsLayout != null && firstTimeTipsLayout.getVisibility() == View.VISIBLE) {
                firstTimeTipsLayout.setVisibility(View.GONE);
            }

            if (!checkShowQuitReasonDialog()) {
                exitOfferWall();
            }
            return super.onKeyDown(keyCode, event);
        } else {
            return false;
        }
    }

    /**
     * setIntent must come before handleIntent, because handleIntent reads getIntent().
     */
    @Override
    public void onNewIntent(Intent intent) {
        TZLog.i(LogTag, "SuperofferwallActivity onNewIntent");
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent();
    }

    /**
     * Marks the screen paused and not resumed. It also sets
     * GetCreditsActivity.isBackFromSuperOfferwall to true on every pause.
     */
    @Override
    public void onPause() {
        super.onPause();
        activityStatus = 2;
        isResumed = false;

        GetCreditsActivity.isBackFromSuperOfferwall = true;
    }

    /**
     * Matches by name, so the order of the arrays does not matter. For example, results [granted,
     * denied] return without action, while both granted launches the pending offer. Null arrays or
     * arrays not of length 2 do nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissions != null && permissions.length == locationPermissions.length && grantResults != null && grantResults.length == locationPermissions.length) {
            // return if any location permission was denied
            for (String permission : locationPermissions) {
                for (int i = 0; i < permissions.length; i++) {
                    if (permission.equals(permissions[(i)]) && grantResults[(i)] != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                }
            }
            OfferLauncher.launchPendingOffer(hostActivity);
        }
    }


    /**
     * Resets activityStatus to 0 and checks the balance only when new offer clicks were recorded.
     * It also flags the adapter as restarted.
     */
    @Override
    public void onRestart() {
        TZLog.i(LogTag, "SuperofferwallActivity onRestart");
        super.onRestart();
        activityStatus = 0;

        int size = SuperOfferwallMgr.getInstance().getClickedOfferList().size();
        TZLog.i(LogTag, "onRestart...size=" + size + "; clickOfferMapSize=" + clickOfferCount);

        if (size > clickOfferCount) {
            checkMyBalanceChanged();
        }

        if (offerAdapter != null) {
            offerAdapter.setRestarted(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
    }

    /**
     * Refreshes the coupon text each time the screen becomes visible. specialLayout is null only
     * if findViews did not find it.
     */
    @Override
    public void onStart() {
        super.onStart();
        TZLog.i(LogTag, "SuperofferwallActivity onStart");
        activityStatus = 0;

        if (specialLayout != null) {
            updateSpecialOfferText();
        }

        if (offerAdapter != null) {
            offerAdapter.setRestarted(false);
        }
    }

    /**
     * A missing-credits check starts only for a clicked offer when the wall has been open longer
     * than 30 s. For example, leaving 45 s after creation with a clicked time above 0 starts the
     * check, while leaving after 20 s does not. The leave event records the empty-state status and
     * row count, such as "gone|12".
     */
    public void exitOfferWall() {
        if (lastOffer != null) {
            boolean bTime = (System.currentTimeMillis() - createTime) > missCreditsDelayMillis;
            TZLog.d(LogTag, "isShowMissingCreditsDialog...bTime = " + bTime + "; " +
                    "clickedTime=" + lastOffer.getClickedTime());

            if (bTime && lastOffer.getClickedTime() > 0) {
                requestMissingCreditsCheck();
            }
        }

        String status = (noDataLayout == null) ? "null" : ((noDataLayout.getVisibility() == View
                .VISIBLE) ? "visible" : "gone");
        int count = (offerAdapter != null) ? offerAdapter.getCount() : 0;
        EventTracker.getInstance().logEvent("super_offerwall", "leave_super_offerwall_view", status + "|" + count, 0);
        finish();
    }

    /**
     * Throttled by lastDialogTime. For example, calls at 0 ms and 600 ms show one dialog, and a
     * call at 1200 ms shows another.
     */
    public final void showGodapDialog() {
        TZLog.d(LogTag, "openGodapDlg");
        long now = Calendar.getInstance().getTimeInMillis();

        if (now - lastDialogTime > 1000) {
            lastDialogTime = now;
            GodapPromoteDialog godapPromoteDialog = new GodapPromoteDialog(this, false, new PromoteInfo());
            godapPromoteDialog.setCanceledOnTouchOutside(false);
            godapPromoteDialog.show();
        }
    }

    public final void showSkyVpnDialog() {
        TZLog.d(LogTag, "openSkyVPNDlg");
        long now = Calendar.getInstance().getTimeInMillis();

        if (now - lastDialogTime > 1000) {
            lastDialogTime = now;
            SkyVpnPromoteDialog vpnPromoteDialog = new SkyVpnPromoteDialog(this, false, new PromoteInfo());
            vpnPromoteDialog.setCanceledOnTouchOutside(false);
            vpnPromoteDialog.show();
        }
    }

    /**
     * Saves the raw balance through BalanceUtil and returns the formatted value, so
     * checkMyBalanceChanged compares formatted numbers.
     */
    public float readMyBalance() {
        float myBalance = UserInfoManager.getInstance().getBalance();
        TZLog.d(LogTag, "setMyBalanceText...myBalance=" + myBalance);
        BalanceUtil.saveBalance(myBalance);

        return BalanceUtil.formatBalance(myBalance);
    }

    /**
     * Besides wiring the buttons and title bar, it resets the Flurry native ad and builds the
     * first list. That is why findViews must come first.
     */
    public void setupClickListeners() {
        backButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);
        AdManager.getInstance().resetFlurryNativeAD(this);
        TZLog.i(LogTag, "================ showOfferList:2");
        showOfferList();
        titleBar.setOnClickListener(new TitleBarClickListener(this));
    }

    /**
     * Returns true only when the location tips screen was started for result 999. When permissions
     * are denied but the tips were already shown, it reports "1" and returns false, so onCreate
     * launches the pending offer itself.
     */
    public final boolean checkLocationPermission() {
        boolean needCheck = isPermissionDanied(locationPermissions);

        if (needCheck) {
            if (AppSettings.hasShownLocationTips()) {
                EventTracker.getInstance().reportEvent("get_credits_enterlocation", "get_credits_to_location", "1", 0);
                return false;
            }

            Intent intent = new Intent(DTApplication.getInstance(), OfferLocationTipsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, 999);
            EventTracker.getInstance().reportEvent("get_credits_enterlocation", "get_credits_to_location", "0", 0);
            return true;
        }

        return false;
    }

    /**
     * Positions 0–3 never show the tip. For example, position 5 shows the dialog and returns true
     * the first time, then returns false once RecommendState records the tip as shown.
     */
    public boolean showEasiestOfferTip(int position) {
        boolean shown = RecommendState.isEasiestOfferTipShown();
        EventTracker.getInstance().logEvent("super_offerwall", "remind_click_first", shown + ":" + position, 0);
        if (position >= 4 && !shown) {
            DialogUtil.showDialog(this, res.getString(R.string.tips), res
                    .getString(R.string.easiest_offer_tips), null, res.getString(R.string.easiest_offer_go),
                    new EasiestOfferTipListener(this, position));
            return true;
        }

        return false;
    }

    /**
     * The callback receives this activity when MissingCreditsChecker finishes the check.
     */
    public void requestMissingCreditsCheck() {
        MissingCreditsCheckCallback missingCreditsCheckCallback = new MissingCreditsCheckCallback(this);
        MissingCreditsChecker.getInstance().check(missingCreditsCheckCallback);
    }

    /**
     * Opens the completed-offer dialog for lastOffer only while started and only if no
     * missing-credit dialog has been reported. In both other cases it only logs.
     */
    public void showMyBalanceDialog() {
        if (activityStatus == 0) {
            if (!hasShownMissCreditDialog) {
                new OfferCompletedDialog(this, lastOffer).show();
            } else {
                TZLog.i(LogTag, "notifty HasShow MissCredit Dialog");
            }
        } else {
            TZLog.i(LogTag, "showMyBalanceNoChangedDialog...activityStatus != START");
        }
    }

    /**
     * The gates run in order: no other recommend dialog, the config switch equal to 1, not already
     * recommended today, a non-empty shown list, and at least one recommendable offer. Each
     * failure logs its own event and returns.
     */
    public final void showRecommendOffer() {
        //Do not show recommend offer dialog if any old or new recommend offer dialog is showing.
        TZLog.i(LogTag, "new recommend offer isOtherRecommendDialogShow="
                + otherRecommendDialogShown);
        EventTracker.getInstance().logEvent("super_offerwall", "recommend_offer_pre_show", null, 0);
        if (!otherRecommendDialogShown
                && AppConfig.getInstance().getAppCommonConfig().SOWEnableRecommend == 1) {

            boolean sameDay = TimeUtil.isToday(RecommendState.getLastRecommendTime());
            if (sameDay) {
                EventTracker.getInstance().logEvent("super_offerwall", "recommend_offer_failed_today_is_show_or_date_wrong", null, 0);
                return;
            }

            List<DTSuperOfferWallObject> offerList = (SuperOfferwallMgr.getInstance()
                    .getShownOfferList());
            if (offerList == null || offerList.size() == 0) {
                EventTracker.getInstance().logEvent("super_offerwall", "recommend_offer_failed_have_no_offer", null, 0);
                return;
            }

            List<DTSuperOfferWallObject> availableOffers = filterRecommendableOffers(offerList);
            if (availableOffers == null || availableOffers.size() == 0) {
                EventTracker.getInstance().logEvent("super_offerwall", "recommend_offer_failed_have_no_value_offer", null, 0);
                return;
            }

            // The first qualifying offer in list order is the one recommended.
            DTSuperOfferWallObject offerObj = availableOffers.get(0);
            if (offerObj == null) {
                EventTracker.getInstance().logEvent("super_offerwall", "recommend_offer_show_dialog_context_or_data_is_null", null, 0);
                return;
            }

            RecommendOfferDialog recommendOfferDialog = new RecommendOfferDialog(this, R.style.dialog,
                    offerObj);
            recommendOfferDialog.show();
            // Clears isResumed, which keeps checkShowQuitReasonDialog from firing while this
            // dialog is up. Saving the time limits the recommendation to once per day.
            isResumed = false;
            RecommendState.saveRecommendTime();
        } else {
            EventTracker.getInstance().logEvent("super_offerwall", "recommend_offer_other_failed_dialog_showing", otherRecommendDialogShown + "|" + AppConfig.getInstance().getAppCommonConfig
                    ().SOWEnableRecommend, 0);
        }
    }

    /**
     * Keeps non-null offers of type 1 that were never clicked (clicked time ≤ 0) and whose
     * isCanShowOffertype is not -1. List order is kept, and an empty input gives an empty list.
     */
    public final List<DTSuperOfferWallObject> filterRecommendableOffers(
            List<DTSuperOfferWallObject> offerList) {
        List<DTSuperOfferWallObject> result = new ArrayList<DTSuperOfferWallObject>();
        for (DTSuperOfferWallObject offer : offerList) {
            if (offer != null && offer.getOffertype() == 1
                    && offer.getClickedTime() <= 0 && offer.isCanShowOffertype() != -1) {
                result.add(offer);
            }
        }
        return result;
    }

    public void showOfferList() {

        // A copy is given to the adapter, so later changes inside SuperOfferwallMgr do not alter the
        // shown rows until the next call.
        ArrayList<DTSuperOfferWallObject> offerList = (SuperOfferwallMgr.getInstance().getShownOfferList());
        if (offerList != null) {
            offerList = new ArrayList<DTSuperOfferWallObject>(offerList);
        }

        // On the first visit, the quit-reason flags are computed from the same copy that is shown.
        if (sessionCount == 0) {
            checkFirstTimeDialogConditions(offerList);
        }

        boolean aarkiShouldShowProgressbar = AarkiOfferManager.getInstance().hasOffers();
        boolean sponsorPayShouldShowProgressbar = SponsorPayOfferManager.getInstance().hasOffers();

        // The list is shown when it has rows or either provider has offers. Otherwise the
        // empty-state view replaces it and the spinner is hidden.
        if ((offerList != null && offerList.size() > 0) || aarkiShouldShowProgressbar || sponsorPayShouldShowProgressbar) {

            TZLog.i(LogTag, "showOfferList size = " + offerList.size());
            noDataLayout.setVisibility(View.GONE);
            offerListView.setVisibility(View.VISIBLE);

            // Both providers are told that the list was shown before the adapter gets its data.
            SponsorPayOfferManager.getInstance().onOfferListShown();
            AarkiOfferManager.getInstance().onOfferListShown();
            if (offerAdapter == null) {
                TZLog.d(LogTag, "showOfferList...adapter == null");
                offerAdapter = new OfferListAdapter(this, offerListView);
                offerListView.setAdapter(offerAdapter);
            }
            TZLog.d(LogTag, "================ setListData:2");
            offerAdapter.setListData(offerList);
            // The item listener is attached again on each call, replacing the previous one.
            offerListView.setOnItemClickListener(new OfferListItemClickListener(this));

            // The old tip is requested only while the wall type is 0. showSuperOfferWallTipAfter
            // sets the type to 1, which stops later calls from requesting it again.
            if(OfferTipManager.getInstance().getOfferWallType() == 0) {
                otherRecommendDialogShown = OfferTipManager.getInstance().showOfferTipByType(this
                        , 1 , null);

                TZLog.i(LogTag, "old recommend offer isOtherRecommendDialogShow=" + otherRecommendDialogShown);
            }

        } else {
            TZLog.d(LogTag, "offerList == null || offerList.size() == 0...");
            noDataLayout.setVisibility(View.VISIBLE);
            offerListView.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Converts the manager's interval from seconds to milliseconds. For example, 300 becomes
     * 300000 ms, firing repeatedly until onDestroy stops it.
     */
    public final void startRefreshTimer() {
        int millis = SuperOfferwallMgr.getInstance()
                .getRefreshIntervalSeconds() * 1000;
        refreshTimer = new DTTimer(millis, true, new RefreshTimerCallback(this));
        refreshTimer.start();
    }

    /**
     * The storage and not-easy choices only set flags, and the activity stays open. The two other
     * choices call finish directly, without exitOfferWall's check or leave event.
     */
    @Override
    public void onQuitReasonDialogItemClick(int flag) {
        if (flag == R.id.ll_reason_storage) {
            TZLog.d(LogTag, "onQuitReasonDialogItemClick: reason storage");
            isQuitReasonStorage = true;
        } else if (flag == R.id.ll_reason_not_easy) {
            TZLog.d(LogTag, "onQuitReasonDialogItemClick: reason not easy");
            isQuitReasonNotEasy = true;
        } else if (flag == R.id.ll_reason_not_like ||
                flag == R.id.ll_reason_no_reason) {
            finish();
        }
    }

    /**
     * Counts type-1 offers, and among them those whose isCanShowOffertype is not -1. For example,
     * six type-1 offers of which two qualify set both flags, while four type-1 offers set neither.
     * The flags are only ever set to true.
     */
    public final void checkFirstTimeDialogConditions(List<DTSuperOfferWallObject> offers) {
        if (offers != null && offers.size() > 0) {
            int downloadableCount = 0;
            int easyAndValueCount = 0;
            for (DTSuperOfferWallObject item : offers) {
                if (item != null && item.getOffertype() == 1) {
                    downloadableCount++;

                    if (item.isCanShowOffertype() != -1) {
                        easyAndValueCount++;
                    }
                }
            }

            if (downloadableCount >= 5) {
                hasEnoughDownloadable = true;
            }

            if (easyAndValueCount >= 2) {
                hasEasyValueOffers = true;
            }

            TZLog.i(LogTag, "checkCanShowFirstTimeSuperOfferWallDialog: downloadable count"
                    + downloadableCount);
            TZLog.i(LogTag, "checkCanShowFirstTimeSuperOfferWallDialog: easyAndValue count"
                    + easyAndValueCount);
        }
    }

    @Override
    public void showSuperOfferWallTipAfter(OfferTip offerTip, DTSuperOfferWallObject obj) {
        TZLog.d(LogTag, "showSuperOfferWallTipAfter");

        // The tip is shown only while the activity is started and the tip allows the offer wall.
        // Setting the type to 1 afterwards affects the check in showOfferList.
        if (activityStatus == 0) {

            if (offerTip.isShowInSuperOfferwall) {
                tipDialog = new OfferTipDialog(this, R.style.dialog, offerTip, obj);
                tipDialog.showOfferTip();
                OfferTipManager.getInstance().setOfferWallType(1);
            } else {
                TZLog.i(LogTag, "not show in super offer wall");
            }
        }
    }


    /**
     * A null caller is logged and ignored. Otherwise the wall starts from the given activity with
     * a plain intent that carries no extras.
     */
    public static void startSuperOfferwall(Activity activity) {
        if (activity == null) {
            TZLog.e(LogTag, "start superOfferWallActivity parent activity is null");
            return;
        }

        TZLog.i(LogTag, "start super offerwall activity parrent activity name = "
                + activity.getClass().getSimpleName());
        Intent intent = new Intent(activity, SuperofferwallActivity.class);
        activity.startActivity(intent);
    }
}
