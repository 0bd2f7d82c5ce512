/*
 * MoreLayout inflates the More tab from a ViewStub inside the host DTActivity, routes every row
 * tap through one onClick dispatcher by view id, and keeps the balance, profile name, ID, head
 * image and new-version badge up to date. The constructor builds the views first, then the
 * progress dialog, then registers a broadcast receiver so a balance-success broadcast re-renders
 * the credit text on the main thread. onResume re-registers with EventBus, chooses between the
 * free-spin view and the bonus view, and calls refreshUi. release undoes the timer, EventBus and
 * receiver registrations. setupListeners also sends balance and private-number requests, throttled
 * by a stored refresh time.
 */
package me.core.app.im.layouts;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.coupon.CouponDialogManager;
import app.dialog.CustomDialog;
import app.redeem.PushContentEvent;
import app.stats.GaTracker;
import app.tracking.AdsEventTracker;
import app.callhistory.db.ContactDbManager;

import apptype.UrlConstants;

import event.PointUpdatedEvent;

import me.core.app.im.activity.CallRecordsActivity;
import me.core.app.im.activity.DTActivity;
import me.core.app.im.activity.FeedbackForMoreActivity;
import me.core.app.im.activity.GetCreditsActivity;
import me.core.app.im.activity.MoreEnjoy2ndLineActivity;
import me.core.app.im.activity.MoreSettingsActivity;
import me.core.app.im.activity.PurchaseActivity;
import me.core.app.im.activity.WebViewActivity;
import me.core.app.im.datatype.DTGetMyBalanceCmd;
import me.core.app.im.datatype.DTGetPrivateNumberListCmd;
import me.core.app.im.event.ShowGetFreePhoneChanceDialogEvent;
import me.core.app.im.googleplay.restore.SubscriptionRestoreHelper;
import me.core.app.im.headimg.HeadImgMgr;
import me.core.app.im.manager.AppConnectionManager;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.EventListener;
import me.core.app.im.manager.MyProfileManager;
import me.core.app.im.mvp.modules.ad.toppromotion.TopPromotionManager;
import me.core.app.im.newprofile.activity.NewProfileActivity;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneDataManager;
import me.core.app.im.phonenumberadbuy.choose.AdBuyPhoneNumberInputAreaCodeActivity;
import me.core.app.im.phonenumberadbuy.numberpackage.PackagePurchaseActivity;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.Android13ToolsKt;
import me.core.app.im.util.AsyncTask;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.Global;
import me.core.app.im.util.SPUtilNewUpdate;
import me.core.app.im.util.SharedPreferenceUtilMoreSettings;
import me.core.app.im.util.SharedPreferenceUtilVariousStatus;
import me.core.app.im.util.SharedPreferencesUtilCallFrequency;
import me.core.app.im.util.SharedPreferencesUtilCheckin;
import me.core.app.im.util.SharedPreferencesUtilForBackup;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.util.ToolsForCallRate;
import me.core.app.im.util.ToolsForCountryCode;
import me.core.app.im.view.CustomProgressDialog;
import me.elrania.app.im.core.R;
import me.dt.nativeadlibary.view.NativeAdBannerView;
import me.syvovik.app.im.datatype.DTUserProfileInfo;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.DTTimer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The "More" tab layout: profile, credits, settings and about entries.
 */
public class MoreLayout implements KeypadBarListener, View.OnClickListener, EventListener {

    /**
     * Host activity: all view lookups, startActivity calls, resource reads and receiver
     * registration go through it, and the static getActivity hands it to the broadcast receiver.
     */
    public DTActivity activity;

    /**
     * Root of the inflated More panel; every child view is looked up under it, and rebindListeners
     * acts only while its id is more_first.
     */
    public ViewGroup firstPanel;
    public ScrollView scrollView;

    public RelativeLayout inviteLayout;
    public RelativeLayout settingsLayout;
    public RelativeLayout purchaseCreditsLayout;
    public RelativeLayout getCreditsLayout;
    public ConstraintLayout profileLayout;
    public View freeRotateView;
    public View bonusLayout;

    public TextView profileName;
    public TextView elraniaIdText;
    public ImageView newVersionIcon;
    public TextView versionText;

    public TextView privacyText;
    public TextView termsOfUseView;


    public CustomProgressDialog progressDialog;

    public TextView balanceText;
    public ImageView settingsNewFeatureIcon;

    public String logTag;

    /**
     * Only stopped and cleared here, through cancelRefreshTimer; nothing in this class starts it.
     */
    public DTTimer refreshTimer;

    /**
     * Stays null unless assigned from outside; pauseAd and onResume skip it when it is null or the
     * user is ad-free.
     */
    public NativeAdBannerView adBanner;

    public ImageView headImage;
    /**
     * Created lazily on the first restore tap and reused for later taps.
     */
    public SubscriptionRestoreHelper restoreHelper;

    /**
     * Sent to CallRecordsActivity as "this_month_or_last_month"; nothing here changes it, so true
     * is what gets sent.
     */
    public boolean thisMonthOnly = true;
    public boolean feedbackLogEnabled = true;
    /**
     * Time in milliseconds of the last accepted profile-row click, used for the 500 ms debounce in
     * onClick.
     */
    public long lastClickTime;

    public boolean newFeatureShown = false;

    public boolean balanceRefreshPending = false;
    /**
     * Passed to HeadImgMgr as the head image URL; this class never changes it from empty.
     */
    public String headImageUrl = "";

    /**
     * Order matters: the activity must be assigned before initViews reads it, and the views must
     * exist before anything touches them. An activity class named Foo gives the log tag
     * "Foo_LayoutMore".
     */
    public MoreLayout(DTActivity activity) {
        this.activity = activity;
        logTag = activity.getClass().getSimpleName() + "_LayoutMore";
        initViews();
        // Not cancelable by back or outside touch; it is shown for the feedback-submit path and
        // dismissed when SendLogTask finishes.
        progressDialog = new CustomProgressDialog(this.activity);
        progressDialog.setMessage(this.activity.getResources().getString(R.string.retrieve_access_code_btn_text_calling));
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        // A failed registration is swallowed, so the tab still builds, but balance broadcasts will
        // then not refresh the credit text.
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BroadcastAction.GET_BALANCE_SUCCESS);
            Android13ToolsKt.registerReceiver(this.activity, mBroadcastReceiver, intentFilter);
        } catch (Exception e) {
        }
    }

    /**
     * Field initializers run before the constructor body, so this receiver already exists when the
     * constructor registers it.
     */
    public BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BroadcastAction.GET_BALANCE_SUCCESS)) {
                TZLog.i("LayoutMore", "mBroadcastReceiver...GET_BALANCE_SUCCESS");

                // Skips the refresh once the host is finishing, so views on a closing screen are
                // not updated.
                final Activity activity = getActivity(MoreLayout.this);
                if (activity != null && !activity.isFinishing()) {
                    // Posted to the main thread because updateCreditText writes to a TextView.
                    DTApplication.getInstance().executeInMainthread(new Runnable() {

                        @Override
                        public void run() {
                            refreshCredits(MoreLayout.this);
                        }
                    });
                }
            }
        }
    };

    @Override
    public void setVisibility2(int visibility) {
        firstPanel.setVisibility(visibility);
    }

    /**
     * Back on this tab does not finish the activity: it marks the app as backgrounded and moves
     * the whole task back, and returning true reports the press as consumed.
     */
    @Override
    public boolean onBackPressed() {
        DTApplication.getInstance().setAppInBackground(true);
        activity.moveTaskToBack(true);
        return true;

    }

    /**
     * Single-choice list from the more_feedback array with nothing preselected (-1); any pick only
     * dismisses the dialog, and the choice is not stored.
     */
    public final void showFeedbackDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(activity);

        String[] items = activity.getResources().getStringArray(R.array.more_feedback);
        builder.setTitle(activity.getResources().getString(R.string.more_feedback_type));
        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.createAndShow();
    }

    /**
     * Clearing the field after stopping makes a second call a no-op.
     */
    public final void cancelRefreshTimer() {
        if(refreshTimer != null) {
            refreshTimer.stop();
            refreshTimer = null;
        }
    }

    /**
     * Runs once per layout: after inflate the ViewStub leaves the hierarchy, so a second call
     * would find no main_more stub.
     */
    public final void initViews() {
        ((ViewStub) activity.findViewById(R.id.main_more)).inflate();

        firstPanel = activity.findViewById(R.id.more_first);
        scrollView = activity.findViewById(R.id.scroll_view);


        View backButton = firstPanel.findViewById(R.id.view_back);
        backButton.setOnClickListener(this);

        settingsNewFeatureIcon = firstPanel.findViewById(R.id.more_settings_new_feature);
        // Must follow the lookup just above, because updateNewFeatureIcon sets that icon's
        // visibility.
        updateNewFeatureIcon();

        // init props
        SharedPreferenceUtilMoreSettings.ReadLocalPropties();
        SharedPreferenceUtilMoreSettings.readProptiesForRingtone();

        profileLayout = firstPanel.findViewById(R.id.contacts_elrania_profile_layout);
        profileLayout.setOnClickListener(this);
        profileName = firstPanel.findViewById(R.id.contacts_elrania_profile_name);
        elraniaIdText = firstPanel.findViewById(R.id.contacts_elrania_profile_elrania_id);

        inviteLayout = firstPanel.findViewById(R.id.more_invite);

        getCreditsLayout = firstPanel.findViewById(R.id.more_get_credits);
        freeRotateView = firstPanel.findViewById(R.id.rotate_tv_free);//自由旋转-自定义控件
        bonusLayout = firstPanel.findViewById(R.id.get_credits_item_bonus_layout);
        balanceText = firstPanel.findViewById(R.id.more_accountc_balance_value);


        purchaseCreditsLayout = firstPanel.findViewById(R.id.more_purchase_credits);
        // The purchase row is forced visible whatever the layout file sets.
        purchaseCreditsLayout.setVisibility(View.VISIBLE);
        settingsLayout = firstPanel.findViewById(R.id.more_settings);
        newVersionIcon = firstPanel.findViewById(R.id.iv_new_version);
        TextView getFreeCreditsTV = firstPanel.findViewById(R.id.tv_layout_more_get_credit);
        getFreeCreditsTV.setText(R.string.more_get_free_credits);
        // The guard matters because EventBus throws if the same subscriber is registered twice;
        // onResume uses the same check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Besides setting click listeners, this may send balance and private-number requests if
        // the stored refresh check allows it.
        setupListeners();
        // Resets TopPromotionManager through init each time the views are built.
        clearTopPromotion();

        View restoreButton = firstPanel.findViewById(R.id.more_restore);
        restoreButton.setOnClickListener(this);

        View helpAboutFeedbackButton = firstPanel.findViewById(R.id.more_help_about_feedback);
        helpAboutFeedbackButton.setOnClickListener(this);


        headImage = firstPanel.findViewById(R.id.contact_head_img);
        versionText = firstPanel.findViewById(R.id.more_about_version);

        // A version string V is shown as "ver V".
        String vString = DtUtil.getAppVersionCodeWithBuildNumber();
        versionText.setText("ver " + vString);

        privacyText = firstPanel.findViewById(R.id.tv_privacy_policy);
        privacyText.setOnClickListener(this);
        //设置下划线
        privacyText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        //抗锯齿
        privacyText.getPaint().setAntiAlias(true);

        termsOfUseView = firstPanel.findViewById(R.id.tv_terms_of_use);
        termsOfUseView.setOnClickListener(this);
        termsOfUseView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        termsOfUseView.getPaint().setAntiAlias(true);
    }

    /**
     * True until the backup entry has been clicked, according to the stored flag.
     */
    public boolean isNotBackupClicked() {

        return !SharedPreferencesUtilForBackup.getIsClickBackup();
    }

    /**
     * WebViewActivity reads Title, URL and need_place_host from the extras; titleId is a string
     * resource id, not literal text.
     */
    public final void openWebPage(String url, int titleId) {
        Bundle bundle = new Bundle();
        bundle.putInt("Title", titleId);
        bundle.putString("URL", url);
        bundle.putBoolean("need_place_host", true);
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Zips earlier logs off the main thread, showing the shared progress dialog before the work
     * and dismissing it afterwards, then re-binds the panel listeners.
     */
    public class SendLogTask extends AsyncTask<Void, Void, Void> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            getProgressDialog(MoreLayout.this).show();
        }

        @Override
        public Void doInBackground(Void... params) {
            TZLog.i("LayoutMore", "SendEmailTaskForZipLogTask");

            // add progress name to log
            ToolsForAll.addProgressNameToLog();

            // Zips the logs under TZLog's log directory; the two false flags are passed through
            // unchanged.
            TZLog.zipPreviousLogs(TZLog.getLogDirPath(), false, false);

            return null;
        }

        @Override
        public void onPostExecute(Void result) {
            super.onPostExecute(result);
            getProgressDialog(MoreLayout.this).dismiss();
            // Re-binding can also send the throttled balance requests in setupListeners.
            rebindListeners();
        }
    }

    /**
     * Use when the tab is torn down. Unregistering a receiver that is not registered throws
     * IllegalArgumentException, so that step is wrapped.
     */
    public void release() {
        cancelRefreshTimer();
        EventBus.getDefault().unregister(this);

        try {
            activity.unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ad-free users never get the banner set alive in onResume, so they are skipped here too.
     */
    public void pauseAd() {
        if (adBanner != null && !SharedPreferenceUtilVariousStatus.isADFree()) {
            adBanner.setAlive(false);
        }
    }


    /**
     * Registration is repeated here because release may have unregistered the layout earlier.
     */
    public void onResume() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        cancelRefreshTimer();

        // A null or empty bonus list shows the free-rotate view and hides the bonus layout; a
        // non-empty list swaps them. INVISIBLE keeps each hidden view's space in the layout.
        if ((CouponDialogManager.getInstance().getBonusList() == null) || (CouponDialogManager.getInstance().getBonusList().size() == 0)) {
            if (freeRotateView.getVisibility() != View.VISIBLE) {
                freeRotateView.setVisibility(View.VISIBLE);
            }
            if (bonusLayout.getVisibility() == View.VISIBLE) {
                bonusLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            if (freeRotateView.getVisibility() == View.VISIBLE) {
                freeRotateView.setVisibility(View.INVISIBLE);
            }
            if (bonusLayout.getVisibility() != View.VISIBLE) {
                bonusLayout.setVisibility(View.VISIBLE);
            }
        }


        if (adBanner != null && !SharedPreferenceUtilVariousStatus.isADFree()) {
            adBanner.setAlive(true);
        }

        refreshUi();
    }

    /**
     * Returning false lets touch events continue to normal handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Ids with no branch below are ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.more_invite) {
            Intent intent = new Intent(activity, MoreEnjoy2ndLineActivity.class);
            activity.startActivity(intent);
        } else if (id == R.id.contacts_elrania_profile_layout) {
            // 500 ms debounce: with a click accepted at t=1000, a click at t=1400 is dropped (400
            // is not above 500), and one at t=1600 is accepted and becomes the new reference.
            long now = System.currentTimeMillis();
            if (now - lastClickTime > 500) {
                lastClickTime = now;
                NewProfileActivity.start(activity, 0);

                // The tracking label notes a badge ("[badg]") when the profile is incomplete and
                // no badge ("[noBadg]") otherwise.
                if (MyProfileManager.hasCompleteProfile()) {
                    GaTracker.getInstance().sendRoutedEvent("edit_profile_info", "enter_edit_profile_page[more][noBadg]", null, 0);
                } else {
                    GaTracker.getInstance().sendRoutedEvent("edit_profile_info", "enter_edit_profile_page[more][badg]", null, 0);
                }
            }
        } else if (id == R.id.more_get_credits) {
            GetCreditsActivity.launchFromMoreTab(activity);
            // Records that the free-credits entry was clicked today.
            SharedPreferencesUtilCheckin.saveTodayHasClickFindTabFreeCredits();

        } else if (id == R.id.more_purchase_credits) {

            GaTracker.getInstance().trackLoadView(PurchaseActivity.tag, "[14]");
            Intent intent = new Intent(activity, PurchaseActivity.class);
            activity.startActivity(intent);
        } else if (id == R.id.more_settings) {

            Intent intent = new Intent(activity, MoreSettingsActivity.class);
            activity.startActivity(intent);

        } else if (id == R.id.more_notification_ringtone_back) {
            // move back
            rebindListeners();
        } else if (id == R.id.more_notification_back) {

            // move back
            rebindListeners();
        } else if (id == R.id.more_feedback_submit_layout) {
            progressDialog.show();

            SendLogTask sendLogTask = new SendLogTask();
            sendLogTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else if (id == R.id.more_call_records) {

            Bundle bundle = new Bundle();
            bundle.putBoolean("this_month_or_last_month", thisMonthOnly);
            Intent intent = new Intent(activity, CallRecordsActivity.class);
            intent.putExtras(bundle);
            activity.startActivity(intent);

        } else if (id == R.id.more_linearlayout_type) {
            showFeedbackDialog();
        } else if (id == R.id.radio_more_feedback_log) {
            // The feedback-log radio and its surrounding row both flip the same flag, so either
            // tap toggles it once.
            feedbackLogEnabled = !feedbackLogEnabled;
        } else if (id == R.id.linear_more_feedback_log_option) {
            feedbackLogEnabled = !feedbackLogEnabled;
        } else if (id == R.id.view_back) {
            // The back arrow finishes the host activity, unlike onBackPressed, which only moves
            // the task to the back.
            activity.finish();
        } else if (id == R.id.more_restore) {
            if (restoreHelper == null) {
                restoreHelper = new SubscriptionRestoreHelper();
            }
            restoreHelper.restore(activity);
        } else if (id == R.id.more_help_about_feedback) {

            FeedbackForMoreActivity.launch(activity, "Product Feedback", "");
        } else if (id == R.id.tv_terms_of_use) {
            openWebPage(UrlConstants.N, R.string.welcome_first_by_terms);
        } else if (id == R.id.tv_privacy_policy) {
            openWebPage(UrlConstants.G, R.string.more_help_about_privacy);
        } else if (id == R.id.iv_remove_ad_close || id == R.id.ll_remove_ad) {
            // If a new free number item exists, the user goes to package purchase (tracked as
            // "package"); otherwise to area-code entry for buying a number (tracked as "number").
            if (PrivatePhoneDataManager.getInstance().getNewFreeNumberItem() != null) {
                PackagePurchaseActivity.start(activity, true);
                AdsEventTracker.logBannerRemoveAdClick("package");
            } else {
                AdBuyPhoneNumberInputAreaCodeActivity.start(activity, false);
                AdsEventTracker.logBannerRemoveAdClick("number");
            }
        }
    }

    /**
     * The settings badge stays visible until the backup entry has been clicked once.
     */
    public void updateNewFeatureIcon() {
        if (isNotBackupClicked()) {
            settingsNewFeatureIcon.setVisibility(View.VISIBLE);
        } else {
            settingsNewFeatureIcon.setVisibility(View.GONE);
        }
    }


    public void onPause() {
    }

    /**
     * The id check makes this a no-op unless the panel was inflated with the expected root.
     */
    @Override
    public void rebindListeners() {
        if (firstPanel != null && firstPanel.getId() == R.id.more_first) {

            setupListeners();
        }
    }

    @Override
    public void handleEvent(int eventType, Object data) {

    }

    @Override
    public void handleRefreshUI(int eventType, Object data) {

    }

    /**
     * A negative font scale is clamped to 0 before formatting, so -1.0 becomes 0; a trailing space
     * is added. Any exception leaves the previous text in place.
     */
    private void updateCreditText() {
        try {
            float fontScale = DtAppInfo.getInstance().getFontScale();
            if (fontScale < 0) {
                fontScale = 0;
            }
            String TO_DISPLAY = ToolsForCallRate.GetCreditStrForCallRate(fontScale);
            String balanceTextString = TO_DISPLAY + " ";
            balanceText.setText(balanceTextString);
        } catch (Exception e) {

        }
    }

    /**
     * The new-version badge follows a stored flag and the credit text is always redrawn, but the
     * profile and head image are redrawn only while connected.
     */
    public final void refreshUi() {
        if (SPUtilNewUpdate.readIsShowRedSynble()) {
            setNewVersionVisible(true);
        } else {
            setNewVersionVisible(false);
        }

        updateCreditText();
        if (DtAppInfo.getInstance().isConnected()) {
            // Runs before the head image step because it installs a profile when none is cached,
            // and the user id is read from the profile next.
            refreshProfile();

            long userId = MyProfileManager.getProfile().getUserID();
            HeadImgMgr.getInstance().displayHeadFile(userId, HeadImgMgr.HeaderType.Elrania,
                    headImage, headImageUrl);
        }

    }

    /**
     * Called from initViews, rebindListeners and SendLogTask. When the stored refresh check
     * returns true, it requests the balance and the private number list, then records the time so
     * later calls skip the requests until the check passes again.
     */
    public final void setupListeners() {
        if (SharedPreferencesUtilCallFrequency.getRefreshBalanceTime()) {
            TpClient.getInstance().getMyBalance(new DTGetMyBalanceCmd());
            TpClient.getInstance().GetPrivateNumberList(new DTGetPrivateNumberListCmd());
            SharedPreferencesUtilCallFrequency.saveRefreshBalanceTime();
        }
        inviteLayout.setOnClickListener(this);
        getCreditsLayout.setOnClickListener(this);
        purchaseCreditsLayout.setOnClickListener(this);
        settingsLayout.setOnClickListener(this);

        // When logged out, DISCONNECTED is passed to setReconnectingState, whose body here is
        // empty.
        if (!AppConnectionManager.getInstance().isLoggedIn()) {
            setReconnectingState(ReconnectingLayout.ReconnectingLayoutState.DISCONNECTED);
        }
    }

    public void setReconnectingState(ReconnectingLayout.ReconnectingLayoutState state) {
    }

    /**
     * Set whether a new version is visible or not
     */
    public void setNewVersionVisible(boolean visible) {
        // The null check covers calls made before initViews has looked up the icon.
        ImageView ivNewVersion = newVersionIcon;
        if (ivNewVersion != null) {
            if (visible) {
                ivNewVersion.setVisibility(View.VISIBLE);
            } else {
                ivNewVersion.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Static: it touches no instance state, only the promotion manager.
     */
    public static void clearTopPromotion() {
        TopPromotionManager.getInstance().init();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePointGradeInfoEvent(PointUpdatedEvent pointUpdatedEvent) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleShowGetFreePhoneChanceDialogEvent(ShowGetFreePhoneChanceDialogEvent event) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleRedeemHotTimeRefreshEvent(PushContentEvent redeemHotTimeRefreshEvent) {
    }

    /**
     * Long.parseLong throws NumberFormatException if either stored id is null or not numeric.
     */
    public void updateProfile(boolean checkDetail) {
        long userId = Long.parseLong(DtAppInfo.getInstance().getUserIdValue());
        long elraniaId = Long.parseLong(DtAppInfo.getInstance().getElraniaId());

        // load head photo from database
        if (Global.userPhoto == null) {
            // Loaded from the database only while the global cache is still null.
            Global.userPhoto = ContactDbManager.getHeadImage(userId);
        }

        // no cached profile yet, build one from database or local info
        if (MyProfileManager.getProfile() == null) {
            DTUserProfileInfo profile = ContactDbManager.getDtUserProfile(userId);
            // When the database has no profile, a new one is built with the country name looked up
            // from the ISO code returned by getLastEvent.
            if (profile == null) {
                profile = new DTUserProfileInfo();
                String regionCode = DtAppInfo.getInstance().getLastEvent();
                profile.address_country = ToolsForCountryCode.GetCountryNameForIsoCode(regionCode);
            }
            // Both ids overwrite whatever the database profile held.
            profile.userID = userId;
            profile.elraniaID = elraniaId;
            MyProfileManager.setProfile(profile);
            String idStr = activity.getResources().getString(R.string.elrania_id_id);
            elraniaIdText.setText(idStr + " " + String.valueOf(elraniaId));
            // Returns early, so the name is not written on this first pass; a later call takes the
            // cached-profile path and sets it.
            return;
        }
        String idStr = activity.getResources().getString(R.string.elrania_id_id);
        elraniaIdText.setText(idStr + " " + DtAppInfo.getInstance().getElraniaId());

        String userName = MyProfileManager.getProfile().getFullName();
        // An empty full name leaves the name view's previous text unchanged.
        if ("".equals(userName)) {
            return;
        }
        profileName.setText(MyProfileManager.getProfile().getFullName());
    }

    public void refreshProfile() {
        updateProfile(false);
    }

    /**
     * Static helpers used by the broadcast receiver and SendLogTask to reach this instance's
     * members.
     */
    public static void refreshCredits(MoreLayout moreLayout) {
        moreLayout.updateCreditText();
    }

    public static DTActivity getActivity(MoreLayout moreLayout) {
        return moreLayout.activity;
    }

    public static CustomProgressDialog getProgressDialog(MoreLayout moreLayout) {
        return moreLayout.progressDialog;
    }
}
