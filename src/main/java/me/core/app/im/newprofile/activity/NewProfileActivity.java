/*
 * Shows the signed-in user's account settings screen: name, gender, head image and ID, plus rows
 * for devices, subscription, phone and email linking, and password setup with a protection toggle.
 * onCreate reads the profile type, builds the views, registers three broadcast receivers and a
 * UI-event listener for command 276, then requests a profile download whose response refreshes the
 * name and gender. onStart wires the click listeners and row titles, onResume syncs the protection
 * toggle, and onDestroy unregisters everything. Login and disconnect broadcasts enable or dim the
 * phone, email and password rows. With profile type 1, leaving while the profile is incomplete
 * asks for confirmation first.
 */
package me.core.app.im.newprofile.activity;

import app.dialog.CustomDialog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;

import org.greenrobot.eventbus.Subscribe;

import me.core.app.im.activity.LinkSecondPhoneActivity;
import me.core.app.im.activity.ManageSubscriptionActivity;
import me.core.app.im.activity.MoreBindEmailActivity;
import me.core.app.im.activity.MoreBindSecondPhoneNumActivity;
import me.core.app.im.activity.MoreMyDevicesActivity;
import me.core.app.im.activity.MoreSetupPasswordActivity;
import me.core.app.im.event.ActivateLaterEvent;
import me.core.app.im.event.ImageUploaderCompleteEvent;
import me.core.app.im.headimg.HeadImgMgr;
import me.core.app.im.layouts.ReconnectingLayout;
import me.core.app.im.manager.ActivationManager;
import me.core.app.im.manager.AppConnectionManager;
import me.core.app.im.manager.CountryAppAuthConfigManager;
import me.core.app.im.manager.MyProfileManager;
import me.core.app.im.manager.ContactManager;
import me.core.app.im.manager.CountryAppAuthConfigManager.AuthConfigCallback;
import me.core.app.im.manager.HdImageManager;
import me.core.app.im.manager.NotificationSettings;
import me.core.app.im.manager.UiEventDispatcher;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.UiEventListener;
import me.core.app.im.util.BindType;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.SharedPreferenceUtilMoreSettings;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTDownloadProfileResponse;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.ThreadMode;

import app.stats.GaTracker;

public class NewProfileActivity extends NewProfileBaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener,
        UiEventListener {

    private static final String TAG = "NewProfileActivity";

    private RelativeLayout myDeviceLayout;
    private RelativeLayout rlSubscription;
    private RelativeLayout linkPhoneNumberLayout;
    private RelativeLayout linkEmailLayout;
    private TextView linkPhoneNumberTextView;
    private TextView linkEmailTextView;
    private View linkPhoneNumberDivide;
    private TextView mNameTextView;
    private TextView setupPasswordLayoutText;

    private RelativeLayout setupPasswordLayout;
    private ToggleButton protectionBtn;
    private RelativeLayout passwordProtectionLayout;
    private View setupPasswordDivider;


    private String mCreditTipStr;

    /**
     * Indexed by the profile's gender value: 0 gives male, 1 female and 2 other; refreshUserInfo
     * ignores any value outside 0..2.
     */
    public static int[] FENDER_STRING_RES = {
            R.string.male,
            R.string.female,
            R.string.calling_rates_type_Other
    };

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, NewProfileActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Returns without starting anything when no profile is loaded. Otherwise it starts for result
     * with request code 5030, and the profile_type extra is read back in onCreate, where 1 turns
     * on the incomplete-profile confirmation.
     */
    public static void start(Activity activity, int profileType) {
        if (MyProfileManager.getProfile() == null) {
            return;
        }

        Intent intent = new Intent(activity, NewProfileActivity.class);
        intent.putExtra("profile_type", profileType);
        activity.startActivityForResult(intent, 5030);
    }

    /**
     * These static wrappers let receivers, callbacks and the back-press lambda reach the private
     * instance methods they forward to.
     */
    public static void triggerBackBtnClick(NewProfileActivity activity) {
        activity.onClickBackBtn();
    }

    public static void refreshLinkPhoneNumberTitle(NewProfileActivity activity) {
        activity.setLinkPhoneNumberTitle();
    }

    public static void refreshHeadImage(NewProfileActivity activity) {
        activity.showHeadImage();
    }


    @Override
    public int getLayoutRes() {
        return R.layout.activity_new_profile_credit;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Read before initView, which uses it to decide whether the title's left button is routed
        // through this activity's onClick.
        mProfileType = getIntent().getIntExtra("profile_type", 0);
        String creditStr = getString(R.string.more_get_credits_credits);
        // Becomes the message of showConfirmDialog; the format string gets "5" and the localized
        // credits word as its two arguments.
        mCreditTipStr = String.format(getString(R.string.facebook_complete_info), "5", creditStr);

        initView();

        IntentFilter filter = new IntentFilter();
        filter.addAction("refresh_my_profile_head_img");
        registerReceiver(mReceiver, filter);

        // Registered before the download request below, so handleEvent can receive the command-276
        // response to it.
        UiEventDispatcher.getInstance().registerListener(276, this);

        ContactManager.downloadUserProfile(DtAppInfo.getInstance().getUserIdLong());
        // Registers the account receivers and looks up the account rows; setListenerForMyAccount
        // in onStart and setNetworkConnectionState dereference these row references.
        onCreateMyAccount();

        // System back presses go through onClickBackBtn, so the confirmation dialog also guards
        // the hardware back key.
        registerBackPressedCallback(true, () -> triggerBackBtnClick(NewProfileActivity.this));
    }

    /**
     * Reacts only to the head-image refresh action registered in onCreate, and is unregistered in
     * onDestroy.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("refresh_my_profile_head_img".equals(action)) {
                refreshHeadImage(NewProfileActivity.this);
            }
        }
    };

    private void initView() {

        mTitleView.hideRightView();
        mTitleView.setCenterText(R.string.more_account_settings);

        TextView txtElraniaId = findViewById(R.id.elrania_id);
        txtElraniaId.setText(DtAppInfo.getInstance().getElraniaId());

        mHeadImage = findViewById(R.id.contact_head_img);
        showHeadImage();
        mNameTextView = findViewById(R.id.name_text);

        // Only type 1 replaces the title's left-click handler with this activity; onClick then
        // recognizes the left view by id and dispatches a back press.
        if (mProfileType == 1) {
            mTitleView.setOnLeftClick(this);
        }

        // The phone row and its divider are shown only when the callback reports false; a true
        // result from a purchase or an error hides both.
        whetherShowBindNumber(isBind -> {
            if (!isBind) {
                linkPhoneNumberLayout.setVisibility(View.VISIBLE);
                linkPhoneNumberDivide.setVisibility(View.VISIBLE);
            } else {
                linkPhoneNumberLayout.setVisibility(View.GONE);
                linkPhoneNumberDivide.setVisibility(View.GONE);
            }
        });

        refreshUserInfo();
    }

    private void whetherShowBindNumber(CountryAppAuthConfigManager.BooleanCallback callback) {
        CountryAppAuthConfigManager.whetherFirstToSubOrCredits(3,
                new AuthConfigCallback() {
                    // Type 3 answers only through the last three methods: a number to bind means
                    // false, a purchase or an error true.
                    @Override
                    public void onFraudCountryAction() {
                        callback.onResult(false);
                    }

                    @Override
                    public void onPurchaseRequired() {
                        callback.onResult(true);
                    }

                    @Override
                    public void onError() {
                        callback.onResult(true);
                    }

                    @Override
                    public void onNoAuthRequired() {
                    }

                    @Override
                    public void onEmailAuth() {
                    }

                    @Override
                    public void onNoCallPreAction() {
                    }

                    @Override
                    public void onSubscribeAction() {
                    }

                    @Override
                    public void onBuyCoinAction() {
                    }
                });
    }

    /**
     * getProfile() is dereferenced directly, so a profile must be loaded. An empty name or an
     * out-of-range gender leaves the layout's default text and color.
     */
    private void refreshUserInfo() {
        mName = MyProfileManager.getProfile().getFullName();
        if (!TextUtils.isEmpty(mName)) {
            mNameTextView.setText(mName);
            mNameTextView.setTextColor(getResources().getColor(R.color.color_gray_222222));
        }

        mGender = MyProfileManager.getProfile().gender;
        // For example, gender 1 shows the female string in dark gray, while -1 or 3 fails the
        // range check and leaves the text unchanged.
        if ((mGender >= 0) && (mGender < FENDER_STRING_RES.length)) {
            mGenderText.setText(FENDER_STRING_RES[mGender]);
            mGenderText.setTextColor(getResources().getColor(R.color.color_gray_222222));
        }
    }

    private void onClickBackBtn() {
        // When haven't completed profile, show a confirmation dialog to prevent
        // clicking back key from leaving the profile
        if (mProfileType == 1 &&
                !MyProfileManager.hasCompleteProfile()) {
            showConfirmDialog();
        } else {
            // Reached for any type other than 1, or when the profile is already complete.
            finish();
        }
    }

    private void showHeadImage() {
        HeadImgMgr.getInstance().displayHeadImgWithName(MyProfileManager.getProfile().getUserID(), HeadImgMgr.HeaderType.Elrania, mHeadImage, mName);
    }


    @Override
    public void onClick(View v) {
        // The left title view reaches this handler only for type 1. dispatchBackPressed runs the
        // callback registered in onCreate, which ends in onClickBackBtn.
        if (v.getId() == mTitleView.getLeftView().getId()) {
            dispatchBackPressed();
        } else {
            onClickMyAccount(v);
        }
    }

    public void onClickMyAccount(View v) {
        int id = v.getId();
        if (id == R.id.more_my_device) {
            Intent intent = new Intent(this, MoreMyDevicesActivity.class);
            startActivity(intent);
        } else if (id == R.id.more_bind_phone) {
            // The phone and email rows turn unclickable before navigating, which blocks repeated
            // taps. They become clickable again when onStart reattaches their listeners, because
            // setOnClickListener makes a view clickable, or when a CONNECTED state arrives.
            linkPhoneNumberLayout.setClickable(false);
            onClickLinkPhoneNumber();
        } else if (id == R.id.more_bind_email) {
            linkEmailLayout.setClickable(false);
            onClickLinkEmailAddress();
        } else if (id == R.id.more_setup_password) {
            onClickSetupPassword();
        } else if (id == R.id.more_subscription) {
            Intent i = new Intent(this, ManageSubscriptionActivity.class);
            startActivity(i);
        }
    }

    private void onClickSetupPassword() {
        // When the send count equals BindType.UNBIND, only the explanatory dialog is shown and the
        // password screen is not opened.
        if (DtAppInfo.getInstance().getSendCount() == BindType.UNBIND) {
            showNoBindDialog();
        } else {
            // Passes "modify" when a stored value exists and "setup" otherwise;
            // MoreSetupPasswordActivity receives it as the "type" extra.
            if (checkHavePassword()) {
                startSetupPassword("modify");
            } else {
                startSetupPassword("setup");
            }
        }

    }

    private void showNoBindDialog() {
        String title = getResources().getString(R.string.more_setup_password);
        String msg = getResources().getString(R.string.more_setup_password_bind_tip);
        String ok = getResources().getString(R.string.ok);
        CustomDialog.createOneButtonDialog(this, title, msg, null, ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

    }


    private void startSetupPassword(String type) {
        try {
            Intent i = new Intent(this, MoreSetupPasswordActivity.class);
            i.putExtra("type", type);
            startActivity(i);
        } catch (Throwable e) {

        }
    }

    /**
     * Returns true only when getLastSoundKey gives a non-null, non-empty string;
     * checkProtectionBtnState uses the same test.
     */
    private boolean checkHavePassword() {
        String password = NotificationSettings.getInstance().getLastSoundKey();
        if (password == null || password.isEmpty()) {
            return false;

        } else {
            return true;
        }
    }


    /**
     * Returns quietly until initMoreMyAccount has found the row. Priority order: an unverified
     * phone shows the verify prompt, then non-empty pending info is shown verbatim, else the
     * default link prompt.
     */
    private void setLinkPhoneNumberTitle() {
        if (linkPhoneNumberTextView == null) {
            return;
        }

        if (!DtAppInfo.getInstance().getUnverifiedPhone().isEmpty()) {
            linkPhoneNumberTextView.setText(R.string.more_verify_your_phone_number);
        } else {
            if (DtAppInfo.getInstance().getPendingAdInfo().isEmpty()) {
                linkPhoneNumberTextView.setText(R.string.more_link_your_phone_number);
            } else {
                linkPhoneNumberTextView.setText(DtAppInfo.getInstance().getPendingAdInfo());
            }
        }

    }


    /**
     * Priority order: non-empty adwords info is shown verbatim, else the verify prompt when an
     * unverified email exists, else the link prompt.
     */
    private void setLinkeEmailItemTitle() {
        if (linkEmailTextView == null) {
            return;
        }
        if (DtAppInfo.getInstance().getAdwordsInfo() != null && !DtAppInfo.getInstance().getAdwordsInfo().equals("")) {
            linkEmailTextView.setText(DtAppInfo.getInstance().getAdwordsInfo());
        } else {
            if (DtAppInfo.getInstance().getUnverifiedEmail().isEmpty()) {
                linkEmailTextView.setText(R.string.more_link_email_address);
            } else {
                linkEmailTextView.setText(R.string.more_veiry_email_address);
            }
        }
    }

    /**
     * Uses the same pending-info test that chose the row title. When empty, it opens
     * LinkSecondPhoneActivity with TypeLinkPhone 1 and this class as trigger source; otherwise it
     * opens MoreBindSecondPhoneNumActivity.
     */
    private void onClickLinkPhoneNumber() {
        if (DtAppInfo.getInstance().getPendingAdInfo().isEmpty()) {
            Bundle bundle = new Bundle();
            bundle.putInt("TypeLinkPhone", 1);
            LinkSecondPhoneActivity.putTriggerSource(bundle, NewProfileActivity.class);

            Intent gotoSMSVerifyAc = new Intent(this, LinkSecondPhoneActivity.class);
            gotoSMSVerifyAc.putExtras(bundle);

            startActivity(gotoSMSVerifyAc);

        } else {
            Intent gotoVerifyAc = new Intent(this, MoreBindSecondPhoneNumActivity.class);
            startActivity(gotoVerifyAc);
        }
    }


    private void onClickLinkEmailAddress() {
        Intent goToLinkEmailAc = new Intent(this, MoreBindEmailActivity.class);
        startActivity(goToLinkEmailAc);
    }


    /**
     * Activate-later and unregister-success refresh both row titles, a profile change refreshes
     * only the phone title, and any other registered action causes no update.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BroadcastAction.ACTIVATE_EMAIL_LATER)) {
                updateUI();
            } else if (intent.getAction().equals(BroadcastAction.UNREGISTER_EAMIL_SUCCESS)) {
                updateUI();
            } else if (intent.getAction().equals(BroadcastAction.BIND_EMAIL_CHANGED)) {
                // No refresh for this action
            } else if (BroadcastAction.MY_PROFILE_CHANGED_NOTIFICATION.equals(intent.getAction())) {
                refreshLinkPhoneNumberTitle(NewProfileActivity.this);
            }
        }
    };


    /**
     * Mirrors login success or disconnection onto the clickable state of the account rows.
     */
    private BroadcastReceiver mAppLoginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(BroadcastAction.APP_LOGIN_SUCCESS)) {
                setNetworkConnectionState(ReconnectingLayout.ReconnectingLayoutState.CONNECTED);
            } else if (intent.getAction().equals(BroadcastAction.APP_DISCONNECTED)) {
                setNetworkConnectionState(ReconnectingLayout.ReconnectingLayoutState.DISCONNECTED);
            }
        }
    };


    public void updateUI() {
        setLinkPhoneNumberTitle();
        setLinkeEmailItemTitle();
    }

    public void onClickName(View v) {
        NameEditActivity.start(this, 1, mName, mProfileType);
    }


    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            NotificationSettings.getInstance().setHasUnreadMark(true);
            GaTracker.getInstance().sendEvent("password_protection", "open_password_protection", null, 0L);
        } else {
            NotificationSettings.getInstance().setHasUnreadMark(false);
            GaTracker.getInstance().sendEvent("password_protection", "close_password_protection", null, 0L);
        }
        SharedPreferenceUtilMoreSettings.SaveLocalProptiesForMore(this);
    }

    /**
     * If there is no password, the button is not enabled.
     */
    private void checkProtectionBtnState() {
        // With a stored password, the protection row and divider are shown, the toggle is enabled
        // and checked to match the stored flag, and the label reads modify. onStart has already
        // attached the listener, so each setChecked that changes the state also runs
        // onCheckedChanged, which rewrites the flag and sends an event.
        if (NotificationSettings.getInstance().getLastSoundKey() != null && !NotificationSettings.getInstance().getLastSoundKey().isEmpty()) {
            passwordProtectionLayout.setVisibility(View.VISIBLE);
            setupPasswordDivider.setVisibility(View.VISIBLE);
            protectionBtn.setEnabled(true);

            if (NotificationSettings.getInstance().isHasUnreadMark()) {
                protectionBtn.setChecked(true);
            } else {
                protectionBtn.setChecked(false);
            }

            setupPasswordLayoutText.setText(R.string.modify_password);
        } else {
            protectionBtn.setChecked(false);
            protectionBtn.setEnabled(false);
            passwordProtectionLayout.setVisibility(View.GONE);
            setupPasswordDivider.setVisibility(View.GONE);
            setupPasswordLayoutText.setText(R.string.more_setup_password);
        }
    }


    /**
     * Registers the two account receivers that onDestroyMyAccount unregisters, then looks up the
     * rows.
     */
    private void onCreateMyAccount() {
        IntentFilter i = new IntentFilter();
        i.addAction(BroadcastAction.ACTIVATE_EMAIL_LATER);
        i.addAction(BroadcastAction.UNREGISTER_EAMIL_SUCCESS);
        i.addAction(BroadcastAction.BIND_EMAIL_CHANGED);
        i.addAction(BroadcastAction.MY_PROFILE_CHANGED_NOTIFICATION);
        i.addAction(BroadcastAction.REFRESH_PROFILE);
        this.registerReceiver(mBroadcastReceiver, i);

        IntentFilter ia = new IntentFilter();
        ia.addAction(BroadcastAction.APP_LOGIN_SUCCESS);
        ia.addAction(BroadcastAction.APP_DISCONNECTED);
        this.registerReceiver(mAppLoginReceiver, ia);

        initMoreMyAccount();
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, so
     * this must pair with the registrations in onCreateMyAccount.
     */
    private void onDestroyMyAccount() {
        this.unregisterReceiver(mBroadcastReceiver);
        this.unregisterReceiver(mAppLoginReceiver);
    }


    private void initMoreMyAccount() {
        myDeviceLayout = findViewById(R.id.more_my_device);
        rlSubscription = findViewById(R.id.more_subscription);
        linkPhoneNumberLayout = findViewById(R.id.more_bind_phone);
        linkPhoneNumberDivide = findViewById(R.id.link_phone_divide);
        linkEmailLayout = findViewById(R.id.more_bind_email);
        linkPhoneNumberTextView = findViewById(R.id.more_bind_phone_text);
        linkEmailTextView = findViewById(R.id.more_link_email_text);
        setupPasswordLayout = findViewById(R.id.more_setup_password);
        setupPasswordLayoutText = findViewById(R.id.more_setup_password_text);
        protectionBtn = findViewById(R.id.more_password_protection_button);
        passwordProtectionLayout = findViewById(R.id.more_password_protection);
        setupPasswordDivider = findViewById(R.id.more_setup_password_devider);
    }

    /**
     * Runs on every onStart, so the row titles refresh when returning from the linking screens.
     * When logged out the rows are dimmed; only an APP_LOGIN_SUCCESS broadcast switches them back
     * to CONNECTED.
     */
    private void setListenerForMyAccount() {
        setLinkPhoneNumberTitle();
        setLinkeEmailItemTitle();

        myDeviceLayout.setOnClickListener(this);
        rlSubscription.setOnClickListener(this);
        linkPhoneNumberLayout.setOnClickListener(this);
        linkEmailLayout.setOnClickListener(this);
        setupPasswordLayout.setOnClickListener(this);

        protectionBtn.setOnCheckedChangeListener(this);

        ActivationManager.getInstance().checkUnverifiedEmailNow();

        if (!AppConnectionManager.getInstance().isLoggedIn()) {
            setNetworkConnectionState(ReconnectingLayout.ReconnectingLayoutState.DISCONNECTED);
        }
    }

    /**
     * DISCONNECTED makes three rows unclickable and sets the phone and email backgrounds to alpha
     * 100 of 255; CONNECTED restores clickability and sets alpha 255. Any other state changes
     * nothing.
     */
    public void setNetworkConnectionState(ReconnectingLayout.ReconnectingLayoutState state) {
        if (state == ReconnectingLayout.ReconnectingLayoutState.DISCONNECTED) {
            linkPhoneNumberLayout.setClickable(false);
            linkEmailLayout.setClickable(false);
            setupPasswordLayout.setClickable(false);
            linkPhoneNumberLayout.getBackground().setAlpha(100);
            linkEmailLayout.getBackground().setAlpha(100);
        } else if (state == ReconnectingLayout.ReconnectingLayoutState.CONNECTED) {
            linkPhoneNumberLayout.setClickable(true);
            linkEmailLayout.setClickable(true);
            setupPasswordLayout.setClickable(true);
            linkPhoneNumberLayout.getBackground().setAlpha(255);
            linkEmailLayout.getBackground().setAlpha(255);
        }
    }

    @Override
    public void handleRefreshUI(int command, Object param) {

    }

    @Override
    public void handleEvent(int command, Object param) {
        // Acts only on command 276 with error code 0 and a profile whose user ID matches the
        // current user; downloads for other users are ignored. It then refreshes the name and
        // gender and requests the HD image URL.
        if (command == 276) {
            DTDownloadProfileResponse response = (DTDownloadProfileResponse) param;
            if (response.getErrCode() == 0) {
                if (response.profileInfo != null && response.profileInfo.getUserID() == DtAppInfo.getInstance().getUserIdLong()) {
                    refreshUserInfo();
                    HdImageManager.getInstance().requestMyHdImageUrl();
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        setListenerForMyAccount();
        MyProfileManager.uploadFailedProfileIfNeeded();
    }

    @Override
    public void onResume() {
        super.onResume();
        checkProtectionBtnState();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleActivateLaterEvent(ActivateLaterEvent event) {
        TZLog.i(TAG, "onEventMainThread message data changed");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes each registration made in onCreate: the head-image receiver, the two account
        // receivers and the UI-event listener.
        unregisterReceiver(mReceiver);
        onDestroyMyAccount();
        UiEventDispatcher.getInstance().unregisterListener(this);
    }


    /**
     * The back button logs Skip, dismisses the dialog and finishes the activity; continue logs
     * Continue and only dismisses, keeping the user on the screen.
     */
    private void showConfirmDialog() {
        CustomDialog.createTwoButtonDialog(this,
                getString(R.string.warning),
                mCreditTipStr,
                null,
                getString(R.string.back),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int which) {
                        GaTracker.getInstance().trackClickAction("UserProfile", "CreditProfile", "Skip");
                        dlg.dismiss();
                        finish();
                    }
                },
                getString(R.string.btn_continue),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int which) {
                        GaTracker.getInstance().trackClickAction("UserProfile", "CreditProfile", "Continue");
                        dlg.dismiss();
                    }
                });
    }


    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleImageUploaderCompleteEvent(ImageUploaderCompleteEvent event) {
        super.handleImageUploaderCompleteEvent(event);
        // A canceled upload leaves the current head image as it is.
        if (event.isCanceled()) {
            return;
        }

        // Reload header image after a short delay
        if (mHeadImage != null) {
            // After 300 ms the stored HD head file (size argument 2) is preferred, then the temp
            // file path, and the bitmap is decoded directly. If neither file exists or decoding
            // returns null, the image falls back to showHeadImage.
            mHeadImage.postDelayed(new Runnable() {
                @Override
                public void run() {
                    long userId = MyProfileManager.getProfile().getUserID();
                    File hdImg = HeadImgMgr.getInstance().getHeadFile(HeadImgMgr.HeaderType.Elrania, userId, 2);
                    String path = HeadImgMgr.getInstance().getTempFilePath(HeadImgMgr.HeaderType.Elrania, userId, 2);
                    File tempHdImg = null;
                    if (path != null) {
                        tempHdImg = new File(path);
                    }

                    File targetImg = ((hdImg != null) && (hdImg.exists())) ? hdImg
                            : (((tempHdImg != null) && (tempHdImg.exists())) ? tempHdImg : null);

                    if (targetImg != null) {
                        Bitmap b = BitmapFactory.decodeFile(targetImg.getAbsolutePath());
                        if (b != null) {
                            mHeadImage.setImageBitmap(b);
                            return;
                        }
                    }

                    refreshHeadImage(NewProfileActivity.this);
                }
            }, 300);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Non-OK results also skip super.onActivityResult. Request 1 matches
        // NameEditActivity.start(this, 1, ...), whose result carries the new name in extra_name.
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 1:
                mName = data.getStringExtra("extra_name");
                mNameTextView.setText(mName);
                mNameTextView.setTextColor(getResources().getColor(R.color.color_gray_222222));

        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
