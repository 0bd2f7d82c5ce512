/*
 * Runs the lottery flow as one screen whose content area switches between state-specific
 * fragments, driven by a presenter that holds the lottery data. onCreate builds a
 * LotteryActivityPresenter, binds this activity as its view, feeds it the intent and saved state
 * and then asks it to act; routeToAccuratePage, part of the LotteryView contract, picks a fragment
 * from the latest lottery's run status, expiry, check and prize flags plus the last-shown result
 * id kept in LotteryConfig2. Each switch goes through commitFragment or commitBackFragment, which
 * record the current and previous fragment and set the title, and backAction reads those records
 * to pop, reroute or finish. Ad loading dialogs, video and interstitial prize claims and an
 * EventBus subscriber for finished offers hang off the claim flow, while the static start methods
 * fetch the lottery list before launching.
 */
package me.core.app.im.lottery.views.activitys;

import app.dialog.CustomDialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.core.adlibrary.ad.scheme.watchvideo.InterstitialStrategyManager;
import com.core.adlibrary.ad.scheme.watchvideo.LotteryVideoStrategyManager;
import com.core.adlibrary.ad.scheme.watchvideo.VideoInterstitialStategyListenerAdapter;
import com.core.adlibrary.ad.scheme.watchvideo.WatchVideoStrategy;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import me.core.app.im.activity.DTActivity;
import me.core.app.im.activity.GetCreditsActivity;
import me.core.app.im.activity.MainElrania;
import me.core.app.im.ad.AdConfig;
import me.core.app.im.ad.AdListManager;
import me.core.app.im.ad.NonIncentiveAdListManager;
import me.core.app.im.appwall.AppWall;
import me.core.app.im.appwall.AppWallActivity;
import me.core.app.im.datatype.DTLotteryGetLotteryListResponse;
import me.core.app.im.lottery.models.Lottery;
import me.core.app.im.lottery.views.dialog.LotteryLoadingDialog;
import me.core.app.im.lottery.views.fragments.LotteryExpiredFragment;
import me.core.app.im.lottery.views.fragments.LotteryFragment;
import me.core.app.im.lottery.views.fragments.LotteryGuideFragment;
import me.core.app.im.lottery.views.fragments.LotteryNewGuideFragment;
import me.core.app.im.lottery.views.fragments.LotteryNotCheckFragment;
import me.core.app.im.lottery.views.fragments.LotteryNotWinFragment;
import me.core.app.im.lottery.views.fragments.LotteryPrizeClaimedFragment;
import me.core.app.im.lottery.views.fragments.LotteryPurchaseFragment;
import me.core.app.im.lottery.views.fragments.LotteryPurchaseResultFragment;
import me.core.app.im.lottery.views.fragments.LotteryRulesFragment;
import me.core.app.im.lottery.views.fragments.LotteryShareFragment;
import me.core.app.im.lottery.views.fragments.LotteryTaskFragment;
import me.core.app.im.lottery.views.fragments.LotteryWaitFragment;
import me.core.app.im.lottery.views.fragments.LotteryWinFragment;
import me.core.app.im.manager.AppConfig;
import me.core.app.im.manager.AppConnectionManager;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.LotteryManager;
import me.core.app.im.mvp.test.TestAdFlags;
import me.core.app.im.support.LotterySupport;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.AppSeeUtil;
import me.core.app.im.util.CreditUtil;
import me.core.app.im.util.DTSystemContext;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.SharedPreferencesUtilForInvite;
import me.core.app.im.util.StrUtils;
import me.core.app.im.util.ToolsForConnect;
import me.elrania.app.im.core.R;
import me.elrania.baseadlibrary.config.data.AdInstanceConfiguration;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.ThreadMode;

import app.ad.download.FacebookNativeDownloadAdLoader;
import app.ad.util.AdUtils;
import app.ads.admob.AdmobNativeDownloadAdLoader;
import app.callback3.ConnectionCallback;
import app.lottery.LotteryEvent;
import event.LotteryOfferFinishEvent;
import app.lottery.ad.LotteryAdStrategyManager;
import app.lottery.ad.WatchVideoManager;
import app.lottery.dialog.LotteryDialogView;
import app.lottery2.LotteryConfig2;
import app.lottery2.LotterySetting;
import app.lottery3.LotteryActivityPresenter;
import app.lottery3.LotteryPresenter;
import app.stats.GaTracker;
import app.stats.TrackingEvents;
import app.tracking.AdPositionFormatter;
import lottery.ui.LotteryView;

/**
 * Implements LotteryView so the presenter can drive navigation, toasts and ad dialogs here, and
 * View.OnClickListener for the back button, the rules entry and the retry overlay wired in
 * initViews.
 */
public class LotteryActivity extends DTActivity implements LotteryView, View.OnClickListener {
    /**
     * Request code passed to startActivityForResult by the static start methods; finishActivity
     * replies with LOTTERY_RESULT_OK_CODE.
     */
    public static final int LOTTERY_REQUEST_CODE = 0x1001;
    public static final int LOTTERY_RESULT_OK_CODE = 0x1002;
    private static final String TAG = "LotteryActivity";
    /**
     * Same key as the literal "data" under which the static start methods nest their extras bundle
     * in the intent.
     */
    private static final String DATA = "data";
    /**
     * Fragment manager tags: most goto and returnTo methods look a fragment up by its tag before
     * creating one, so an instance the manager already holds, such as one restored after
     * recreation, is reused.
     */
    private static final String GUIDE_TAG = "guide_tag";
    private static final String PURCHASE_TAG = "purchase_tag";
    private static final String CHECK_TAG = "check_tag";
    private static final String WIN_TAG = "win_tag";
    private static final String WAIT_TAG = "wait_tag";
    private static final String NOT_WIN_TAG = "not_win_tag";
    private static final String PRIZE_CLAIMED_TAG = "prize_claimed_tag";
    private static final String EXPIRED_TAG = "expired_tag";
    private static final String RULES_TAG = "rules_tag";
    private static final String PURCHASE_RESULT_TAG = "purchase_result_tag";
    private static final String SHARE_TAG = "share_tag";
    private static final String TASK_TAG = "task_tag";
    private static final String NEW_GUIDE_TAG = "new_guide_tag";
    /**
     * Identity of the fragment last committed or resumed; backAction compares it by reference
     * against the fragment fields below to decide what Back does.
     */
    private LotteryFragment mCurrentLotteryFragment = null;
    /**
     * Fragment that was current before the latest commit; only backAction reads it, in the
     * purchase-page branch.
     */
    private LotteryFragment mLastLotteryFragment = null;
    private TextView tvLotteryTitle;
    private RelativeLayout rlLotteryRules;
    /**
     * Fragment fields start null and are filled on first visit. Because backAction compares with
     * ==, a Back press before any fragment is committed finds a null current fragment equal to the
     * still-null guide field and finishes the activity.
     */
    private LotteryGuideFragment mLotteryGuideFragment;
    private LotteryNewGuideFragment mLotteryNewGuideFragment;
    private LotteryPurchaseFragment mLotteryPurchaseFragment;
    private LotteryNotCheckFragment mCheckResultFragment;
    private LotteryWinFragment mLotteryWinFragment;
    private LotteryWaitFragment mWaitFragment;
    private LotteryNotWinFragment mLotteryNotWinFragment;
    private LotteryPrizeClaimedFragment mLotteryPrizeClaimedFragment;
    private LotteryExpiredFragment mLotteryExpiredFragment;
    private LotteryRulesFragment mLotteryRulesFragment;
    private LotteryPurchaseResultFragment mLotteryPurchaseResultFragment;
    private LotteryReWardAndShareFragment mLotteryReWardAndShareFragment;
    private LotteryTaskFragment mLotteryTaskFragment;
    /**
     * Cached from getSupportFragmentManager in onCreate; commits and back-stack checks use it,
     * while lookups by tag call getSupportFragmentManager directly.
     */
    private FragmentManager mFragmentManager;
    private TextView mTvLotteryRules;
    /**
     * At most one loading dialog is tracked: showLoadingAdDialog dismisses the previous one before
     * creating a new one, and dismissLoadingAdDialog sets the field back to null.
     */
    private LotteryLoadingDialog mLotteryLoadingDialog;
    private ProgressBar mPbLotteryLoading;
    private TextView mTvLotteryLoginErrorWord;
    /**
     * Full-screen loading overlay; it is clickable so onClick can retry after a failure, and
     * routeToAccuratePage hides it once data is routed.
     */
    private RelativeLayout mRlLotteryLoading;
    /**
     * Created in onCreate and never replaced; some methods null-check it while getLatestLottery,
     * doPurchase and the event handler use it directly, which holds because they run after
     * onCreate.
     */
    private LotteryPresenter presenterListener;

    /**
     * Only one toast is kept, so each new toast and each fragment commit first cancels the
     * previous one through hideToast.
     */
    private Toast mToast;

    /**
     * Recomputed by checkUserBuyLottery right before each guide choice, so its stale value from an
     * earlier choice is never used.
     */
    private boolean isUseNewGuideForHaveBuyLottery = false;
    /**
     * Starts true and is cleared the first time backAction offers a group invite, so the invite is
     * offered at most once per activity instance; the second backAction call that groupInvite
     * makes then takes the normal path.
     */
    private boolean isCurrentGroupInvite = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initViews looks up its views further down.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lottery);
        GaTracker.getInstance().onScreenName("LotteryActivity");
        mFragmentManager = getSupportFragmentManager();

        // The view and the alive flag are set before anything else, because commitFragment
        // silently drops every transaction while the presenter is missing or not alive.
        presenterListener = new LotteryActivityPresenter();

        presenterListener.setView(this);

        presenterListener.setAlive(true);

        // Reads the "data" bundle from the intent, or the state the presenter itself wrote in
        // onSaveInstanceState when the activity is recreated.
        presenterListener.initDataFromIntentAndBundle(getIntent(), savedInstanceState);

        presenterListener.preloadAds();

        // initViews runs before doAction because the routing methods write to tvLotteryTitle and
        // mTvLotteryRules, which would still be null if the presenter routed synchronously.
        initViews();
        presenterListener.doAction();
        // Registered after the first routing; registerEventBus checks isRegistered first because
        // EventBus rejects a second registration of the same subscriber.
        registerEventBus();

        if (AppSeeUtil.isAppseeStarted()) {
            AppSeeUtil.addEnterLottery();
        }

        // The placement 26 interstitial is preloaded only when the app wall holds at least four
        // super offers and ad config is enabled; with three offers nothing is preloaded.
        if (AppWall.getInstance().getSuperOffers().size() >= 4 && AdConfig.getInstance().isAdConfigEnabled()) {
            LotteryAdStrategyManager.getInstance().preloadInterstitial(getActivity(), 26);
        }

        // System back presses take the same backAction path as the on-screen back button.
        registerBackPressedCallback(true, () -> {
            backAction();
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        TZLog.i(TAG, "onResume");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the presenter store its data so initDataFromIntentAndBundle can restore it in the
        // next onCreate.
        presenterListener.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        TZLog.i(LotteryActivity.TAG, "onDestroy");
        // Unregistering first keeps handleLotteryOfferFinishEvent from using the presenter after
        // clearView detaches it; both dialogs are dismissed so no window outlives the activity.
        unRegisterEventBus();
        presenterListener.clearView();
        dismissLoadingAdDialog();
        dismissWaitingDialog();

        super.onDestroy();
        // Runs after super.onDestroy and requests the lottery list again with a null listener, so
        // its result is not delivered to this activity.
        LotteryManager.getInstance().getLotteryList2(null);
    }

    private void initViews() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        tvLotteryTitle = findViewById(R.id.tv_lottery_title);
        rlLotteryRules = findViewById(R.id.rl_lottery_rules);
        rlLotteryRules.setOnClickListener(this);
        mTvLotteryRules = findViewById(R.id.tv_lottery_rules);
        mRlLotteryLoading = findViewById(R.id.rl_lottery_loading);
        mRlLotteryLoading.setOnClickListener(this);
        // Debug builds only: tapping the title jumps straight to the guide, bypassing
        // routeToAccuratePage.
        if (TZLog.DBG) {
            tvLotteryTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoLotteryGuide();
                }
            });
        }

        mPbLotteryLoading = findViewById(R.id.pb_lottery_loading);
        mTvLotteryLoginErrorWord = findViewById(R.id.tv_lottery_login_error_word);
        // The error text stays hidden until showLotteryDataLoadFailed reveals it.
        mTvLotteryLoginErrorWord.setVisibility(View.GONE);
    }

    public void gotoLotteryGuide() {
        // With the lottery setting disabled the guide is not shown: the unfinished-lottery flag is
        // cleared and the activity ends through finish(), so finishActivity's result code and
        // LotteryEvent are not sent here.
        if (!AppConfig.getInstance().isLotterySettingEnabled()) {
            LotteryConfig2.getInstance().setNotFinishLottery(false);
            finish();
            return;
        }
        TZLog.i(TAG, "gotoLotteryGuide");
        // The new guide is used when LotteryConfig2 holds sync info and the old guide otherwise;
        // the flag is refreshed each time.
        checkUserBuyLottery();
        if (isUseNewGuideForHaveBuyLottery) {
            startNewGuide();
        } else {
            startGuide();
        }
    }

    private void checkUserBuyLottery() {
        // Only the presence of sync info matters; any non-null object selects the new guide.
        if (LotteryConfig2.getInstance().getLotterySyncInfo() != null) {
            isUseNewGuideForHaveBuyLottery = true;
        } else {
            isUseNewGuideForHaveBuyLottery = false;
        }
    }

    private void startNewGuide() {
        // Reuses the fragment held under NEW_GUIDE_TAG, else creates one; bind runs on every visit
        // so the fragment talks to this activity even after it was restored.
        mLotteryNewGuideFragment = (LotteryNewGuideFragment) getSupportFragmentManager().findFragmentByTag(NEW_GUIDE_TAG);
        if (mLotteryNewGuideFragment == null) {
            mLotteryNewGuideFragment = new LotteryNewGuideFragment();
        }
        mLotteryNewGuideFragment.bind(this);
        GaTracker.getInstance().sendRoutedEvent("lottery", "show_guide", "", 0);
        commitFragment(mLotteryNewGuideFragment, NEW_GUIDE_TAG);
    }

    private void startGuide() {
        mLotteryGuideFragment = (LotteryGuideFragment) getSupportFragmentManager().findFragmentByTag(GUIDE_TAG);
        if (mLotteryGuideFragment == null) {
            mLotteryGuideFragment = new LotteryGuideFragment();
        }
        // bind precedes commitFragment so the fragment has its host before the transaction
        // attaches it.
        mLotteryGuideFragment.bind(this);

        GaTracker.getInstance().sendRoutedEvent("lottery", "show_guide", "", 0);

        commitFragment(mLotteryGuideFragment, GUIDE_TAG);
    }

    public void gotoLotteryRules() {
        TZLog.i(TAG, "gotoLotteryRules");
        // Rules fragment is reused by tag; onFragmentResume hides the rules entry while this page
        // is showing.
        mLotteryRulesFragment = (LotteryRulesFragment) getSupportFragmentManager().findFragmentByTag(RULES_TAG);
        if (mLotteryRulesFragment == null) {
            mLotteryRulesFragment = new LotteryRulesFragment();
        }
        mLotteryRulesFragment.bind(this);
        GaTracker.getInstance().sendRoutedEvent("lottery", "show_rules", "", 0);
        commitFragment(mLotteryRulesFragment, RULES_TAG);
    }

    @Override
    public void gotoLotteryTask() {
        // Task page follows the same reuse-by-tag pattern but tracks a click action instead of a
        // routed event.
        mLotteryTaskFragment = (LotteryTaskFragment) getSupportFragmentManager().findFragmentByTag(TASK_TAG);
        if (mLotteryTaskFragment == null) {
            mLotteryTaskFragment = new LotteryTaskFragment();
        }
        mLotteryTaskFragment.bind(this);

        GaTracker.getInstance().trackClickAction("LotteryOpts", TrackingEvents.enterLotteryTaskPage);

        commitFragment(mLotteryTaskFragment, TASK_TAG);
    }

    @Override
    public void gotoLotteryPurchase() {
        TZLog.i(TAG, "gotoLotteryPurchase");
        // Unlike the other pages, the purchase fragment is not looked up by tag; the field
        // instance is reused and marked dataLoaded on every visit after the first.
        if (mLotteryPurchaseFragment == null) {
            mLotteryPurchaseFragment = new LotteryPurchaseFragment();
        } else {
            mLotteryPurchaseFragment.dataLoaded = true;
        }
        mLotteryPurchaseFragment.bind(this);
        commitFragment(mLotteryPurchaseFragment, PURCHASE_TAG);
        GaTracker.getInstance().sendRoutedEvent("lottery", "show_purchase", "", 0);
        // The low-credit dialog appears only when credit is below 3 and no free lottery id is set;
        // for example a credit of 2 with free id 0 shows it, and a credit of 2 with a free id of 5
        // does not.
        if (CreditUtil.getElraniaCredit() < 3) {
            if (presenterListener != null && presenterListener.getFreeLotteryId() == 0) {
                showCreditsNotEnoughDialog();
            }
        }
    }

    public void showCreditsNotEnoughDialog() {
        String creditString = getString(R.string.credit);
        // Plural wording is picked for credit above 1: a credit of 1 uses R.string.credit and 2
        // uses R.string.credits; the count shown is the credit cast to int.
        if (CreditUtil.getElraniaCredit() > 1) {
            creditString = getString(R.string.credits);
        }

        // The negative button only dismisses; the positive button opens GetCreditsActivity and
        // ends this activity with plain finish(), skipping finishActivity.
        CustomDialog.createTwoButtonDialog(this, getString(R.string.private_phone_buy_low_balance), getString(R.string.lottery_credits_not_enough, "" + (int) CreditUtil.getElraniaCredit(), creditString), "", getString(R.string.cancel),
                (dialog, which) -> dialog.dismiss(),
                getString(R.string.get_credits), (dialog, which) -> {
                    dialog.dismiss();
                    Intent intent = new Intent(LotteryActivity.this, GetCreditsActivity.class);
                    startActivity(intent);
                    LotteryActivity.this.finish();
                });
    }

    @Override
    public void gotoLotteryNotCheck() {
        TZLog.i(TAG, "gotoLotteryNotCheck");
        mCheckResultFragment = (LotteryNotCheckFragment) getSupportFragmentManager().findFragmentByTag(CHECK_TAG);
        if (mCheckResultFragment == null) {
            mCheckResultFragment = new LotteryNotCheckFragment();
        }
        mCheckResultFragment.bind(this);
        // commitFragment sets the title to lottery_check_lottery_result through
        // setPageNameWithFragment, and the next lines replace it with lottery_guide_tickets.
        commitFragment(mCheckResultFragment, CHECK_TAG);
        GaTracker.getInstance().sendRoutedEvent("lottery", "show_not_check", "", 0);
        tvLotteryTitle.setText(R.string.lottery_guide_tickets);

        // Records state 4 for the latest lottery through LotterySupport after the page is
        // committed; the same pattern uses 3 for the wait page.
        LotterySupport.setLotteryState(getLatestLottery(), 4);
    }

    @Override
    public void gotoLotteryWait() {
        TZLog.i(TAG, "gotoLotteryWait");
        mWaitFragment = (LotteryWaitFragment) getSupportFragmentManager().findFragmentByTag(WAIT_TAG);
        if (mWaitFragment == null) {
            mWaitFragment = new LotteryWaitFragment();
        }
        mWaitFragment.bind(this);

        // Title rewrite below gives the same string setPageNameWithFragment already chose for the
        // wait page.
        commitFragment(mWaitFragment, WAIT_TAG);
        GaTracker.getInstance().sendRoutedEvent("lottery", "show_wait", "", 0);
        tvLotteryTitle.setText(R.string.lottery_guide_tickets);

        LotterySupport.setLotteryState(getLatestLottery(), 3);
    }

    @Override
    public void gotoLotteryWin(Lottery lotteryInfo) {
        TZLog.i(TAG, "gotoLotteryWin");
        // Reuses the win fragment under WIN_TAG or creates one without a lottery id; the
        // lotteryInfo argument is not passed on.
        mLotteryWinFragment = (LotteryWinFragment) getSupportFragmentManager().findFragmentByTag(WIN_TAG);
        if (mLotteryWinFragment == null) {
            TZLog.i(TAG, "create new LotteryWinFragment");
            mLotteryWinFragment = new LotteryWinFragment();
        }
        mLotteryWinFragment.bind(this);

        GaTracker.getInstance().sendRoutedEvent("lottery", "show_win", "", 0);
        commitFragment(mLotteryWinFragment, WIN_TAG);

    }

    /**
     * 这部分展示主秘书赠送的实体奖品自动开奖的弹窗，普通开奖走的还是原先的逻辑
     * @param secretaryWinLotteryId
     */
    public void gotoLotteryWinFromWinPhysical(long secretaryWinLotteryId) {
        TZLog.i(TAG, "LotteryOpt, gotoLotteryWin winPhysicalLotteryId: " + secretaryWinLotteryId);
        // newInstance with the id runs only when no fragment is held under WIN_TAG; an existing
        // win fragment is reused as it was created.
        mLotteryWinFragment = (LotteryWinFragment) getSupportFragmentManager().findFragmentByTag(WIN_TAG);
        if (mLotteryWinFragment == null) {
            mLotteryWinFragment = LotteryWinFragment.newInstance(secretaryWinLotteryId);;
        }
        mLotteryWinFragment.bind(this);
        commitFragment(mLotteryWinFragment, WIN_TAG);
    }

    @Override
    public void gotoLotteryNotWin() {
        TZLog.i(TAG, "gotoLotteryNotWin");
        // Not-win page; onFragmentResume hides the rules entry while it shows, and backAction
        // records state 10 when leaving it.
        mLotteryNotWinFragment = (LotteryNotWinFragment) getSupportFragmentManager().findFragmentByTag(NOT_WIN_TAG);
        if (mLotteryNotWinFragment == null) {
            mLotteryNotWinFragment = new LotteryNotWinFragment();
        }
        mLotteryNotWinFragment.bind(this);
        GaTracker.getInstance().sendRoutedEvent("lottery", "show_not_win", "", 0);
        commitFragment(mLotteryNotWinFragment, NOT_WIN_TAG);
    }

    public void gotoLotteryPrizeClaimed() {
        TZLog.i(TAG, "gotoLotteryPrizeClaimed");
        // Prize-claimed page; setMarqueeTextViewVisibility toggles its purchaseInfoSwitcher for
        // placement 25.
        mLotteryPrizeClaimedFragment = (LotteryPrizeClaimedFragment) getSupportFragmentManager().findFragmentByTag(PRIZE_CLAIMED_TAG);
        if (mLotteryPrizeClaimedFragment == null) {
            mLotteryPrizeClaimedFragment = new LotteryPrizeClaimedFragment();
        }
        mLotteryPrizeClaimedFragment.bind(this);
        GaTracker.getInstance().sendRoutedEvent("lottery", "show_claimed", "", 0);
        commitFragment(mLotteryPrizeClaimedFragment, PRIZE_CLAIMED_TAG);
    }

    @Override
    public void gotoLotteryExpired() {
        TZLog.i(TAG, "gotoLotteryExpired");
        mLotteryExpiredFragment = (LotteryExpiredFragment) getSupportFragmentManager().findFragmentByTag(EXPIRED_TAG);
        if (mLotteryExpiredFragment == null) {
            mLotteryExpiredFragment = new LotteryExpiredFragment();
        }
        mLotteryExpiredFragment.bind(this);
        // This title is set before the commit, and commitFragment then sets it again from the
        // fragment type, which gives the same lottery_guide_tickets string.
        tvLotteryTitle.setText(R.string.lottery_guide_tickets);
        GaTracker.getInstance().sendRoutedEvent("lottery", "show_expired", "", 0);
        commitFragment(mLotteryExpiredFragment, EXPIRED_TAG);
    }

    @Override
    public void gotoLotteryPurchaseResult() {
        TZLog.i(TAG, "gotoLotteryPurchaseResult");
        mLotteryPurchaseResultFragment = (LotteryPurchaseResultFragment) getSupportFragmentManager().findFragmentByTag(PURCHASE_RESULT_TAG);
        if (mLotteryPurchaseResultFragment == null) {
            mLotteryPurchaseResultFragment = new LotteryPurchaseResultFragment();
        }
        mLotteryPurchaseResultFragment.bind(this);
        commitFragment(mLotteryPurchaseResultFragment, PURCHASE_RESULT_TAG);
        // Called after the commit so a reused fragment can refresh its content; the transaction
        // itself is applied asynchronously, so a fresh instance is not attached yet at this point.
        mLotteryPurchaseResultFragment.refreshIfCreated();
        GaTracker.getInstance().sendRoutedEvent("lottery", "show_purchase_result", "", 0);
        tvLotteryTitle.setText(R.string.lottery_guide_tickets);
    }

    @Override
    public void gotoLotteryShare() {
        TZLog.i(TAG, "gotoLotteryShare");
        mLotteryReWardAndShareFragment = (LotteryReWardAndShareFragment) getSupportFragmentManager().findFragmentByTag(SHARE_TAG);
        if (mLotteryReWardAndShareFragment == null) {
            mLotteryReWardAndShareFragment = new LotteryReWardAndShareFragment();
        }
        mLotteryReWardAndShareFragment.bind(this);
        // Set before commitFragment, which sets the same lottery_you_won_a_prize title for this
        // fragment type.
        tvLotteryTitle.setText(R.string.lottery_you_won_a_prize);
        commitFragment(mLotteryReWardAndShareFragment, SHARE_TAG);
    }

    @Override
    public void gotoAppWallWithFlag(String launchFrom) {
        // Without a network the call does nothing and gives the user no message.
        if (ToolsForConnect.CheckHasNetwork(this)) {
            AppWallActivity.startActivity(this, launchFrom);
        }
    }

    @Override
    public void doCheckResult() {
        if (null != this.presenterListener) {
            this.presenterListener.doCheckResult();
        }
    }

    @Override
    public void doReceiveLotteryPrize() {
        if (this.presenterListener != null) {
            this.presenterListener.doReceiveLotteryPrize();
        }
    }

    @Override
    public boolean canShowGetFreeLotteryView() {
        // A free lottery id of 0 means none; any other value enables the free-lottery view.
        return presenterListener != null && presenterListener.getFreeLotteryId() != 0;
    }

    @Override
    public Lottery getLatestLottery() {
        // No null check: this relies on onCreate having created the presenter.
        return presenterListener.getLatestLotteryInfo();
    }

    @Override
    public void getFreeLottery() {
        if (this.presenterListener != null) {
            presenterListener.getFreeLottery();
        }
    }

    @Override
    public void doPurchase(int lotteryTickets) {
        presenterListener.doPurchase(lotteryTickets);
    }

    @Override
    public DTLotteryGetLotteryListResponse getGetLotteryListResponse() {
        return presenterListener.getGetLotteryListResponse();
    }

    @Override
    public void showWaitingDialog() {
        showWaitingDialog(R.string.wait);
    }

    @Override
    public void showLongToast(int messageId) {
        // Cancels any visible toast first so messages do not queue; the toast is centred.
        hideToast();
        mToast = Toast.makeText(this, messageId, Toast.LENGTH_LONG);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }

    public void showLongToast(String content) {
        hideToast();
        mToast = Toast.makeText(this, content, Toast.LENGTH_LONG);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }

    @Override
    public void showToast(String content) {
        hideToast();
        mToast = Toast.makeText(this, content, Toast.LENGTH_SHORT);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();
    }

    private void hideToast() {
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }
    }

    /**
     * receiveWay is 1 from showAppWallClaim and 2 from showEncourageClaim and the offer-finish
     * handler; it goes to analytics, the log and the presenter unchanged.
     */
    private void receivePrize(int receiveWay) {
        GaTracker.getInstance().sendRoutedEvent("lottery", "receive_prize", "" + receiveWay, 0);
        TZLog.i(TAG, "receivePrize " + receiveWay);
        presenterListener.receivePrize(receiveWay);
    }

    private void showVideoForEarn3Credit() {
        // Stores the list response and latest lottery in the shared LotteryConfig2 singleton
        // before GetCreditsActivity comes to the front.
        LotteryConfig2.getInstance().setLotteryListResponse(getGetLotteryListResponse());
        LotteryConfig2.getInstance().setLatestLottery(getLatestLottery());
        Intent intent = new Intent(this, GetCreditsActivity.class);
        intent.putExtra("secretary_watch", "secretary_watch_vedio");
        intent.putExtra("extra_from_screen", "lottery");
        startActivity(intent);
        // Custom slide transition; the same lottery push animations are used for forward fragment
        // commits.
        overridePendingTransition(R.anim.lottery_push_right_in, R.anim.lottery_push_left_out);
    }

    @Override
    public void showEncourageClaim() {
        TZLog.i(TAG, "showEncourageClaim");

        // network type 16 is treated as wifi
        if (DTSystemContext.getNetworkType() == 16) {
            GaTracker.getInstance().sendRoutedEvent("lottery", "lottery_receive_prize_use_video", "", 0);
            // Both branches show the placement 25 loading dialog and differ only in text and
            // tracked event.
            showLoadingAdDialog(getString(R.string.lottery_watch_video_get_additional_credits), 25);
        } else {
            GaTracker.getInstance().sendRoutedEvent("lottery", "lottery_receive_prize_use_intertitial", "", 0);
            showLoadingAdDialog(getString(R.string.lottery_view_sponsored_ad_to_cliam_prize), 25);
        }
        // After 2000 ms the network type is read again, since it may change during the delay, and
        // the prize is requested before any ad plays.
        DTApplication.getInstance().executeInMainThreadWithDelay(new Runnable() {
            @Override
            public void run() {
                boolean isNetworkWifi = DTSystemContext.getNetworkType() == 16;
                receivePrize(2);
                if (isNetworkWifi) {
                    TZLog.i(TAG, "showEncourageClaim isNetworkWifi true");
                    // Video is used only on type 16 with a cached video; type 16 without a cache,
                    // or any other type, falls back to the interstitial.
                    if (WatchVideoManager.getInstance().hasCachedVideo()) {
                        showVideoForClaim();
                    } else {
                        TZLog.i(TAG, "showEncourageClaim isNetworkWifi true no cache");
                        showInterstitial();
                    }
                } else {
                    TZLog.i(TAG, "showEncourageClaim isNetworkWifi false ");
                    showInterstitial();
                }
            }
        }, 2000);
    }

    private void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void unRegisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    private void setPageNameWithFragment(LotteryFragment currentFragment) {
        // Defaults to lottery_guide_tickets, which covers null and any type not listed; the first
        // instanceof that matches wins, so a subclass of an earlier listed type gets that earlier
        // title.
        int id = R.string.lottery_guide_tickets;
        if (currentFragment instanceof LotteryGuideFragment) {
            id = R.string.lottery_guide_tickets;
        } else if (currentFragment instanceof LotteryPurchaseFragment) {
            id = R.string.lottery_get_lottery_tickets;
        } else if (currentFragment instanceof LotteryPurchaseResultFragment) {
            id = R.string.lottery_guide_tickets;
        } else if (currentFragment instanceof LotteryNotCheckFragment) {
            id = R.string.lottery_check_lottery_result;
        } else if (currentFragment instanceof LotteryWaitFragment) {
            id = R.string.lottery_guide_tickets;
        } else if (currentFragment instanceof LotteryNotWinFragment) {
            id = R.string.lottery_check_result_title;
        } else if (currentFragment instanceof LotteryPrizeClaimedFragment) {
            id = R.string.lottery_you_won_a_prize;
        } else if (currentFragment instanceof LotteryWinFragment) {
            id = R.string.lottery_check_result_title;
        } else if (currentFragment instanceof LotteryExpiredFragment) {
            id = R.string.lottery_guide_tickets;
        } else if (currentFragment instanceof LotteryShareFragment) {
            id = R.string.lottery_share_to_friend;
        } else if (currentFragment instanceof LotteryRulesFragment) {
            id = R.string.lottery_rules;
        } else if (currentFragment instanceof LotteryReWardAndShareFragment) {
            id = R.string.lottery_you_won_a_prize;
        } else if (currentFragment instanceof LotteryTaskFragment) {
            id = R.string.lottery_winning_lottery;
        }
        // setText takes a string resource id here, so id must be one of the R.string values above.
        tvLotteryTitle.setText(id);
        TZLog.i(TAG, "show Title = " + getString(id));
    }

    private void commitFragment(LotteryFragment fragment, String tag) {
        // Transactions are dropped with no log when the presenter is missing or not alive, which
        // is the state after finishActivity.
        if (presenterListener == null || !presenterListener.isAlive()) {
            return;
        }
        hideToast();
        TZLog.i(TAG, "commitFragment newFragment = " + fragment);
        // Previous and current are swapped before the transaction so backAction and the title
        // reflect the new page immediately.
        mLastLotteryFragment = mCurrentLotteryFragment;
        mCurrentLotteryFragment = fragment;
        setPageNameWithFragment(mCurrentLotteryFragment);
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        // Slide animations, including pop animations, apply only when the back stack already has
        // entries, so the first page appears without one.
        if (mFragmentManager.getBackStackEntryCount() > 0) {
            fragmentTransaction.setCustomAnimations(R.anim.lottery_push_right_in, R.anim.lottery_push_left_out, R.anim.lottery_anim_close_enter, R.anim.lottery_anim_close_exit);
        }
        fragmentTransaction.replace(R.id.fl_lottery_content, fragment, tag);
        // Every commit adds a back-stack entry, so the count grows with each navigation;
        // backAction's default branch pops only when there are more than one.
        fragmentTransaction.addToBackStack(null);
        // commitAllowingStateLoss lets commits from async callbacks run after onSaveInstanceState
        // without an IllegalStateException, at the cost of losing the transaction if state is
        // restored.
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void commitBackFragment(LotteryFragment fragment, String tag) {
        if (presenterListener == null || !presenterListener.isAlive()) {
            return;
        }
        hideToast();
        TZLog.i(TAG, "commitBackFragment backFragment = " + fragment);
        mLastLotteryFragment = mCurrentLotteryFragment;
        mCurrentLotteryFragment = fragment;
        setPageNameWithFragment(mCurrentLotteryFragment);
        FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
        if (mFragmentManager.getBackStackEntryCount() > 0) {
            // Backward navigation plays only the close enter and exit animations and sets no pop
            // animations, but still adds a back-stack entry.
            fragmentTransaction.setCustomAnimations(R.anim.lottery_anim_close_enter, R.anim.lottery_anim_close_exit);
        }
        fragmentTransaction.replace(R.id.fl_lottery_content, fragment, tag);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void testInterstitialClaim() {
        // Plays the claim interstitial directly, without the loading dialog or receivePrize.
        showInterstitial();
    }

    @Override
    public void testVideoClaim() {
        showVideoForClaim();
    }

    @Override
    public void showLoadingAdDialog(String loadingString, int placement) {
        showLoadingAdDialog(loadingString, placement, null, 0);
    }

    @Override
    public void showLoadingAdDialog(String loadingString, int placement, ConnectionCallback waitingAdListener, int customTime) {
        TZLog.i(TAG, "showLoadingAdDialog loadingString = " + loadingString);
        // Any previous dialog is dismissed first, restoring its marquee view, before the new one
        // is built.
        dismissLoadingAdDialog();
        mLotteryLoadingDialog = new LotteryLoadingDialog(this, loadingString);
        mLotteryLoadingDialog.setPlacement(placement);
        mLotteryLoadingDialog.setWaitingAdListener(waitingAdListener);
        mLotteryLoadingDialog.setCustomTime(customTime);
        // Hides the marquee view of the fragment matching the placement while the dialog is up;
        // dismissLoadingAdDialog makes it visible again.
        setMarqueeTextViewVisibility(placement, View.INVISIBLE);
        // When AdUtils reports an ad category config, the dialog is shown with no ad list and
        // tracked as black_user.
        if (AdUtils.hasAdCategoryConfig()) {
            GaTracker.getInstance().sendWatchVideo("black_user", "lottery_in_black", "", 0);
            mLotteryLoadingDialog.show();
        } else {
            // Placements 22, 23 and 25 each use their own list from AdListManager; any other
            // placement gets placement 22's non-incentive list merged with the NonIncentiveEx
            // list.
            if (placement == 22) {
                TZLog.i(TAG, "showLoadingAdDialog ad list use purchase loading");
                mLotteryLoadingDialog.setAdTypeList(AdListManager.getAdListByPosition(22));
            } else if (placement == 23) {
                TZLog.i(TAG, "showLoadingAdDialog  ad list use check result loading");
                mLotteryLoadingDialog.setAdTypeList(AdListManager.getAdListByPosition(23));
            } else if (placement == 25) {
                TZLog.i(TAG, "showLoadingAdDialog ad list use claim prize loading");
                mLotteryLoadingDialog.setAdTypeList(AdListManager.getAdListByPosition(25));
            } else {
                TZLog.i(TAG, "showLoadingAdDialog ad list use default loading purchase");
                List mergeLotteryPurchaseAdList = AdUtils.mergeLists(NonIncentiveAdListManager.getInstance().getAdListForPlacement(22), AdConfig.getInstance().getNonIncentiveAdList().getNonIncentiveEx());
                mLotteryLoadingDialog.setAdTypeList(mergeLotteryPurchaseAdList);
            }
            mLotteryLoadingDialog.show();
        }
    }

    @Override
    public void showNotWinAdDialog() {
        LotterySetting setting = presenterListener.getLotterySettings();
        // The ticket price appears twice in the try-next-round text and once in the button label;
        // with a price of 3 both format arguments are "3".
        String noPrizeAd = getString(R.string.lottery_thank_you) + "\n\n" + getString(R.string.lottery_try_next_round, "" + setting.lotteryTicketPriceCredits, "" + setting.lotteryTicketPriceCredits);
        String noPrizeAdBtnText = getString(R.string.more_get_credits_sponsorpay_earn_dialog_btn_text, setting.lotteryTicketPriceCredits);
        replaceContentForAdDialog(LotteryDialogView.createDialogView(this, noPrizeAd, noPrizeAdBtnText, 0, new
                View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed after GetCreditsActivity is started, which also
                        // restores the placement 23 marquee view.
                        showVideoForEarn3Credit();
                        dismissLoadingAdDialog();
                        GaTracker.getInstance().sendRoutedEvent("lottery", "click_not_win_get_3_credit", "1", 0);
                    }
                }), 23);
    }

    @Override
    public void showPurchaseLoading() {
        // Two stages: the placement 22 dialog waits with a custom time of 2000, and a status or
        // close goes straight to the purchase result.
        showLoadingAdDialog(getString(R.string.lottery_purchasing_tickets), 22, new ConnectionCallback() {
            @Override
            public void onStatus(int status) {
                gotoLotteryPurchaseResult();
            }

            @Override
            public void close() {
                gotoLotteryPurchaseResult();
            }

            @Override
            public void timeout() {
                TZLog.i(TAG, "show usual buy dialog");
                // On the first timeout the content is swapped for a deduct-credits view with fixed
                // "1" and "3" arguments and forced to show, waiting again with 2000.
                replaceContentForAdDialog(LotteryDialogView.createDialogView(getActivity(), getString(R.string.lottery_deduct_credits, "1", getString(R.string.lottery_small_tickets), "3"), "", 8, null), 22, new ConnectionCallback() {
                            @Override
                            public void onStatus(int status) {
                                gotoLotteryPurchaseResult();
                            }

                            @Override
                            public void close() {
                                TZLog.i(TAG, "purchase loading close");
                                gotoLotteryPurchaseResult();
                            }

                            @Override
                            public void timeout() {
                                TZLog.i(TAG, "purchase loading time out");
                                // Only this second timeout dismisses the dialog before showing the
                                // purchase result.
                                dismissLoadingAdDialog();
                                gotoLotteryPurchaseResult();
                            }
                        },
                        2000, true);
            }
        }, 2000);
    }

    @Override
    public void replaceContentForAdDialog(View view, int placement) {
        replaceContentForAdDialog(view, placement, null, 0, false);
    }

    @Override
    public void replaceContentForAdDialog(View view, int placement, ConnectionCallback waitingAdListener, int customTime, boolean isForceShow) {
        TZLog.i(TAG, "replaceContentForAdDialog isForceShow = " + isForceShow);
        // With isForceShow and no showing dialog, a fresh dialog with empty text is opened first
        // so the replacement has somewhere to go.
        if (isForceShow) {
            if (mLotteryLoadingDialog == null || (mLotteryLoadingDialog != null && !mLotteryLoadingDialog.isShowing())) {
                TZLog.i(TAG, "replaceContentForAdDialog showLoadingAdDialog");
                showLoadingAdDialog("", placement);
            }
        }
        // Without a showing dialog nothing is replaced; otherwise the new view, listener and
        // custom time overwrite the ones set when the dialog opened.
        if (mLotteryLoadingDialog != null && mLotteryLoadingDialog.isShowing()) {
            TZLog.i(TAG, "replaceContentForAdDialog can replace");
            mLotteryLoadingDialog.showLoadingContent(view);
            mLotteryLoadingDialog.setWaitingAdListener(waitingAdListener);
            mLotteryLoadingDialog.setCustomTime(customTime);
        }
    }

    @Override
    public void routeToAccuratePage() {
        // Routing means data has arrived: the rules text is revealed and the loading overlay
        // hidden before any page is chosen.
        mTvLotteryRules.setVisibility(View.VISIBLE);
        mRlLotteryLoading.setVisibility(View.GONE);
        //主秘抽中实体奖品，自动打开夺宝奖品页面
        long secretaryWinLotteryId = presenterListener.getSecretaryWinLotteryId();
        if (secretaryWinLotteryId > 0) {
            gotoLotteryWinFromWinPhysical(secretaryWinLotteryId);
            return;
        }

        if (presenterListener.getFreeLotteryId() != 0) {
            gotoLotteryPurchase();
            return;
        }

        DTLotteryGetLotteryListResponse responseObj = presenterListener.getGetLotteryListResponse();
        // With no list response nothing is committed in this call.
        if (null != responseObj) {
            final Lottery lottery = presenterListener.getLatestLotteryInfo();
            if (lottery != null) {
                // "waiting" shows the purchase result; coming from free tickets or test mode may
                // also lead to the app wall.
                if ("waiting".equals(lottery.getRunStatus())) {
                    gotoLotteryPurchaseResult();
                    boolean isFromFreeTicket = presenterListener.isFromFreeTickets();
                    if (isFromFreeTicket || TestAdFlags.getInstance().isTestModeActive()) {
                        boolean isShowDialog = false;
                        // The dialog path needs ad config enabled; otherwise only a failure event
                        // is tracked.
                        if (AdConfig.getInstance().isAdConfigEnabled()) {
                            isShowDialog = true;
                        }
                        if (isShowDialog) {
                            // The app wall dialog is limited by a saved counter: at 0 it shows and
                            // becomes 1, at 1 it shows and becomes 2, and from 2 on the app wall
                            // opens directly without the dialog.
                            if (LotteryConfig2.getInstance().getFreeTicketWallDialogCount() < 2) {
                                LotteryConfig2.getInstance().setFreeTicketWallDialogCount(LotteryConfig2.getInstance().getFreeTicketWallDialogCount() + 1);
                                LotteryConfig2.getInstance().saveToPreferences();
                                TZLog.i(TAG, "routeToAccuratePage current is from " +
                                        "free lottery, show appwall dialog, current count = " + LotteryConfig2.getInstance().getFreeTicketWallDialogCount());
                                GaTracker.getInstance().sendRoutedEvent("lottery", "free_ticket_show_appwall_dialog_success", "0", 0);
                                CustomDialog.createSimpleDialog(
                                        LotteryActivity.this,
                                        getString(R.string.lottery_boost_your_luck),
                                        getString(R.string.lottery_wish_you_lucky),
                                        Gravity.CENTER,
                                        getString(R.string.ok),
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                TZLog.i(TAG, "routeToAccuratePage current is from free lottery, click appwall dialog");
                                                gotoAppWallWithFlag("launch_from_free_ticket");
                                                GaTracker.getInstance().sendRoutedEvent("lottery", "free_ticket_enter_appwall", "click appwall dialog", 0);
                                            }
                                        });
                            } else {
                                TZLog.i(TAG, "routeToAccuratePage current is from free lottery, not click appwall dialog");
                                gotoAppWallWithFlag("launch_from_free_ticket");
                                GaTracker.getInstance().sendRoutedEvent("lottery", "free_ticket_enter_appwall", "not click appwall dialog", 0);
                            }
                        } else {
                            TZLog.i(TAG, "routeToAccuratePage current is from free lottery, show appwall dialog failed");
                            GaTracker.getInstance().sendRoutedEvent("lottery", "free_ticket_show_appwall_dialog_failed", "", 0);
                        }
                    }
                } else if ("processing".equals(lottery.getRunStatus())) {
                    // "processing" goes to the wait page; any other status falls through to the
                    // result checks.
                    gotoLotteryWait();
                } else {
                    // An expired, unclaimed lottery shows the expired page once per lottery id;
                    // the saved last-shown id sends later visits to the guide.
                    if (lottery.isExpired() && !lottery.isHasReceivedPrize()) {
                        if (LotteryConfig2.getInstance().getLastShownResultLotteryId() != lottery.getLotteryId()) {
                            LotteryConfig2.getInstance().setLastShownResultLotteryId(lottery.getLotteryId());
                            LotteryConfig2.getInstance().setNotFinishLottery(false);
                            LotteryConfig2.getInstance().saveToPreferences();
                            gotoLotteryExpired();
                        } else {
                            gotoLotteryGuide();
                        }
                        return;
                    }

                    // Result not queried yet takes precedence over the win check.
                    if (!lottery.isHasQueriedResult()) {
                        gotoLotteryNotCheck();
                        return;
                    }

                    // Won and unclaimed shows the win page every time; won and claimed shows the
                    // share page once per lottery id, and not won shows the not-win page once,
                    // both then falling back to the guide.
                    if (lottery.isWinPrize()) {
                        if (!lottery.isHasReceivedPrize()) {
                            gotoLotteryWin(lottery);
                        } else {
                            if (LotteryConfig2.getInstance().getLastShownResultLotteryId() != lottery.getLotteryId()) {
                                LotteryConfig2.getInstance().setLastShownResultLotteryId(lottery.getLotteryId());
                                LotteryConfig2.getInstance().saveToPreferences();
                                LotteryConfig2.getInstance().setNotFinishLottery(false);
                                gotoLotteryShare();
                            } else {
                                gotoLotteryGuide();
                            }
                        }
                    } else {
                        if (LotteryConfig2.getInstance().getLastShownResultLotteryId() != lottery.getLotteryId()) {
                            LotteryConfig2.getInstance().setLastShownResultLotteryId(lottery.getLotteryId());
                            LotteryConfig2.getInstance().saveToPreferences();
                            LotteryConfig2.getInstance().setNotFinishLottery(false);
                            gotoLotteryNotWin();
                        } else {
                            gotoLotteryGuide();
                        }
                    }
                }
            } else {
                // A response without a latest lottery goes to the guide.
                gotoLotteryGuide();
            }
        }
    }

    private void finishActivity() {
        TZLog.i(TAG, "finishActivity");
        if (presenterListener != null) {
            // Marking the presenter not alive makes any later commitFragment or commitBackFragment
            // a no-op.
            presenterListener.setAlive(false);
        }
        // Both native download ad loaders are closed on exit.
        FacebookNativeDownloadAdLoader.getInstance().close();
        AdmobNativeDownloadAdLoader.getInstance().close();

        // The result code reaches callers that used startActivityForResult, and LotteryEvent tells
        // EventBus subscribers the lottery screen is ending.
        setResult(LOTTERY_RESULT_OK_CODE);
        EventBus.getDefault().post(new LotteryEvent());
        // Coming from check-in, a MainElrania already in the activity list means only this
        // activity finishes; otherwise MainElrania is started first. A null list skips both and
        // just finishes.
        if (presenterListener != null && presenterListener.isFromCheckIn()) {
            List<Activity> activities = getActivityList();

            if (activities != null) {
                for (Activity activity : activities) {
                    if (activity instanceof MainElrania) {
                        finish();
                        return;
                    }
                }

                Intent intent = new Intent(this, MainElrania.class);
                startActivity(intent);
            }
        }
        finish();
    }

    public static boolean startLotteryActivity(final DTActivity context, boolean isFromFreeTickets) {
        // Entry is refused when the lottery setting is disabled, unless LotteryConfig2 marks an
        // unfinished lottery.
        if (!AppConfig.getInstance().isLotterySettingEnabled() && !LotteryConfig2.getInstance().isNotFinishLottery()) {
            return false;
        }
        boolean networkConnected;
        networkConnected = DTApplication.getInstance().getNetworkMonitor().isReachable();

        // A null context returns false without any request; unreachable network, or reachable but
        // not online, shows the network error dialog and returns false.
        if (context != null) {
            if (!networkConnected) {
                DialogUtil.ShowDialogForNetworkError(context);
            } else if (AppConnectionManager.getInstance().isOnline()) {
                // A missing lottery setting is treated as a network error and refuses entry.
                if (AppConfig.getInstance().getLotterySetting() == null) {
                    DialogUtil.ShowDialogForNetworkError(context);
                    return false;
                }
                context.showWaitingDialog(R.string.wait);
                final boolean finalIsFromFreeTickets = isFromFreeTickets;
                // Returns true as soon as the request is sent; whether the activity opens depends
                // on the callback's result code.
                LotteryManager.getInstance().getLotteryList2(new LotteryManager.LotteryListListener() {
                    @Override
                    public void onLotteryListResult(DTLotteryGetLotteryListResponse response) {
                        if (null != context) {
                            context.dismissWaitingDialog();
                            // Result 1 records the pending lottery id and launches with the
                            // response, the free-tickets flag and isFromPosition 1 for free
                            // tickets or 0 otherwise.
                            if (response.getResult() == 1) {
                                TZLog.i(TAG, "entry lottery");
                                LotteryConfig2.getInstance().setPendingLotteryId(response.getCurrentLotteryID());
                                Intent intent = new Intent(context, LotteryActivity.class);
                                Bundle extras = new Bundle();
                                extras.putSerializable("LotteryListResponse", response);
                                extras.putBoolean("isFromFreeTickets", finalIsFromFreeTickets);
                                if (finalIsFromFreeTickets) {
                                    extras.putInt("isFromPosition", 1);
                                } else {
                                    extras.putInt("isFromPosition", 0);
                                }
                                intent.putExtra("data", extras);
                                context.startActivityForResult(intent, LOTTERY_REQUEST_CODE);
                                GaTracker.getInstance().sendRoutedEvent("lottery", "start_lottery", "1", 0);
                            } else {
                                // Any other result posts LotteryEvent so listeners are not left
                                // waiting, and shows a server-busy toast.
                                TZLog.i(TAG, "entry lottery failed");
                                EventBus.getDefault().post(new LotteryEvent());
                                Toast.makeText(context, context.getString(R.string.server_busy_try_later), Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            EventBus.getDefault().post(new LotteryEvent());
                        }
                    }
                });
                return true;
            } else {
                DialogUtil.ShowDialogForNetworkError(context);
            }
        }
        return false;
    }


    public static boolean startLotteryActivityForCheckin(final DTActivity context, boolean isFromFreeTickets, final long freeLotteryId) {
        // Tracked before the gating checks, so it is sent even when this method returns false.
        GaTracker.getInstance().sendRoutedEvent("lottery", "start_lottery_for_free", null, 0);
        if (!AppConfig.getInstance().isLotterySettingEnabled() && !LotteryConfig2.getInstance().isNotFinishLottery()) {
            return false;
        }
        boolean networkConnected;
        networkConnected = DTApplication.getInstance().getNetworkMonitor().isReachable();

        if (context != null) {
            if (!networkConnected) {
                DialogUtil.ShowDialogForNetworkError(context);
            } else if (AppConnectionManager.getInstance().isOnline()) {
                if (AppConfig.getInstance().getLotterySetting() == null) {
                    DialogUtil.ShowDialogForNetworkError(context);
                    return false;
                }
                context.showWaitingDialog(R.string.wait);
                final boolean finalIsFromFreeTickets = isFromFreeTickets;
                LotteryManager.getInstance().getLotteryList2(new LotteryManager.LotteryListListener() {
                    @Override
                    public void onLotteryListResult(DTLotteryGetLotteryListResponse response) {
                        if (null != context) {
                            context.dismissWaitingDialog();
                            if (response.getResult() == 1) {
                                TZLog.i(TAG, "entry lottery");
                                LotteryConfig2.getInstance().setPendingLotteryId(response.getCurrentLotteryID());
                                Intent intent = new Intent(context, LotteryActivity.class);
                                Bundle extras = new Bundle();
                                extras.putSerializable("LotteryListResponse", response);
                                extras.putBoolean("isFromFreeTickets", finalIsFromFreeTickets);
                                // The only difference from startLotteryActivity besides tracking:
                                // the free lottery id is added to the extras.
                                extras.putLong("free_lottery_id", freeLotteryId);
                                if (finalIsFromFreeTickets) {
                                    extras.putInt("isFromPosition", 1);
                                } else {
                                    extras.putInt("isFromPosition", 0);
                                }
                                intent.putExtra("data", extras);
                                context.startActivityForResult(intent, LOTTERY_REQUEST_CODE);
                                GaTracker.getInstance().sendRoutedEvent("lottery", "start_lottery_for_free", "1", 0);
                            } else {
                                TZLog.i(TAG, "entry lottery failed");
                                EventBus.getDefault().post(new LotteryEvent());
                                Toast.makeText(context, context.getString(R.string.server_busy_try_later), Toast.LENGTH_SHORT).show();
                                GaTracker.getInstance().sendRoutedEvent("lottery", "start_lottery_for_free", "0", 0);
                            }
                        } else {
                            EventBus.getDefault().post(new LotteryEvent());
                        }
                    }
                });
                return true;
            } else {
                DialogUtil.ShowDialogForNetworkError(context);
            }
        }
        return false;
    }

    public void setMarqueeTextViewVisibility(int placement, int visibility) {
        // Placement 22 maps to the purchase fragment's people switcher, 23 to the check fragment's
        // ticker and 25 to the prize-claimed switcher; other placements, null fragments or null
        // views are skipped.
        if (placement == 22) {
            if (mLotteryPurchaseFragment != null) {
                View view = mLotteryPurchaseFragment.peopleInfoSwitcher;
                if (view != null) {
                    view.setVisibility(visibility);
                }
            }
        } else if (placement == 23) {
            if (mCheckResultFragment != null) {
                View view = mCheckResultFragment.resultTicker;
                if (view != null) {
                    view.setVisibility(visibility);
                }
            }
        } else if (placement == 25) {
            if (mLotteryPrizeClaimedFragment != null) {
                View textView = mLotteryPrizeClaimedFragment.purchaseInfoSwitcher;
                if (textView != null) {
                    textView.setVisibility(visibility);
                }
            }
        }
    }

    @Override
    public void dismissLoadingAdDialog() {
        if (mLotteryLoadingDialog != null) {
            // The marquee view is restored only if the dialog is still showing, and the field is
            // cleared in both cases so the next show builds a new dialog.
            if (mLotteryLoadingDialog.isShowing()) {
                setMarqueeTextViewVisibility(mLotteryLoadingDialog.getPlacement(), View.VISIBLE);
                mLotteryLoadingDialog.dismiss();
            }
            mLotteryLoadingDialog = null;
        }
    }

    @Override
    public void showAppWallClaim() {
        TZLog.i(TAG, "showAppWallClaim");
        // Saving the latest lottery lets handleLotteryOfferFinishEvent fall back to LotteryConfig2
        // when the presenter has none after the app wall returns.
        if (this.presenterListener != null && this.presenterListener.getLatestLotteryInfo() != null) {
            LotteryConfig2.getInstance().setLatestLottery(this.presenterListener.getLatestLotteryInfo());
            LotteryConfig2.getInstance().saveToPreferences();
        }
        receivePrize(1);
        GaTracker.getInstance().sendRoutedEvent("lottery", "click_app_wall", "4", 0);
        this.gotoAppWallWithFlag("launch_from_claim_prize");
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.btn_back) {
            hideSoftInput(v);
            backAction();
        } else if (id == R.id.rl_lottery_rules) {
            hideSoftInput(v);
            gotoLotteryRules();
        } else if (id == R.id.rl_lottery_loading) {
            // Retry runs only when the progress bar is hidden, which is after
            // showLotteryDataLoadFailed; taps while loading are ignored.
            if (mPbLotteryLoading.getVisibility() != View.VISIBLE) {
                TZLog.i(TAG, "onClick retry request lottery data");
                GaTracker.getInstance().sendRoutedEvent("lottery", "overal_lottery_open_click_retry", "0", 0);
                mPbLotteryLoading.setVisibility(View.VISIBLE);
                mTvLotteryLoginErrorWord.setVisibility(View.GONE);

                LotteryPresenter tmpPresent = presenterListener;
                if (tmpPresent != null)
                {
                    tmpPresent.requestLotteryData();
                }
            }
        }
    }

    @Override
    public void onFragmentResume(LotteryFragment target) {
        // A resumed fragment becomes current, covering pops where commitFragment was not called,
        // so the title and backAction follow the visible page.
        mCurrentLotteryFragment = target;
        setPageNameWithFragment(mCurrentLotteryFragment);
        // The two checks together hide the rules entry on rules, win, not-win and reward-and-share
        // pages; for reward-and-share the first check may set it visible and the second sets it
        // gone again.
        if (target != mLotteryRulesFragment && target != mLotteryWinFragment && target != mLotteryNotWinFragment && rlLotteryRules.getVisibility() == View.GONE) {
            rlLotteryRules.setVisibility(View.VISIBLE);
        }
        if (target == mLotteryRulesFragment || target == mLotteryWinFragment || target == mLotteryNotWinFragment || target == mLotteryReWardAndShareFragment) {
            if (rlLotteryRules.getVisibility() != View.GONE) {
                rlLotteryRules.setVisibility(View.GONE);
            }
        }
    }

    private void hideSoftInput(View v) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Closes the keyboard for the clicked view's window before navigating.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    @Override
    public void showLotteryDataLoadFailed() {
        // Swapping the progress bar for the error text is what enables the retry branch in
        // onClick.
        mPbLotteryLoading.setVisibility(View.GONE);
        mTvLotteryLoginErrorWord.setVisibility(View.VISIBLE);
    }

    public void hideLotteryDataLoadFailed() {
        mTvLotteryLoginErrorWord.setVisibility(View.GONE);
    }

    @Override
    public void showVideoForClaim() {
        TZLog.i(TAG, "showVideoForClaim");
        // A new strategy manager is made per call; the listener only logs and tracks, and the
        // prize request already happened in showEncourageClaim.
        WatchVideoStrategy manager = new LotteryVideoStrategyManager();
        manager.registerWatchVideoStategyManagerListener(new VideoInterstitialStategyListenerAdapter() {
            @Override
            public void onAdClosed(AdInstanceConfiguration config) {
                TZLog.i(TAG, "showVideoForClaim onAdClosed adProviderType = " + config.adProviderType);
                GaTracker.getInstance().sendRoutedEvent("lottery", "video_success", "", 0);
                GaTracker.getInstance().sendRoutedEvent("lottery", "lottery_ad_close", AdPositionFormatter.format(config.adProviderType, 25), 0);
            }

            @Override
            public void onAdComplete(AdInstanceConfiguration config) {
                TZLog.i(TAG, "showVideoForClaim onAdComplete adProviderType = " + config.adProviderType);
                GaTracker.getInstance().sendRoutedEvent("lottery", "lottery_ad_complete", AdPositionFormatter.format(config.adProviderType, 25), 0);
            }

            @Override
            public void onAdShowing(AdInstanceConfiguration config) {
                TZLog.i(TAG, "showVideoForClaim onAdShowing adProviderType = " + config.adProviderType);
                GaTracker.getInstance().sendRoutedEvent("lottery", "lottery_ad_show_success", AdPositionFormatter.format(config.adProviderType, 25), 0);
            }

            @Override
            public void onAdCached(AdInstanceConfiguration config) {
                GaTracker.getInstance().sendRoutedEvent("lottery", "lottery_ad_load_success", AdPositionFormatter.format(config.adProviderType, 25), 0);
            }

            @Override
            public void onAdStartLoading(AdInstanceConfiguration config) {
                GaTracker.getInstance().sendRoutedEvent("lottery", "lottery_ad_load_start", AdPositionFormatter.format(config.adProviderType, 25), 0);
            }

            @Override
            public void onAdAllFailed() {
                TZLog.i(TAG, "onAdAllFailed onAdClosed");
                GaTracker.getInstance().sendRoutedEvent("lottery", "video_failed", "", 0);
                GaTracker.getInstance().sendRoutedEvent("lottery", "lottery_ad_all_failed", "video", 0);
            }

            @Override
            public void onAdAllStartLoading() {

            }
        });
        // init with placement 25 must come before loadAndPlay.
        manager.init(this, 25);
        manager.loadAndPlay(this);
    }


    private void showInterstitial() {
        TZLog.i(TAG, "showInterstitial");
        // The shared interstitial manager gets this call's black-listed ad types and a new
        // listener each time, replacing earlier ones.
        int[] filterAdTypes = AdConfig.getInstance().getBlackAdTypesEffective();
        InterstitialStrategyManager.getInstance().setFilterAdProviderTypes(AdUtils.toIntList(filterAdTypes));
        InterstitialStrategyManager.getInstance().setWatchVideoStategyManagerListener(new VideoInterstitialStategyListenerAdapter() {

            @Override
            public void onAdAllStartLoading() {

            }

            @Override
            public void onAdClosed(AdInstanceConfiguration config) {
                TZLog.i(TAG, "showInterstitial onAdClosed claim adProviderType = " + config.adProviderType);
                GaTracker.getInstance().sendAdEvent("lottery", "lottery_ad_close", AdPositionFormatter.format(config.adProviderType, 25), 0);
            }

            @Override
            public void onAdComplete(AdInstanceConfiguration config) {
                TZLog.i(TAG, "showInterstitial onAdComplete adProviderType = " + config.adProviderType);
                GaTracker.getInstance().sendAdEvent("lottery", "lottery_ad_complete", AdPositionFormatter.format(config.adProviderType, 25), 0);
            }

            @Override
            public void onAdShowing(AdInstanceConfiguration config) {
                TZLog.i(TAG, "showInterstitial onAdShowing adProviderType = " + config.adProviderType);
                GaTracker.getInstance().sendAdEvent("lottery", "lottery_ad_show_success", AdPositionFormatter.format(config.adProviderType, 25), 0);
            }

            @Override
            public void onAdAllFailed() {
                TZLog.i(TAG, "showInterstitial onAdAllStartLoading onVideoFailed claim");
                GaTracker.getInstance().sendAdEvent("lottery", "lottery_ad_all_failed", "", 0);
            }

            @Override
            public void onAdCached(AdInstanceConfiguration config) {
                GaTracker.getInstance().sendAdEvent("lottery", "lottery_ad_load_success", AdPositionFormatter.format(config.adProviderType, 25), 0);
            }

            @Override
            public void onAdStartLoading(AdInstanceConfiguration config) {
                GaTracker.getInstance().sendAdEvent("lottery", "lottery_ad_load_start", AdPositionFormatter.format(config.adProviderType, 25), 0);
            }
        });
        InterstitialStrategyManager.getInstance().init(this, 25);
        // Unlike the video path, events here go through sendAdEvent.
        InterstitialStrategyManager.getInstance().loadAndPlay(25);
    }

    private void backAction() {
        TZLog.i(TAG, "backAction stack count = " + mFragmentManager.getBackStackEntryCount());
        TZLog.i(TAG, "backAction mCurrentLotteryFragment = " + mCurrentLotteryFragment);
        hideToast();
        // Guide, check, win, wait, purchase result and new guide pages end the activity on Back,
        // apart from the one-time group invite below.
        if (mCurrentLotteryFragment == mLotteryGuideFragment || mCurrentLotteryFragment == mCheckResultFragment || mCurrentLotteryFragment == mLotteryWinFragment
                || mCurrentLotteryFragment == mWaitFragment || mCurrentLotteryFragment == mLotteryPurchaseResultFragment || mCurrentLotteryFragment == mLotteryNewGuideFragment) {
            // After a purchase, the first Back clears the purchased flag and offers group invite
            // type 1 instead of finishing; groupInvite calls backAction again, which then
            // finishes.
            if (mCurrentLotteryFragment == mLotteryPurchaseResultFragment && isCurrentGroupInvite && SharedPreferencesUtilForInvite.isLotterySuccessPurchased()) {
                TZLog.d(TAG, "LotteryOpt, lottery purchase to add group");
                SharedPreferencesUtilForInvite.setIsLotterySuccessPurchased(false);
                isCurrentGroupInvite = false;

                final String lottery_official_group_invites = getString(R.string.lottery_official_group_invites);
                final String lottery_official_group_key = getString(R.string.lottery_official_group_key);
                final String[] keys = {lottery_official_group_key};
                // The group key inside the invite text is highlighted in yellow through StrUtils.
                groupInvite(1, StrUtils.getSpannableString(this, lottery_official_group_invites, R.color.color_yellow_FF8F28, keys));
                return;
            }
            finishActivity();
        } else if (mCurrentLotteryFragment == mLotteryNotWinFragment || mCurrentLotteryFragment == mLotteryExpiredFragment || mCurrentLotteryFragment == mLotteryReWardAndShareFragment) {
            // The reward-and-share page offers invite type 2 once before the normal handling.
            if (mCurrentLotteryFragment == mLotteryReWardAndShareFragment && isCurrentGroupInvite) {
                TZLog.d(TAG, "LotteryOpt, lottery win to add group");
                isCurrentGroupInvite = false;
                groupInvite(2, new SpannableString(getString(R.string.lottery_official_group_now)));
                return;
            }
            final Lottery lottery = getLatestLottery();
            if (lottery != null) {
                // Saving the last-shown id makes routeToAccuratePage send later visits to the
                // guide instead of repeating this result; states 10, 12 and 11 are recorded for
                // not-win, expired and reward-and-share.
                LotteryConfig2.getInstance().setLastShownResultLotteryId(lottery.getLotteryId());
                LotteryConfig2.getInstance().saveToPreferences();
                if (mCurrentLotteryFragment == mLotteryNotWinFragment) {
                    LotterySupport.setLotteryState(lottery, 10);
                } else if (mCurrentLotteryFragment == mLotteryExpiredFragment) {
                    LotterySupport.setLotteryState(lottery, 12);
                } else if (mCurrentLotteryFragment == mLotteryReWardAndShareFragment) {
                    LotterySupport.setLotteryState(lottery, 11);
                }
            }
            // Returns to purchase when the lottery setting is enabled, else finishes.
            if (AppConfig.getInstance().isLotterySettingEnabled()) {
                returnToPurchaseLottery();
            } else {
                finishActivity();
            }
        } else if (mCurrentLotteryFragment == mLotteryPurchaseFragment) {
            // With a free lottery id the purchase page is the entry page, so Back finishes.
            if (presenterListener != null && presenterListener.getFreeLotteryId() != 0) {
                finishActivity();
                return;
            }
            boolean isFromStatus = false;
            // If the manager still reports a result fragment, Back goes to the guide, new or old
            // depending on sync info, instead of popping.
            List<Fragment> fragments = mFragmentManager.getFragments();
            if (fragments != null) {
                for (Fragment it : fragments) {
                    if (it != null && (it == mLotteryReWardAndShareFragment || it == mLotteryNotWinFragment || it == mLotteryExpiredFragment)) {
                        isFromStatus = true;
                        break;
                    }
                }
            }
            if (isFromStatus) {
                checkUserBuyLottery();
                if (isUseNewGuideForHaveBuyLottery) {
                    returnToNewGuide();
                } else {
                    returnToGuide();
                }
            } else if (mLastLotteryFragment == mLotteryNotWinFragment || mLastLotteryFragment == mLotteryExpiredFragment || mLastLotteryFragment == mLotteryRulesFragment || mLastLotteryFragment == mLotteryReWardAndShareFragment) {
                finishActivity();
            } else {
                TZLog.i(TAG, "popBackStack");
                try {
                    mFragmentManager.popBackStack();
                } catch (Exception e) {
                    TZLog.e(TAG, "backAction popBackStack failed");
                }
            }
        } else {
            // Other pages such as rules, task and prize claimed pop when more than one entry
            // exists; with one left the activity finishes and requests web offline messages.
            if (mFragmentManager.getBackStackEntryCount() > 1) {
                TZLog.i(TAG, "popBackStack");
                try {
                    mFragmentManager.popBackStack();
                } catch (Exception e) {
                    TZLog.e(TAG, "backAction popBackStack failed");
                }
            } else {
                finishActivity();
                TpClient.getInstance().getWebOfflineMessage(new DTRestCallBase());
            }
        }
    }

    /**
     * 加入官方群聊邀请弹窗
     * @param inviteType usual分为购买和中奖，购买后的inviteType是1，中奖后的inviteType是2
     * @param inviteMessage usual是弹窗中的文字显示内容
     */
    private void groupInvite(int inviteType, SpannableString inviteMessage) {
        // When LotteryManager says the invite is not needed, Back continues through backAction,
        // where isCurrentGroupInvite is already false.
        if (inviteType == 1 && !LotteryManager.isLotteryJoinGroupAfterPurchaseNeeded()) {
            TZLog.d(TAG, "LotteryOpt, groupInvite lottery after purchased not satisfy");
            backAction();
            return;
        }
        if (inviteType == 2 && !LotteryManager.isLotteryJoinGroupAfterPrizeNeeded()) {
            TZLog.d(TAG, "LotteryOpt, groupInvite lottery after win not satisfy");
            backAction();
            return;
        }
        if (inviteType == 1) {
            GaTracker.getInstance().trackClickAction("LotteryOpts", TrackingEvents.showJoinLotteryGroupAlertAfterBuy);
        } else if (inviteType == 2) {
            GaTracker.getInstance().trackClickAction("LotteryOpts", TrackingEvents.showJoinLotteryGroupAlertAfterWin);
        }
        // On confirm, the per-type shown counter is increased, a click is tracked when the user
        // chose to join, and Back continues; a false return continues Back at once.
        boolean success = LotteryManager.getInstance().processGroupInvite(this, 1, inviteMessage, new LotteryManager.GroupInviteDialogListener() {
            @Override
            public void onDialogConfirmed(boolean joinGroup) {
                if (inviteType == 1) {
                    TZLog.d(TAG, "LotteryOpt, groupInvite lottery purchased to show group invite dialog count++");
                    SharedPreferencesUtilForInvite.increaseLotteryPurchasedJoinGroupCount();
                } else if (inviteType == 2) {
                    TZLog.d(TAG, "LotteryOpt, groupInvite lottery win to show group invite dialog count++");
                    SharedPreferencesUtilForInvite.increaseLotteryWinJoinGroupCount();
                }
                if (joinGroup && inviteType == 1) {
                    GaTracker.getInstance().trackClickAction("LotteryOpts", TrackingEvents.clickJoinLotteryGroupAlertAfterBuy);
                } else if (joinGroup && inviteType == 2) {
                    GaTracker.getInstance().trackClickAction("LotteryOpts", TrackingEvents.clickJoinLotteryGroupAlertAfterWin);
                }
                backAction();
            }
        });
        if (!success) {
            backAction();
        }
    }

    private void returnToPurchaseLottery() {
        TZLog.i(TAG, "returnToPurchaseLottery");
        // Uses commitBackFragment so the close animation plays when leaving a result page.
        mLotteryPurchaseFragment = (LotteryPurchaseFragment) getSupportFragmentManager().findFragmentByTag(PURCHASE_TAG);
        if (mLotteryPurchaseFragment == null) {
            mLotteryPurchaseFragment = new LotteryPurchaseFragment();
        }
        mLotteryPurchaseFragment.bind(this);
        commitBackFragment(mLotteryPurchaseFragment, PURCHASE_TAG);
    }

    private void returnToGuide() {
        TZLog.i(TAG, "returnToGuide");
        mLotteryGuideFragment = (LotteryGuideFragment) getSupportFragmentManager().findFragmentByTag(GUIDE_TAG);
        if (mLotteryGuideFragment == null) {
            mLotteryGuideFragment = new LotteryGuideFragment();
        }
        mLotteryGuideFragment.bind(this);
        // Backward counterpart of startGuide, without the show_guide event.
        commitBackFragment(mLotteryGuideFragment, GUIDE_TAG);
    }

    private void returnToNewGuide() {
        TZLog.i(TAG, "returnToNewGuide");
        mLotteryNewGuideFragment = (LotteryNewGuideFragment) getSupportFragmentManager().findFragmentByTag(NEW_GUIDE_TAG);
        if (mLotteryNewGuideFragment == null) {
            mLotteryNewGuideFragment = new LotteryNewGuideFragment();
        }
        mLotteryNewGuideFragment.bind(this);
        commitBackFragment(mLotteryNewGuideFragment, NEW_GUIDE_TAG);
    }

    public static void startActivityFromOtherContext(Context context) {
        // FLAG_ACTIVITY_NEW_TASK allows starting from a non-Activity context; position 3 and no
        // list response are passed.
        Intent intent = new Intent(context, LotteryActivity.class);
        Bundle extras = new Bundle();
        extras.putBoolean("isFromFreeTickets", false);
        extras.putInt("isFromPosition", 3);
        intent.putExtra("data", extras);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        GaTracker.getInstance().sendRoutedEvent("lottery", "start_lottery", "1", 0);
    }

    public static void startActivityFromSecretaryWinPhysical(Context context, int isFromPosition, long secretaryWinLotteryId) {
        Intent intent = new Intent(context, LotteryActivity.class);
        Bundle extras = new Bundle();
        // The caller chooses the position; the physical prize id is read back through the
        // presenter's getSecretaryWinLotteryId in routeToAccuratePage.
        extras.putInt("isFromPosition", isFromPosition);
        extras.putLong("secretary_win_physical_lottery_id", secretaryWinLotteryId);
        intent.putExtra("data", extras);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startActivityFromGetCreditsBack(Activity context) {
        Intent intent = new Intent(context, LotteryActivity.class);
        Bundle extras = new Bundle();
        extras.putBoolean("isFromGetCreditsBack", true);
        // Position 2 with the back flag; started for a result with the close animations.
        extras.putInt("isFromPosition", 2);
        intent.putExtra("data", extras);
        context.startActivityForResult(intent, LOTTERY_REQUEST_CODE);
        context.overridePendingTransition(R.anim.lottery_anim_close_enter, R.anim.lottery_anim_close_exit);
        GaTracker.getInstance().sendRoutedEvent("lottery", "start_lottery", "2", 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        TZLog.i(TAG, "onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode);
        // Results are forwarded only to the reward-and-share fragment, and only once it has been
        // created.
        if (mLotteryReWardAndShareFragment != null) {
            mLotteryReWardAndShareFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleLotteryOfferFinishEvent(LotteryOfferFinishEvent event) {
        // Runs on the main thread; the presenter's lottery is read before the null-event check.
        Lottery mLatestLotteryInfo = this.presenterListener.getLatestLotteryInfo();
        TZLog.i(TAG, "on LotteryOfferFinishEvent event = " + event + " ; mLatestLotteryInfo = " + mLatestLotteryInfo);
        GaTracker.getInstance().sendRoutedEvent("lottery", "lottery_app_wall_finish_offer", "", 0);
        if (event == null) {
            return;
        }

        // The event's lottery id is saved as claimable before anything else.
        LotteryConfig2.getInstance().setCanReceivePrizeLotteryId(event.lotteryId);
        LotteryConfig2.getInstance().saveToPreferences();

        Lottery finalLotteryInfo = null;
        // The presenter's lottery is preferred; LotteryConfig2's stored lottery is the fallback.
        if (mLatestLotteryInfo != null) {
            finalLotteryInfo = mLatestLotteryInfo;
        }

        if (finalLotteryInfo == null) {
            finalLotteryInfo = LotteryConfig2.getInstance().getLatestLottery();

        }

        if (finalLotteryInfo != null) {
            // "waiting" marks the offer as completed during purchase, any other status as
            // completed after purchase.
            if ("waiting".equals(finalLotteryInfo.getRunStatus())) {
                LotterySupport.setCompleteOfferDuringPurchase(finalLotteryInfo, true);
            } else {
                LotterySupport.setCompleteOfferAfterPurchase(finalLotteryInfo, true);
            }

            TZLog.i(TAG, "on LotteryOfferFinishEvent  mCurrentLotteryFragment = " + mCurrentLotteryFragment);
            // The prize is claimed automatically, with receiveWay 2, only if the lottery is
            // unexpired and unclaimed and the win page is current; otherwise the offer is marked
            // as completed before the win.
            if (!finalLotteryInfo.isExpired()
                    && !finalLotteryInfo.isHasReceivedPrize()
                    && mCurrentLotteryFragment != null
                    && mCurrentLotteryFragment instanceof LotteryWinFragment) {
                GaTracker.getInstance().sendRoutedEvent("lottery", "lottery_app_wall_finish_offer_to_claim", "", 0);
                LotterySupport.setCompleteOfferAfterWin(finalLotteryInfo, true);
                receivePrize(2);
            } else {
                LotterySupport.setCompleteOfferBeforeWin(finalLotteryInfo, true);
                TZLog.i(TAG, "not claim");
            }
        }
    }

    @Override
    public Activity getActivity() {
        // Lets presenter and dialog code obtain this activity as an Activity.
        return LotteryActivity.this;
    }
}
