/*
 * Settings screen for one owned private phone number, which arrives as a serialized item in the
 * launch intent. onCreate snapshots the item's flags, then binds the views, whose listeners write
 * edits straight into the shared item field. Leaving through the back control or back press runs
 * savePrivatePhoneSetting, which uploads only when the item differs from the snapshot; the result
 * returns as UI event 2052 in handleEvent, and a handler message then shows a toast and closes the
 * screen. Receivers and EventBus subscribers replace or patch the item on list refresh,
 * reactivation, year extension or port-out replies, then rebind the views.
 */
package me.core.app.im.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import java.util.Locale;

import me.core.app.im.datatype.DTApplyPortoutNumberResponse;
import me.core.app.im.datatype.DTGetPrivateNumberListCmd;
import me.core.app.im.event.CanFreeTrialVoiceMailEvent;
import me.core.app.im.event.ExtendOneYearEvent;
import me.core.app.im.event.LayoutNumberRefreshView;
import me.core.app.im.event.PrivatePhoneReNewSuccessEvent;
import me.core.app.im.googleplay.burn.SubsBurnHelper;
import me.core.app.im.googleplay.burnplanupgrade.BurnPlanUpgradeActivity;
import me.core.app.im.invite.InviteUtil;
import me.core.app.im.manager.AppConnectionManager;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.PrivatePhoneOrderPriceManager;
import me.core.app.im.manager.UiEventDispatcher;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.UiEventListener;
import me.core.app.im.phonenumber.buy.model.GAForOptimizingPhoneNumber;
import me.core.app.im.phonenumber.buy.model.PrivatePhoneNumberBuyMethodModel;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager;
import me.core.app.im.phonenumber.privatephone.ApplyPortoutNumberManager;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneDataManager;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneDbUtil;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneDialogs;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneHelper;
import me.core.app.im.phonenumber.privatephone.VoicemailManager;
import me.core.app.im.phonenumber.privatephone.VoicemailUtils;
import me.core.app.im.phonenumberadbuy.event.PackageNumberTracker;
import me.core.app.im.phonenumberadbuy.event.TZEventForAdBuy;
import me.core.app.im.phonenumberadbuy.manager.AdBuyPhoneNumberManager;
import me.core.app.im.phonenumberadbuy.numberpackage.PackagePurchaseActivity;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.AppSeeUtil;
import me.core.app.im.util.BindType;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.DTSystemContext;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.PhoneNumberUtils;
import me.core.app.im.util.SharedPreferencesUtil;
import me.core.app.im.util.SpecialCharacterUtil;
import me.core.app.im.util.TimeUtil;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.util.ToolsForTime;
import me.core.app.im.util.ToolsForToggleButton;
import me.core.app.im.util.UserIdentityCheckUtils;
import me.core.app.im.util.extension.ResponseExtensionKt;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.ThreadMode;

import app.dialog.CustomDialog;
import ui.donotdisturb.DndSwitchController;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import apptype.UrlConstants;
import app.sms.SmsManager;
import app.stats.GaTracker;
import app.analytics3.PhoneNumberBuyTracker;
import app.dialog3.DialogFactory;
import app.donotdisturb.DoNotDisturbPresenter;

/**
 * Implements UiEventListener to receive the upload result (command 2052, registered in onStart)
 * and View.OnClickListener so a single onClick dispatches on view id for most clickable rows.
 */
public class PrivatePhoneSettingActivity extends DTActivity implements UiEventListener, View.OnClickListener
{
    /**
     * Text shown in mDisplayNameTV when the rename editor opened; the Done handler restores it if
     * the user confirms an empty name.
     */
    private String oldDisplayName;
    /**
     * Baseline name set by setDisplayName; resetDisplayName marks the setting as changed only when
     * the edited name differs from it.
     */
    private String originalDisplayName;
    private TextView mTitle;
    /**
     * Intent extra key for the item, also used when launching the voicemail, mute and year-pay
     * screens and when reading the item the voicemail and mute screens return.
     */
    public static final String INTENT_PRIVATE_PHONE_ITEM_OF_MINE = "PrivatePhoneItemOfMine";

    /**
     * The number being edited. Listeners mutate it in place, and it is replaced by the receivers,
     * by updatePrivateNumberSetting and in onCreate; most methods read it without a null check,
     * relying on onCreate having rejected a null item.
     */
    private PrivatePhoneItemOfMine item;

    private TextView nameEditText;
    private EditText mDisplayNameET;
    /**
     * A single watcher instance, so the rename editor can remove and re-add it without stacking
     * duplicates.
     */
    private final SpecialCharTextWatcher mSpecialCharTextWatcher = new SpecialCharTextWatcher();
    private TextView mDisplayNameTV;
    private RadioGroup mDisplayNameCheck;
    private LinearLayout mBackLayout;
    private TextView mNoBindUserTipsTV;

    private LinearLayout willExpireLayout;
    private TextView willExpireDaysText;
    private TextView willExpireRenewText;
    private RelativeLayout mAutoRenewLayout;
    private ToggleButton mAutoRenewToggle;

    private TextView phoneText;
    private TextView phoneChangeText;

    private TextView phoneGainTimeText;

    private RelativeLayout muteLayout;
    private LinearLayout voiceMailLayout;

    private TextView forwardPhoneEditText;
    private TextView forwardPhoneEditTextNoNumber;
    private LinearLayout forwardPhoneLayout;
    private RelativeLayout forwardPhoneDisplayLayout;
    private TextView forwardPhoneText;

    private ToggleButton primaryToggle;
    private ToggleButton suspendToggle;
    private ToggleButton forwardToggle;
    
    private ViewGroup mLayoutPackage;

    private LinearLayout primaryLayout;

    private LinearLayout noteLayout;
    private LinearLayout mPrivatePhoneRuningLayout;
    //GV Suspended status
    private LinearLayout mGVNumberSuspendLayout;
    private LinearLayout mPrivatePhoneOperateLayout;
    private TextView noteTipText;
    private TextView mSuspendReason;
    private TextView mSuspendExpireDate;
    private Button mSuspendReactive;
    
    private ImageView mMuteSetIcon;
    private ImageView mVoiceMailIcon;
    
    private RelativeLayout deleteNumberLayout;
    private View deleteNumberDivide;
    
    private LinearLayout mPortoutLayout;
    private ImageView itemPhoneNumAlert;

    private TextView mTvPayYear;
    private String mPhoneNumber;

    /**
     * Kept in a field so the confirm button's own listener can dismiss the dialog it belongs to.
     */
    private Dialog mConfirmPayYearDialog;

    /**
     * Drives the do-not-disturb toggle; given the item in initView, handed the replacement in
     * updatePrivateNumberSetting and refreshed in onDestroy.
     */
    private DoNotDisturbPresenter doNotDisturbPresenter;

    /**
     * Launch helper; onCreate reads the item back with getSerializableExtra under the same key,
     * and the other extras it reads default to 0 or false.
     */
    public static void start(Activity activity, PrivatePhoneItemOfMine item) {
        Intent intent = new Intent(activity, me.core.app.im.activity.PrivatePhoneSettingActivity.class);
        intent.putExtra(INTENT_PRIVATE_PHONE_ITEM_OF_MINE, item);
        activity.startActivity(intent);
    }

    private LinearLayout mPurchaselayout;
    private LinearLayout mPurchasePayYearLayout;

    private Activity mActivity;
    private static String tag = "PrivatePhoneSettingActivity";

    /**
     * START is set in onStart and DESTROY in onDestroy; the handler, the progress dialog and its
     * timeout check it so nothing is shown after destruction. A stopped but not yet destroyed
     * screen still counts as START.
     */
    private int activityStatus = START;
    public static final int DESTROY = 1;
    public static final int START = 0;
    /**
     * Message codes that handleEvent posts to mHandler once the upload result is known.
     */
    private final int REFRESH_SAVE_OK = 2;
    private final int REFRESH_SAVE_ERROR = 3;

    /**
     * Price chosen by initPayYearView from the order rank; used in the pay-year label, the
     * confirmation text and the handleExtendYear call. It stays 0 if no rank branch matches.
     */
    private int mPriceForPayYear;
    public static final String FROM_MANAGER_GET_VIEW = "FromManagerGetView";
    /**
     * True when opened with FROM_MANAGER_GET_VIEW; gotoPrivatePhoneMgrViewOrFinish then relaunches
     * the main screen before finishing, unless mIsfromExpiredDialog is also set.
     */
    private boolean isFromManagerGetView = false;
    /**
     * Forces an upload in savePrivatePhoneSetting even when isChanged finds no flag difference;
     * set by a rename, a new forward number or a voicemail/block update, and cleared after an
     * in-place save.
     */
    private boolean isUpdateSetting = false;
    /**
     * Computed in onCreate before initView runs; when true, initView disables the suspend toggle.
     */
    private boolean mBUnbindNeedSuspend = false;
    private int position;
    private Resources mRes;
    /**
     * Item returned by the voicemail or mute screen, compared with item in
     * updatePrivateNumberSetting.
     */
    private PrivatePhoneItemOfMine newItem;
    private boolean mIsfromExpiredDialog = false;
    
    /**
     * Request codes for the voicemail and mute screens; onActivityResult handles both results the
     * same way.
     */
    public static final int INTENT_GOTO_VOICEMAIL = 12;
    public static final int INTENT_GOTO_MUTE = 13;
    /**
     * Set by updatePrivateNumberSetting just before saving; handleEvent then clears it together
     * with isUpdateSetting instead of posting REFRESH_SAVE_OK, so the screen stays open after a
     * voicemail or block change.
     */
    private boolean isPrivateNumberSettingUpdateRightNow = false; 
    
    /**
     * Request codes for package purchase, port-out and burn-plan upgrade; onActivityResult acts on
     * the first and third.
     */
    public static final int REQUEST_CODE_PACKAGE_PURCHASE = 0x1000;
    public static final int REQUEST_CODE_PORT_OUT = 0x0064;
    public static final int REQUEST_CODE_BURN_PLAN_UPGRADE = 0x1001;
    /**
     * Left empty; the upload result is consumed in handleEvent instead.
     */
    @Override
	public void handleRefreshUI(int commandId, Object info)
	{
	}

    /**
     * Values of the free-trial voicemail flag kept in shared preferences: -1 until a reply has
     * been stored, then 1 or 2 as reported by CanFreeTrialVoiceMailEvent.
     */
    public static final int NEVER_QUERY_USER_CAN_FREE_TRIAL_VOICE_MAIL = -1;
    public static final int USER_CAN_FREE_TRIAL_VOICE_MAIL = 0 + 1;
    public static final int USER_NO_FREE_TRIAL_VOICE_MAIL = 0 + 2;
    /**
     * Handler built with the no-argument constructor, so it binds to the looper of the thread that
     * constructs the activity. It handles only the two save-result codes; Runnables posted with
     * postDelayed, as in showInputKeyboard, run directly and never reach handleMessage.
     */
    public Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case REFRESH_SAVE_OK:
                    // Skips the toast and navigation once onDestroy has marked the activity
                    // destroyed.
                    if (activityStatus == START)
                    {
                        PrivatePhoneHelper.showSetupResultToast(DTApplication.getInstance(), true);
                        // Both outcomes leave the screen; a failed save only changes which toast
                        // appears.
                        gotoPrivatePhoneMgrViewOrFinish();
                    }
                    break;
                case REFRESH_SAVE_ERROR:
                    if (activityStatus == START)
                    {
                        PrivatePhoneHelper.showSetupResultToast(DTApplication.getInstance(), false);
                        gotoPrivatePhoneMgrViewOrFinish();
                    }
                    break;
                default:
                    break;
            }
        }
    };
	/**
	 * Handles the reactivation-complete broadcast: the manager supplies the reactivated item,
	 * which replaces item, becomes the new saving baseline through initItemProperty and is rebound
	 * to the views by setListener.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				if (BroadcastAction.REACTIVE_GOOGLE_VOICE_COMPLETE.equals(action)) {
					item = PrivatePhoneNumberManager.getInstance().getReactivatedGoogleVoiceItem();
					initItemProperty(item);
                    setListener();
                }
            }
        }
    };

    /**
     * Requests the free-trial check only while the stored flag is still -1; once
     * handleCanFreeTrialVoiceMailEvent stores a reply, later visits skip the request.
     */
    private void queryCanFreeTrialVoiceMail()
    {
        int flag = SharedPreferencesUtil.getCanFreeTrialVoiceMail();
        TZLog.i(tag, "Voicemail...flag  " +  flag);
        if (flag == NEVER_QUERY_USER_CAN_FREE_TRIAL_VOICE_MAIL)
        {
            TZLog.i(tag, "Voicemail...queryCanFreeTrialVoiceMail ");
            VoicemailManager.getInstance().requestFreeTrial();
        }
    }

    /**
     * Exit path for the back control and the back-press callback. Example: a user who only renamed
     * Home to Office gets isUpdateSetting set by resetDisplayName, so the upload runs even though
     * isChanged returns false.
     */
    private void savePrivatePhoneSetting()
    {
        // Must run before the check below, because it is what folds a pending rename into item and
        // isUpdateSetting.
        resetDisplayName();
        // isChanged can also clear callForwardFlag when no forward number is set, so it is called
        // once here and its result reused.
        boolean bChanged = isChanged();
        TZLog.d(tag,"savePrivatePhoneSetting, isUpdateSetting:" + isUpdateSetting + "; isChanged:" + bChanged);
        
        // Nothing to upload, or no item: leave at once without any dialog.
        if (item == null || (!isUpdateSetting && !bChanged)) {
            gotoPrivatePhoneMgrViewOrFinish();
        } else {
            //need check network here is ok
            if (DTApplication.getInstance().getNetworkMonitor().isReachable() == false) {
                // Offline: the dialog's only button dismisses it and leaves the screen without
                // uploading; outside touches are disabled so that button is the way out.
                Dialog alertDialog = CustomDialog.createOneButtonDialog(this, getResources().getString(R.string.network_no_data_title),
                        getResources().getString(R.string.network_no_data_text), null, getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface f, int which)
                            {
                                f.dismiss();
                                gotoPrivatePhoneMgrViewOrFinish();
                            }
                        });
                if (alertDialog != null) {
                    alertDialog.setCanceledOnTouchOutside(false);
                }
            } else {
                // The upload needs a logged-in connection; the result arrives later as event 2052
                // in handleEvent, which also dismisses the wait dialog.
                boolean isLoggedIn = AppConnectionManager.getInstance().isLoggedIn();
                if(isLoggedIn) {
                    showWaitProgressDialog();
                    PrivatePhoneNumberManager.getInstance().uploadPrivateNumberSetting(item);
                } else {
                    Dialog alertDialog = CustomDialog.createOneButtonDialog(this, getResources().getString(R.string.network_error_title),
                            getResources().getString(R.string.network_error_text), null, getResources().getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface f, int which)
                                {
                                    f.dismiss();
                                    gotoPrivatePhoneMgrViewOrFinish();
                                }
                            });
                    if (alertDialog != null) {
                        alertDialog.setCanceledOnTouchOutside(false);
                    }
                }
            }
        } 
    }

    /**
     * Deletes the number after the user confirmed in showDialogDeleteConfirm; the completion
     * callback dismisses the 15-second wait dialog and leaves the screen.
     */
    private void handleDeleteNumber()
    {
        TZLog.i(tag, "handleDeleteNumber");

        if (item == null)
        {
            TZLog.e(tag, "privateNumber instance is null!");
            return;
        }

        showWaitingDialog(15000, R.string.wait, new TimeoutCallback() {
            @Override
            public void onTimeout() {
                // On timeout the suspend toggle is unchecked; if it was checked, its listener then
                // runs handleSuspendToggleChange(false).
                suspendToggle.setChecked(false);
            }
		});

        PrivatePhoneNumberManager privateNumberManager = PrivatePhoneNumberManager.getInstance();

        privateNumberManager.deletePrivateNumber(item.getPhoneNumber(), new PrivatePhoneNumberManager.DeleteCallback() {
            @Override
            public void onComplete() {
                onDeleteNumberResponseOK();
            }
        });
    }

    /**
     * Completion handler for deletePrivateNumber; no setting upload follows, because the screen
     * finishes directly.
     */
    private void onDeleteNumberResponseOK()
    {
        dismissWaitingDialog();
        gotoPrivatePhoneMgrViewOrFinish();
    }

    /**
     * Folds the editor text into item. Whitespace is trimmed and an empty field falls back to
     * originalDisplayName. Example: original Home with field '  Office ' gives Office, so
     * displayName is set and isUpdateSetting becomes true; a field of only spaces gives Home and
     * nothing changes.
     */
    private void resetDisplayName()
    {
        if(mDisplayNameET != null && item != null)
        {
            String displayName = mDisplayNameET.getText().toString().trim();
            if(displayName.isEmpty())
            {
                displayName = originalDisplayName;
            }
            
            if (displayName != null && !displayName.equals(originalDisplayName))
            {
                isUpdateSetting = true;
                item.displayName = displayName;
            }
        }
    }

    /**
     * Compares item with the snapshot from initItemProperty. Primary, suspend and forward
     * differences are checked first; auto-renew is compared, and reported to analytics as 1 or 0,
     * only when those three match. A name change is not detected here; it travels through
     * isUpdateSetting.
     */
    private boolean isChanged()
    {
        TZLog.d(tag, "isChanged; isPrimary:" + isPrimary + "; view:" + primaryToggle.isChecked());
        TZLog.d(tag, "isChanged; isPrimary:" + isSuspended + "; view:" + suspendToggle.isChecked());
        TZLog.d(tag, "isChanged; isPrimary:" + isForwarded + "; view:" + forwardToggle.isChecked());
        TZLog.d(tag, "isChanged; isAutoRenew:" + isAutoRenew + "; view:" + item.isAutoRenew());
        // Forwarding without a number counts as off: if the snapshot was off and the user enabled
        // forwarding but never picked a number, the flag is cleared here and no forward change is
        // reported.
        if (item.callForwardFlag)
        {
            String forwardNumber = item.getForwardNumber();
            if(forwardNumber == null || forwardNumber.isEmpty())
                item.callForwardFlag = false;
        }

        if (item.primaryFlag != isPrimary || item.isSuspendFlag() != isSuspended 
        		|| item.callForwardFlag != isForwarded)
        {
        	return true;
        }
        else if (item.isAutoRenew() != isAutoRenew)
        {
            long autoRenew = item.isAutoRenew() ? 1 : 0;
            GaTracker.getInstance().sendEvent("private_phone",
	        		 "private_phone_mgr_setting_autorenew",
	        		"auto_renew",
	        		autoRenew);
            return true;
        }else
        {
        	return false;
        }
    }

    /**
     * Snapshot of the item's flags taken by initItemProperty; isChanged treats any difference from
     * item as an unsaved change.
     */
    private boolean isPrimary = false, isSuspended = false, isForwarded = false,isAutoRenew = false;

    /**
     * Called whenever item is replaced, so the saving baseline follows the new item; a null
     * argument keeps the previous snapshot.
     */
    private void initItemProperty(PrivatePhoneItemOfMine privateNumber)
    {
        if(privateNumber==null)
        	return;
        isPrimary = privateNumber.primaryFlag;
        isSuspended = privateNumber.isSuspendFlag();
        isForwarded = privateNumber.callForwardFlag;
        isAutoRenew = privateNumber.isAutoRenew();
    }

    /**
     * Looks up the views and sets their first visibility. It reads item and mBUnbindNeedSuspend,
     * so onCreate must set both beforehand; listeners that depend on item state are attached later
     * in setListener.
     */
    private void initView()
    {
    	
    	mTitle = (TextView)findViewById(R.id.private_setting_title);
    	mBackLayout = (LinearLayout) findViewById(R.id.private_setting_back);

        // The share entry is hidden when link prefill is disabled; otherwise its click shares the
        // formatted number through onClick.
        View shareLayout = (LinearLayout) findViewById(R.id.ll_right);
        boolean isPreFillDisabled = InviteUtil.isPreFillDisabled("type_copy_link");
        if(isPreFillDisabled){
            shareLayout.setVisibility(View.GONE);
        } else {
            shareLayout.setVisibility(View.VISIBLE);
            shareLayout.setOnClickListener(this);
        }

    	mAutoRenewLayout = (RelativeLayout)findViewById(R.id.private_setting_auto_renew_layout);
    	mAutoRenewToggle = (ToggleButton)findViewById(R.id.private_setting_auto_renew_toggle);

        willExpireLayout = (LinearLayout) findViewById(R.id.private_setting_will_expire);
        willExpireDaysText = (TextView) findViewById(R.id.private_setting_will_expire_days);
        willExpireRenewText = (TextView) findViewById(R.id.private_setting_will_expire_renew);
        mNoBindUserTipsTV = (TextView) findViewById(R.id.private_setting_unbind_user_tips_tv);
        willExpireLayout.setVisibility(View.GONE);


        mDisplayNameET = (EditText) findViewById(R.id.private_setting_name_et);
        mDisplayNameTV = (TextView) findViewById(R.id.private_setting_name_tv);
        nameEditText = (TextView) findViewById(R.id.private_setting_name_edit);
        mDisplayNameCheck = (RadioGroup) findViewById(R.id.private_setting_name_check_group);

        // Quick-pick labels for the name: zh_CN gets the first Chinese set; any other locale whose
        // language is Chinese gets the same home label but the second set for office and mobile;
        // every other locale gets English. Example: zh_TW makes isChineseCN false and isTchinese
        // true.
        Configuration config = getResources().getConfiguration();
        Locale locale = config.locale;
        {
            boolean isChineseCN = (Locale.CHINA.equals(locale)) ;
			boolean isTchinese = locale.getLanguage().equals(
					Locale.CHINA.getLanguage());
            ((RadioButton) findViewById(R.id.private_setting_name_check_btn1)).setText(isChineseCN || isTchinese ? "家" : "Home");
            ((RadioButton) findViewById(R.id.private_setting_name_check_btn2)).setText(isChineseCN ? "办公室" : isTchinese ? "辦公室" : "Office");
            ((RadioButton) findViewById(R.id.private_setting_name_check_btn3)).setText(isChineseCN ? "手机" : isTchinese ? "手機" : "Mobile");
        }

        phoneText = (TextView) findViewById(R.id.private_setting_phone);
        phoneChangeText = (TextView) findViewById(R.id.private_setting_phone_change);
        phoneGainTimeText = (TextView) findViewById(R.id.private_setting_phone_gain_time);

        mGVNumberSuspendLayout = (LinearLayout)findViewById(R.id.gv_suspend_layout);
        mPrivatePhoneOperateLayout = (LinearLayout)findViewById(R.id.private_setting_operate);
        primaryLayout = (LinearLayout) findViewById(R.id.private_setting_primary_layout);

        primaryToggle = (ToggleButton) findViewById(R.id.private_setting_primary_toggle);

        mPrivatePhoneRuningLayout = (LinearLayout) findViewById(R.id.private_setting_runing_operator);

        muteLayout = (RelativeLayout) findViewById(R.id.private_setting_mute_layout);

        suspendToggle = (ToggleButton) findViewById(R.id.private_setting_suspend_toggle);

        // Users flagged in onCreate cannot change the suspend state here.
        if(mBUnbindNeedSuspend)
            suspendToggle.setEnabled(false);

        forwardToggle = (ToggleButton) findViewById(R.id.private_setting_forward_toggle);

        forwardPhoneLayout = (LinearLayout) findViewById(R.id.private_setting_forward_phone_layout);
        forwardPhoneDisplayLayout = (RelativeLayout) findViewById(R.id.private_setting_forward_display_layout);
        forwardPhoneText = (TextView)findViewById(R.id.private_setting_forward_phone);
        forwardPhoneEditText = (TextView)findViewById(R.id.private_setting_forward_phone_edit);
        forwardPhoneEditTextNoNumber = (TextView)findViewById(R.id.private_setting_forward_phone_edit_whennonumber);

        voiceMailLayout = (LinearLayout) findViewById(R.id.private_voice_mail_layout);

        mPurchaselayout = (LinearLayout) findViewById(R.id.private_purchase_layout);

        noteLayout = (LinearLayout) findViewById(R.id.private_setting_note_layout);
        noteTipText = (TextView) findViewById(R.id.private_setting_note_tip);
        mSuspendReason = (TextView)findViewById(R.id.gv_suspend_reason);
        mSuspendExpireDate = (TextView)findViewById(R.id.gv_suspend_expire_date);
        mSuspendReactive = (Button)findViewById(R.id.gv_suspend_reactive);
        
        mMuteSetIcon = (ImageView)findViewById(R.id.mute_state_icon);
        mVoiceMailIcon = (ImageView)findViewById(R.id.voice_mail_icon);
        
        deleteNumberLayout = (RelativeLayout)findViewById(R.id.private_delete_number_layout);
        deleteNumberDivide = (View)findViewById(R.id.private_delete_number_divide);
        
        mPortoutLayout = (LinearLayout)findViewById(R.id.private_setting_portout_layout);

        itemPhoneNumAlert = (ImageView)findViewById(R.id.item_phone_num_alert);

        mTvPayYear = (TextView) findViewById(R.id.tv_pay_year);
        mPurchasePayYearLayout = (LinearLayout)findViewById(R.id.private_purchase_pay_year_layout);

        // The package entrance and the delete and note rows depend on item, which onCreate sets
        // before calling initView.
        initPackageView();
        // First pass with false decides the delete row from port-out support; setListener later
        // calls it again with true for the port-out row.
        updatePhoneNumberUIStatus(false);
        
        // The presenter owns the do-not-disturb toggle and takes the item's settings from it.
        doNotDisturbPresenter = new DoNotDisturbPresenter(new DndSwitchController((ToggleButton) findViewById(R.id.private_setting_do_not_disturb_toggle)));
        doNotDisturbPresenter.updateItem(item);
    }

    /**
     * Shows the unlimited-package entrance only when subscription billing is supported and this
     * number is a US free number without an unlimited plan; its result returns under
     * REQUEST_CODE_PACKAGE_PURCHASE.
     */
    private void initPackageView() {
        mLayoutPackage = findViewById(R.id.layout_package_unlimited);
        AdBuyPhoneNumberManager adBuyManager = AdBuyPhoneNumberManager.getInstance();
        if (adBuyManager.isGPSubBillingSupport() && adBuyManager.isUsFreeWithoutUnlimitedPlanNumber(item.getPhoneNumber())) {
            PackageNumberTracker.INSTANCE.trackPackageGuideEntranceShow(1);
            TZLog.i(tag, "new free number");
            mLayoutPackage.setVisibility(View.VISIBLE);
            TextView tvPackageSeeMore = findViewById(R.id.tv_package_see_more);
            tvPackageSeeMore.setText(getString(R.string.purchase_credit_plan_detail) + " >");
            mLayoutPackage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PackagePurchaseActivity.startForResult(PrivatePhoneSettingActivity.this, true, REQUEST_CODE_PACKAGE_PURCHASE);
                    PackageNumberTracker.INSTANCE.trackPackageGuideEntranceClick(1);
                }
            });
        } else {
            mLayoutPackage.setVisibility(View.GONE);
            TZLog.i(tag, "not new free number");
        }
    }

    /**
     * Sets up the pay-by-year row. The price getter is picked by order rank; a rank with no branch
     * here keeps mPriceForPayYear unchanged, which is 0 on the single call from onCreate.
     */
    private void initPayYearView(final PrivatePhoneItemOfMine item, int orderRank)
    {
        mPhoneNumber = DtUtil.getFormatedPrivatePhoneNumber(item.getPhoneNumber());

        if (orderRank == 3)
        {
            mPriceForPayYear = PrivatePhoneOrderPriceManager.getInstance().getExtraMonthsPriceType6();
        }
        else if (orderRank == 2)
        {
            mPriceForPayYear = PrivatePhoneOrderPriceManager.getInstance().getExtraMonthsPriceType5();
        }
        else if (orderRank == 10){
            mPriceForPayYear = PrivatePhoneOrderPriceManager.getInstance().getExtraMonthsPriceType12();
        }
        else if (orderRank == 5){
            mPriceForPayYear = PrivatePhoneOrderPriceManager.getInstance().getExtraMonthsPriceType11();
        }
        else if (orderRank == 9) {
            mPriceForPayYear = PrivatePhoneOrderPriceManager.getInstance().getExtraMonthsPriceType10();
        } else if (orderRank == 13) {
            mPriceForPayYear = PrivatePhoneOrderPriceManager.getInstance().getExtraMonthsPriceType(13);
        } else if (orderRank == 14) {
            mPriceForPayYear = PrivatePhoneOrderPriceManager.getInstance().getExtraMonthsPriceType16();
        } else if (orderRank == 15) {
            mPriceForPayYear = PrivatePhoneOrderPriceManager.getInstance().getExtraMonthsPriceType17();
        } else if (orderRank == 16) {
            mPriceForPayYear = PrivatePhoneOrderPriceManager.getInstance().getExtraMonthsPriceType18();
        } else if (orderRank == 17) {
            mPriceForPayYear = PrivatePhoneOrderPriceManager.getInstance().getExtraMonthsPriceType19();
        } else if (orderRank == 18) {
            mPriceForPayYear = PrivatePhoneOrderPriceManager.getInstance().getExtraMonthsPriceType20();
        } else if (orderRank == 19) {
            mPriceForPayYear = PrivatePhoneOrderPriceManager.getInstance().getExtraMonthsPriceType21();
        } else if (orderRank == 20) {
            mPriceForPayYear = PrivatePhoneOrderPriceManager.getInstance().getExtraMonthsPriceType22();
        } else if (orderRank == 21) {
            mPriceForPayYear = PrivatePhoneOrderPriceManager.getInstance().getExtraMonthsPriceType23();
        } else if (orderRank == 22) {
            mPriceForPayYear = PrivatePhoneOrderPriceManager.getInstance().getExtraMonthsPriceType24();
        } else if (orderRank == 23) {
            mPriceForPayYear = PrivatePhoneOrderPriceManager.getInstance().getExtraMonthsPriceType25();
        } else if (orderRank == 24) {
            mPriceForPayYear = PrivatePhoneOrderPriceManager.getInstance().getExtraMonthsPriceType26();
        }

        // First visibility rule: a use period of 2, a number that has not expired and one outside
        // the billing buffer.
        if (item.getUsePeriod() == 2 && item.getIsExpire() == 0 && !PrivatePhoneNumberManager.getInstance().isInBillingBuffer(item)) {
            mPurchasePayYearLayout.setVisibility(View.VISIBLE);
            GaTracker.getInstance().sendRoutedEvent("private_phone",
                    "extend_pay_year_enter_show_in_setting", null, 0);
        }

        // The label gets the price whether or not the row is visible.
        mTvPayYear.setText(String.format(getString(R.string.private_phone_setting_pay_year), mPriceForPayYear));

        // Second rule: within seven days of expiry the row is shown, and numbers not bought with
        // the new method also get the year-pay screen opened 300 ms later, carrying the item, its
        // number and a flag naming this screen as the source.
        if (PrivatePhoneNumberManager.getInstance().isWithin7DaysBeforeExpire(item)) {
            mPurchasePayYearLayout.setVisibility(View.VISIBLE);
            if (!PrivatePhoneNumberBuyMethodModel.INSTANCE.isBoughtWithNewMethod(item.phoneNumber)) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(PrivatePhoneSettingActivity.this, YearPayEnterActivity.class);
                        intent.putExtra(INTENT_PRIVATE_PHONE_ITEM_OF_MINE, item);
                        intent.putExtra("from_private_phone_setting", true);
                        intent.putExtra("PrivatePhoneNum", item.getPhoneNumber());
                        startActivity(intent);
                    }
                }, 300);

            }
        }
        // Checked last so it overrides both rules above: for numbers bought with the new method
        // this method leaves the row hidden.
        if(PrivatePhoneNumberBuyMethodModel.INSTANCE.isBoughtWithNewMethod(item.phoneNumber)) {
            mPurchasePayYearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Clickable span over the highlighted part of the note; a tap opens the keep-number conditions
     * dialog for its item. setNoteVisible and handleExtendOneYearEvent pass it to
     * PrivatePhoneHelper.createHighlightSpan.
     */
    public class PhoneNumberLinkSpan extends ClickableSpan {

        public Activity activity;
        public PrivatePhoneItemOfMine numberItem;

        public PhoneNumberLinkSpan(Activity activity, PrivatePhoneItemOfMine item) {
            this.activity = activity;
            this.numberItem = item;
        }

        @Override
        public void onClick(View widget) {
            // A span created without an item ignores taps.
            if(this.numberItem == null){
                return;
            }
            PrivatePhoneDialogs.showKeepPhoneConditionsDialog(this.activity, this.numberItem);
            return;

        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(this.activity.getResources().getColor(R.color.color008ef0));    //超链接文字颜色
            ds.setUnderlineText(true);                //设置下划线
        }
    }
    /**
     * Show check words
     */
    private void showCheckWords()
    {
        // Reveals the quick-pick name group; choosing a button copies its label into the editor,
        // where the special-character watcher and the Done handler treat it like typed text.
        mDisplayNameCheck.setVisibility(View.VISIBLE);
        mDisplayNameCheck.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                mDisplayNameET.setText(((RadioButton) PrivatePhoneSettingActivity.this.findViewById(checkedId)).getText());
            }
        });
    }

    /**
     * Done-key handler for the rename editor. It closes the keyboard, restores the edit button,
     * hides the quick picks and disables the field. A blank entry reverts both field and label to
     * oldDisplayName; otherwise the trimmed text is shown. Returning true consumes Done; other
     * actions fall through.
     */
    public TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener()
    {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
        {
            if (actionId == EditorInfo.IME_ACTION_DONE)
            {
                if(mDisplayNameET != null)
                {
                    ToolsForAll.CollapseSoftInputMethod(PrivatePhoneSettingActivity.this, mDisplayNameET);
                    nameEditText.setVisibility(View.VISIBLE);
                    mDisplayNameCheck.setVisibility(View.GONE);

                    String editDisplayName = mDisplayNameET.getText().toString().trim();
                    if(editDisplayName.isEmpty())
                    {
                        mDisplayNameET.setText(oldDisplayName);
                        mDisplayNameTV.setText(oldDisplayName);
                    }
                    else
                    {
                        mDisplayNameET.setText(editDisplayName);
                        mDisplayNameTV.setText(editDisplayName);
                    }
                    
                    mDisplayNameET.setEnabled(false);
                }
                return true;
            }
            return false;
        }
    };

    /**
     * Binds item to the views; called from onCreate and again by both receivers after item is
     * replaced. setDisplayName here also resets originalDisplayName, the rename baseline, to the
     * new item's name.
     */
    private void setListener()
    {
        mBackLayout.setOnClickListener(this);

        mPurchasePayYearLayout.setOnClickListener(this);

        setListenerForWillExpireLayout();
        
        setDisplayName();

        nameEditText.setOnClickListener(this);
        TZLog.i(tag, "setListener, phone paytype:" + item.getPayType());
        // These pay types hide the change-number link.
        if (item.getPayType() == 5 || item.getPayType() == 6 || item.getPayType() == 8 || item.getPayType() == 7) {
            phoneChangeText.setVisibility(View.GONE);
        }

        mPurchaselayout.setVisibility(View.GONE);
        
        updatePhoneNumberLayoutView();
        setPrimaryLayoutListener();
        // Hides the running-number section while suspended; otherwise binds mute, forwarding and
        // voicemail.
        isShowMuteForwardLayout(item.isSuspendFlag());
        setSuspendLayout();

        //for GV pending delete
        if(item.getPayType() == 7 && item.gvSuspend == 1)
        {
        	// Pending-delete state: the title changes, the normal operations block and expiry row
        	// are replaced by the suspend panel, and the reason text embeds a red-tinted phrase
        	// through HTML.
        	mTitle.setText(R.string.porting_gv_pending_title);
        	willExpireLayout.setVisibility(View.GONE);
        	nameEditText.setVisibility(View.GONE);
        	mGVNumberSuspendLayout.setVisibility(View.VISIBLE);
        	mPrivatePhoneOperateLayout.setVisibility(View.GONE);
        	noteTipText.setText(R.string.gv_number_suspended_reactive_note);
        	String suspendReason=String.format(getString(R.string.gv_number_suspended_reason),String.format("<font color=\"#ff0000\">%1$s</font>", getString(R.string.gv_number_suspended_reason_days)));
        	mSuspendReason.setText(Html.fromHtml(suspendReason));
        	//show expire time
        	String date = ToolsForTime.getSystemDate(ToolsForTime.LongToDate((long) item.expireTime));
        	// The cancellation date is expireTime converted to a system-format date.
        	String strSuspendExpireDate = getString(R.string.gv_number_suspended_canceled, String.format("%s", date));
        	mSuspendExpireDate.setText(strSuspendExpireDate);
        	mSuspendReactive.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v)
				{
			        // Completion is reported through the broadcast mReceiver listens for, which
			        // rebinds the screen with the reactivated item.
			        PrivatePhoneNumberManager.getInstance().reactivateGoogleVoiceNumber();
				}
			});
        }
        else
        {
        	// Normal state: standard title and operations block, plus the keep-number note.
        	mTitle.setText(R.string.private_phone_mgr);
        	nameEditText.setVisibility(View.VISIBLE);
        	mGVNumberSuspendLayout.setVisibility(View.GONE);
        	mPrivatePhoneOperateLayout.setVisibility(View.VISIBLE);
            setNoteVisible(PrivatePhoneHelper.getItemUiType(item));
        }
        
        //need to check Port Out entrance
        initPortoutNumberEntrance();
    }


    /**
     * Decides the expiry banner. All three banner views are hidden first so a rebind starts clean.
     * Branches are tried in order: subscription number (nothing), number in subscription
     * (renew-now only when expired), free trial, gift, the 15-day group, then the remaining pay
     * type 2 ranks with a 7-day window. Pay type 2 with rank 1 falls into the 15-day group, so the
     * last branch never sees it.
     */
    private void setListenerForWillExpireLayout() {
        willExpireLayout.setVisibility(View.GONE);
        mAutoRenewLayout.setVisibility(View.GONE);
        mNoBindUserTipsTV.setVisibility(View.GONE);

        float balance = PrivatePhoneNumberManager.getInstance().getBalance();
        boolean between7Days = PrivatePhoneNumberManager.getInstance().isWithin7DaysBeforeExpire(item);//between 7 days
        boolean between15Days = PrivatePhoneNumberManager.getInstance().isWithin15DaysBeforeExpire(item);//between 15 days

        // The link is wired on each bind; expiredRenewClick chooses its action from the item at
        // click time.
        willExpireRenewText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                expiredRenewClick();
            }
        });

        int payType = item.getPayType();

        if (PrivatePhoneNumberManager.isSubscriptionPhoneNumber(item.phoneNumber)) {
            // nothing to show for this number
        } else if (PrivatePhoneNumberManager.getInstance().isNumberInSubscription(item)) {
            if (PrivatePhoneNumberManager.getInstance().isExpired(item)) {//is expired
                setRenewNowTextView();
            } else {
                TZLog.d(tag, "Private Phone, text hide, in subscription and not expired");
                willExpireLayout.setVisibility(View.GONE);
            }
        } else if (payType == 1) {//free trial
            if(PrivatePhoneNumberBuyMethodModel.INSTANCE.isNewFreeNumber(item.phoneNumber)){
                if (between7Days) {
                    int daysForExpire = PrivatePhoneNumberManager.getInstance().getDaysBeforeExpire(item);//days before expired
                    // New free numbers get the lock-it text within seven days, regardless of
                    // balance.
                    setLockItNowTextView(daysForExpire, R.string.new_free_num_trial_toexpire_tip_detail);
                }
            } else {
                // Older free-trial numbers only warn when the balance cannot cover
                // freeTrialRenewPrice. Example: within seven days, a balance of 50 against a price
                // of 100 shows the banner with 100; a balance of 150 shows nothing.
                boolean balanceNotEnough = balance < PrivatePhoneNumberManager.freeTrialRenewPrice;
                if (between7Days && balanceNotEnough) {
                    int daysForExpire = PrivatePhoneNumberManager.getInstance().getDaysBeforeExpire(item);//days before expired
                    setExtendNowTextView("", daysForExpire, PrivatePhoneNumberManager.freeTrialRenewPrice);
                }
            }
        } else if (payType == 3) {//gift
            if(PrivatePhoneNumberBuyMethodModel.INSTANCE.isNewFreeNumber(item.phoneNumber)){
                if (PrivatePhoneNumberManager.getInstance().isGiftNumberAboutToExpire(item)) {
                    int daysForExpire = PrivatePhoneNumberManager.getInstance().getDaysBeforeExpire(item);//days before expired
                    setLockItNowTextView(daysForExpire, R.string.new_free_num_gift_toexpire_tip_detail);
                }
            } else {
                // Older gift numbers show the extend text inside seven days, but the renew link
                // only when the balance is below the level price.
                boolean balanceNotEnough = balance < PrivatePhoneOrderPriceManager.getInstance().getPriceByLevel();
                if (between7Days) {
                    int daysForExpire = PrivatePhoneNumberManager.getInstance().getDaysBeforeExpire(item);//days before expired
                    int price = PrivatePhoneOrderPriceManager.getInstance().getPriceByLevel();
                    setExtendNowTextView("", daysForExpire, price);
                    if (balanceNotEnough) {
                        willExpireRenewText.setVisibility(View.VISIBLE);
                    } else {
                        willExpireRenewText.setVisibility(View.GONE);
                    }
                }
            }
        } else if (payType == 5 || payType == 6 || payType == 8
                || (payType == 2 && PrivatePhoneNumberManager.getInstance().getOrderRank(item) == 1)) {
            // This group warns from 15 days out and shows the auto-renew switch; after expiry but
            // still inside the billing buffer it shows the check-now text instead.
            boolean inBuffer = PrivatePhoneNumberManager.getInstance().isInBillingBuffer(item);
            if (between15Days) {
                showAutoRenewLayout();
                String prefix = "";
                int days = PrivatePhoneNumberManager.getInstance().getDaysBeforeExpire(item);//days before expired
                setExtendNowTextView(prefix, days, item.getOrderPrice());
            } else if (inBuffer) {
                showAutoRenewLayout();
                int days = PrivatePhoneNumberManager.getInstance().getDaysAfterExpire(item);//days after expired
                setTackItBackTextView(days, item.getOrderPrice());
            }
        } else if (payType == 2) {
            // The ranks listed plus pay-year ranks use a seven-day window; other ranks get no
            // banner.
            int orderRank = PrivatePhoneNumberManager.getInstance().getOrderRank(item);
            if (orderRank == 3 || orderRank == 2 || orderRank == 5 || orderRank == 7 || orderRank == 6
                    || orderRank == 9 || orderRank == 13 || orderRank == 10
                    || orderRank == 11 || PrivatePhoneNumberManager.isPayYearOrderRank(orderRank)) {
                boolean inBuffer = PrivatePhoneNumberManager.getInstance().isInBillingBuffer(item);
                if (between7Days) {
                    showAutoRenewLayout();
                    String prefix = "";
                    int days = PrivatePhoneNumberManager.getInstance().getDaysBeforeExpire(item);//days before expired
                    setExtendNowTextView(prefix, days, item.getOrderPrice());
                } else if (inBuffer) {
                    showAutoRenewLayout();
                    int days = PrivatePhoneNumberManager.getInstance().getDaysAfterExpire(item);//days after expired
                    setTackItBackTextView(days, item.getOrderPrice());
                }
            }
        }
    }


    /**
     * A number that is already primary hides the row; one that is not primary shows the toggle
     * unless suspended. The toggle writes item.primaryFlag directly, and isChanged picks it up on
     * exit.
     */
    private void setPrimaryLayoutListener()
    {
        if(item.primaryFlag)
        {
            primaryLayout.setVisibility(View.GONE);
        }
        else
        {
            if(!item.isSuspendFlag())
            {
                primaryLayout.setVisibility(View.VISIBLE);

                primaryToggle.setChecked(item.primaryFlag);
                setToggleButtonPadding(primaryToggle, item.primaryFlag);
                primaryToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                    {
                        setToggleButtonPadding(primaryToggle, isChecked);
                        item.primaryFlag = isChecked;
                        GaTracker.getInstance().trackClickAction(tag, "setPrimary");
                    }

                });
            }
            else
            {
                primaryLayout.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Syncs the forwarding toggle with item, then replaces its listener. Turning it on opens
     * PrivatePhoneForwardNumActivity; onActivityResult treats request code 0 as that screen's
     * result.
     */
    private void setForwardLayoutVisible()
    {

        forwardToggle.setChecked(item.callForwardFlag);
        setToggleButtonPadding(forwardToggle, item.callForwardFlag);
        forwardToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                setToggleButtonPadding(forwardToggle, isChecked);
                // The flag is written before the picker opens, so the detail row shows the
                // no-number prompt until a number comes back.
                item.callForwardFlag = isChecked;
                if (isChecked)
                {
                    setForwardPhoneDetailStatus();
                    GaTracker.getInstance().trackClickAction(tag, "switchForward 1");
                    
                    String forwardNumber = item.getForwardNumber();
                    PrivatePhoneForwardNumActivity.start(PrivatePhoneSettingActivity.this, forwardNumber, item.forwardCountryCode, 0, item.phoneNumber);
                    
                    GaTracker.getInstance().sendEvent( "private_phone",
		       		     "private_phone_mgr_setting_forward_enable",
		            		null, 0);
                }
                else
                {
                    GaTracker.getInstance().trackClickAction(tag, "switchForward 0");
                    // Turning forwarding off only hides the detail row; the stored number stays on
                    // the item.
                    forwardPhoneLayout.setVisibility(View.GONE);
                    GaTracker.getInstance().sendEvent( "private_phone",
   		       		     "private_phone_mgr_setting_forward_disable",
   		            		null, 0);
                }
            }
        });
    }


    /**
     * The voicemail and mute rows open their screens through onClick, and both screens return an
     * updated item.
     */
    private void setVoiceMailLayoutVisible()
    {
        voiceMailLayout.setVisibility(View.VISIBLE);
        voiceMailLayout.setOnClickListener(this);


    }

    private void setMuteLayoutVisible()
    {
        muteLayout.setVisibility(View.VISIBLE);
        muteLayout.setOnClickListener(this);
    }

    /**
     * Renders the forward number. Code 1 is formatted as a US number, with a '+1 ' prefix only
     * when the device country code is not 1. Other codes strip a leading copy of the code.
     * Example: code 44 with 447700900123 shows '+44 7700900123'; 7700900123 shows '+7700900123'.
     */
    private void setForwardPhoneDetailStatus()
    {

        TZLog.d(tag, "setForwardPhoneLayoutVisible called=====");
        TZLog.d(tag, "item details:isForwardFlag :"+item.callForwardFlag);
        TZLog.d(tag, "item details: :"+item.forwardCountryCode);
        TZLog.d(tag, "item details: :"+item.forwardDestCode);
        TZLog.d(tag, "item details: :"+item.getForwardNumber());
        TZLog.d(tag, "item details: :suspend??"+item.isSuspendFlag());
        if(item.callForwardFlag)
        {
            forwardPhoneLayout.setVisibility(View.VISIBLE);
            int countryCode = item.forwardCountryCode;
            String forwardPhoneNum = item.getForwardNumber();
            //no forward phone number
            if(forwardPhoneNum==null || forwardPhoneNum.isEmpty())
            {
                forwardPhoneDisplayLayout.setVisibility(View.GONE);
                forwardPhoneEditTextNoNumber.setVisibility(View.VISIBLE);
            }
            else
            {
                forwardPhoneDisplayLayout.setVisibility(View.VISIBLE);
                forwardPhoneEditTextNoNumber.setVisibility(View.GONE);

                if (countryCode == 1)
                {
                    forwardPhoneNum = PhoneNumberUtils.formatUsPhoneNumber(item.getForwardNumber());
                    if (1 == DTSystemContext.getCountryCode()) {
                        forwardPhoneText.setText(forwardPhoneNum);
                    } else {
                        forwardPhoneText.setText("+1 " + forwardPhoneNum);
                    }
                }
                else
                {
                    // replaceFirst takes a regex, but a decimal country code has no special
                    // characters, and startsWith has already confirmed the code is the prefix, so
                    // only those leading digits are removed.
                    if(forwardPhoneNum.startsWith(""+countryCode))
                    {
                        forwardPhoneNum = forwardPhoneNum.replaceFirst(""+countryCode, "");
                        forwardPhoneText.setText("+" + countryCode + " " + forwardPhoneNum);
                    }
                    else
                    {
                        forwardPhoneText.setText("+" + item.getForwardNumber());
                    }
                }
            }

            // Both edit links reopen the picker with the current number.
            forwardPhoneEditText.setOnClickListener(this);
            forwardPhoneEditTextNoNumber.setOnClickListener(this);
        }
        else
        {
            forwardPhoneLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Falls back to the given name when displayName is null or empty; the result becomes
     * originalDisplayName, the baseline for resetDisplayName.
     */
    private void setDisplayName()
    {
        TZLog.d(tag, "setListener...name=" + item.displayName);
        String displayName = item.displayName;
        if (displayName == null || "".equals(displayName))
        {
            displayName = item.getGivenName();
        }
        mDisplayNameTV.setText(displayName);
        mDisplayNameET.setText(displayName);

        originalDisplayName = displayName;
    }

    /**
     * Dispatches on view id for every row registered with this listener.
     */
    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.private_setting_back) {
                // Same exit path as the back press registered in onCreate.
                savePrivatePhoneSetting();
                GaTracker.getInstance().trackClickAction(tag, "Back");
        } else if (id == R.id.private_setting_name_edit) {

                // Captured from the label so the Done handler can revert a blank entry.
                oldDisplayName = mDisplayNameTV.getText().toString().trim();

                nameEditText.setVisibility(View.GONE);
                mDisplayNameTV.setVisibility(View.GONE);
                mDisplayNameET.setVisibility(View.VISIBLE);
                mDisplayNameET.setText(oldDisplayName);
                mDisplayNameET.setEnabled(true);
                mDisplayNameET.setOnEditorActionListener(onEditorActionListener);
                mDisplayNameET.setFocusable(true);
                mDisplayNameET.requestFocus();
                mDisplayNameET.setSelection(mDisplayNameET.getText().toString().trim().length());
                // Remove-then-add keeps exactly one watcher even after repeated edits, so the
                // special-character dialog appears once per change.
                mDisplayNameET.removeTextChangedListener(mSpecialCharTextWatcher);
                mDisplayNameET.addTextChangedListener(mSpecialCharTextWatcher);
                // The keyboard is shown after a delay through mHandler.
                showInputKeyboard(mDisplayNameET);
                showCheckWords();
                GaTracker.getInstance().trackClickAction(tag, "Edit");

        } else if (id == R.id.private_setting_phone_change) {
            	PrivatePhoneDialogs.showChangePhoneNumDialog(this, item);
                GaTracker.getInstance().trackClickAction(tag, "Change"); 
        } else if (id == R.id.private_setting_forward_phone_edit) {
            	  String number = item.getForwardNumber();
                  PrivatePhoneForwardNumActivity.start(this, number, item.forwardCountryCode, 0, item.phoneNumber);
                GaTracker.getInstance().trackClickAction(tag, "Call Forwarding");
        } else if (id == R.id.private_setting_forward_phone_edit_whennonumber) {
                String number = item.getForwardNumber();
                PrivatePhoneForwardNumActivity.start(this, number, item.forwardCountryCode, 0, item.phoneNumber);
                GaTracker.getInstance().trackClickAction(tag, "Call Forwarding");
        } else if (id == R.id.private_voice_mail_layout) {
                // The voicemail screen gets the item and returns an updated one under
                // INTENT_GOTO_VOICEMAIL.
                Intent intent = new Intent(this, PrivatePhoneVoiceMailActivity.class);
                intent.putExtra(INTENT_PRIVATE_PHONE_ITEM_OF_MINE, item);
                startActivityForResult(intent, PrivatePhoneSettingActivity.INTENT_GOTO_VOICEMAIL);

                GaTracker.getInstance().trackClickAction(tag, "VoicemailSetting");
        } else if (id == R.id.private_setting_mute_layout) {
                Intent intent = new Intent(this, PrivatePhoneSettingMuteActivity.class);
                intent.putExtra(INTENT_PRIVATE_PHONE_ITEM_OF_MINE, item);
                startActivityForResult(intent, PrivatePhoneSettingActivity.INTENT_GOTO_MUTE);

                GaTracker.getInstance().trackClickAction(tag, "Block Calls ans Messages");
        } else if (id == R.id.private_purchase_layout) {
                GAForOptimizingPhoneNumber.INSTANCE.sendEventWithClickAction("lock_free_us_number", "lockFreeForOneYear");
            	PrivatePhoneNumberManager.gotoLockFreeNumber(mActivity, item);
        } else if (id == R.id.private_delete_number_layout) {
                showDialogDeleteConfirm();
            	GaTracker.getInstance().trackClickAction(tag, "willDelPhone");
        } else if (id == R.id.private_setting_portout_layout) {
				GaTracker.getInstance().trackClickAction("PortOut", "EntranceFromSetting");
				// Numbers still in subscription see a warning first; its OK button continues to
				// the same port-out step page.
				boolean isInSubs = PrivatePhoneNumberManager.getInstance().isNumberInSubscription(item);
				TZLog.i(tag, "Port Out isNumberInSubs:" + isInSubs);
				if (isInSubs) {
					subsNumberPortOutShowTip();
				} else {
					ApplyPortoutNumberManager.goToCurrentStepPage(this, item);
				}
        } else if (id == R.id.private_purchase_pay_year_layout) {
				GaTracker.getInstance().trackClickAction(tag, "clickCellToRenewMonthPayedPhone");
                // The confirmation text shows mPriceForPayYear; confirming passes the item and
                // that price to handleExtendYear, and an ExtendOneYearEvent is then handled in
                // handleExtendOneYearEvent.
                mConfirmPayYearDialog = DialogFactory.showConfirmPayYearDialog(this,  String.format(getString(R.string.pay_year_dialog), mPriceForPayYear), true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mConfirmPayYearDialog.dismiss();
                        if(item == null){
                            return;
                        }
                        PrivatePhoneNumberManager.getInstance().handleExtendYear(item, mPriceForPayYear, false);
                        GaTracker.getInstance().sendRoutedEvent("PrivatePhone",
                                "extend_pay_year_enter_show_confirm_dialog_pay", null, 0);
                    }
                });
                GaTracker.getInstance().sendRoutedEvent("PrivatePhone",
                        "private_phone_setting_pay_year_btn_on_click", null, 0);
        } else if (id == R.id.ll_right) {
                InviteUtil.shareTextChooser(this, "", getString(R.string.number_inform_friend, DtUtil.getFormatedPrivatePhoneNumber(item.phoneNumber)));
        } else if (id == R.id.tv_burn_icon) {
                // When an upgrade is possible the upgrade screen opens for result, with a null
                // productId sent as an empty string, and its return re-runs
                // updatePhoneNumberLayoutView; otherwise the burn check starts.
                if(SubsBurnHelper.INSTANCE.canBurnPlanUpgrade()) {
                    PhoneNumberBuyTracker.INSTANCE.trackClickBurnUpgrade();
                    BurnPlanUpgradeActivity.startForResult(mActivity, item.phoneNumber, item.productId == null ? "" : item.productId, REQUEST_CODE_BURN_PLAN_UPGRADE);
                } else {
                    TZEventForAdBuy.clickBurnEntrance();
                    SubsBurnHelper.INSTANCE.checkBurn(this, item.phoneNumber);
                }
        }
    }

    /**
     * Binds the delete row and the suspend toggle. Checking the toggle asks for confirmation
     * except for pay type 7; confirming applies the change, while Cancel or dismissing the dialog
     * unchecks the toggle, which re-enters this listener with false. item.suspendFlag was never
     * set true, so that second pass leaves it unchanged.
     */
    private void setSuspendLayout()
    {
    	deleteNumberLayout.setOnClickListener(this);
    	
        suspendToggle.setChecked(item.isSuspendFlag());
        setToggleButtonPadding(suspendToggle, item.isSuspendFlag());
        suspendToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked)
            {
                // Padding follows the visual state at once, before the dialog is answered.
                setToggleButtonPadding(suspendToggle, isChecked);

                if (isChecked)
                {
                    if(item.getPayType() == 7)
                    {
                    	handleSuspendToggleChange(isChecked);
                    	return;
                    }

                	CustomDialog.createTwoButtonDialog(mActivity, 
	            			mRes.getString(R.string.delete_private_number_deleteorsuspend_title),
	            			mRes.getString(R.string.delete_private_number_deleteorsuspend_text),
	            			null,
	            			mRes.getString(R.string.suspend),
	            			new DialogInterface.OnClickListener()
		            		{
		            			@Override
		            			public void onClick(DialogInterface dialog,int which)
		            			{
		            				dialog.dismiss();
		                        	handleSuspendToggleChange(isChecked);
		                        	GaTracker.getInstance().trackAlert(tag, "AlertSetSuspendPhone 1");
		            			}
		            		},
		            		mRes.getString(R.string.cancel),
		            		new DialogInterface.OnClickListener()
		            		{
		            			@Override
		            			public void onClick(DialogInterface dialog,int which)
		            			{
		            				dialog.dismiss();
		                        	suspendToggle.setChecked(false);
		                        	GaTracker.getInstance().trackAlert(tag, "AlertSetSuspendPhone 0");
		            			}
		            		}
                	).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog)
                        {
                            suspendToggle.setChecked(false);
                        }
                    });
                }
                else
                {
                	handleSuspendToggleChange(isChecked);
                }
            }

        });
    }

    /**
     * Applies a suspend change: logs it, hides or shows the running-number section and writes the
     * flag. Suspending also clears primaryFlag, so isChanged sees both differences; unsuspending
     * does not restore primary.
     */
    private void handleSuspendToggleChange(boolean isChecked)
    {
    	if (isChecked)
	    {
	    	GaTracker.getInstance().trackClickAction(tag, "setSuspend 1");
	    }
	    else
	    {
	    	GaTracker.getInstance().trackClickAction(tag, "setSuspend 0");
	    }
    	setToggleButtonPadding(suspendToggle, isChecked);
    	isShowMuteForwardLayout(isChecked);
        item.suspendFlag = isChecked;

        if (isChecked && item.primaryFlag)
        {
            item.primaryFlag = false;
        }
    }

    /**
     * Binds the running section: hidden while suspended, otherwise shown with mute, forwarding,
     * forward details and voicemail rebound.
     */
    private void isShowMuteForwardLayout(boolean isSuspended){
    	
        if(isSuspended)
        {
            mPrivatePhoneRuningLayout.setVisibility(View.GONE);
        }
        else
        {
            mPrivatePhoneRuningLayout.setVisibility(View.VISIBLE);
            setMuteLayoutVisible();
            setForwardLayoutVisible();
            setForwardPhoneDetailStatus();
            setVoiceMailLayoutVisible();
        }
    }
    
	/**
	 * Chooses between the burn layout and the plain change layout. The burn layout is used when a
	 * plan upgrade is possible or the number can be changed; its icon is grey when an upgrade is
	 * possible and red otherwise. Both layouts show the formatted number and the since-date of
	 * gain time.
	 */
	private void updatePhoneNumberLayoutView() {
		RelativeLayout changeLayout = (RelativeLayout) findViewById(R.id.private_change_number_layout);
		ConstraintLayout burnLayout = (ConstraintLayout) findViewById(R.id.cl_burn_number_layout);
        if(SubsBurnHelper.INSTANCE.canBurnPlanUpgrade() || SubsBurnHelper.INSTANCE.canChangeNumber(item.getPhoneNumber())) {
            burnLayout.setVisibility(View.VISIBLE);
            changeLayout.setVisibility(View.GONE);
            TextView tvPhone = (TextView) findViewById(R.id.tv_burn_phone);
            tvPhone.setText(PrivatePhoneHelper.getFormattedPhoneNumber(item));
            // Local view for the burn layout; the field of the same name belongs to the change
            // layout.
            TextView phoneGainTimeText = (TextView) findViewById(R.id.tv_burn_phone_gain_time);
            phoneGainTimeText.setText(String.format("%s %s", getString(R.string.private_phone_mgr_since), ToolsForTime.getSystemLongTime((long) item.getGainTime())));
            TextView tvIcon = (TextView) findViewById(R.id.tv_burn_icon);
            tvIcon.setOnClickListener(this);
            if(SubsBurnHelper.INSTANCE.canBurnPlanUpgrade()) {
                tvIcon.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_burn_with_fire_gray, 0, 0, 0);
                tvIcon.setTextColor(ContextCompat.getColor(this, R.color.color_gray_BBBBBB));
            } else {
                tvIcon.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_burn_with_fire, 0, 0, 0);
                tvIcon.setTextColor(ContextCompat.getColor(this, R.color.color_red_FF3B30));
            }

            return;
        }


    	changeLayout.setVisibility(View.VISIBLE);
		burnLayout.setVisibility(View.GONE);
		phoneText.setText(PrivatePhoneHelper.getFormattedPhoneNumber(item));
		phoneGainTimeText.setText(String.format("%s %s",
				getString(R.string.private_phone_mgr_since),
				ToolsForTime.getSystemLongTime((long) item.getGainTime())));
	}

	/**
	 * Sets visibility of the change, delete, note and port-out rows. Numbers in subscription hide
	 * them all. Otherwise true updates port-out and the note; false decides the delete row from
	 * port-out support and shows the note. initView passes false, setListener (through
	 * initPortoutNumberEntrance) true, and the list receiver false when refreshPurchaseInfo
	 * returns true.
	 */
	private void updatePhoneNumberUIStatus(boolean isInSubs) {
        if (item != null) {
            // These formatted times are only logged.
            String expireTimeStr = ToolsForTime.formatDate((long) item.expireTime, "yyyy/MM/dd HH:mm");
            long retryTime = item.RetryBuyDeadlineTime;
            String retryTimeStr = ToolsForTime.formatDate(retryTime, "yyyy/MM/dd HH:mm");
            TZLog.i(tag, "Private Phone, updatePhoneNumberUIStatus phoneNumber:" + item.phoneNumber + " purchaseType:" + item.purchaseType + " subscriptionStatus:" + item.subscriptionStatus + " expireTime:" + expireTimeStr + " RetryBuyDeadlineTime" + retryTimeStr);

            if (PrivatePhoneNumberManager.getInstance().isNumberInSubscription(item)) {
                TZLog.d(tag, "Private Phone, subscription number not allow change, delete, conditions");
                phoneChangeText.setVisibility(View.GONE);
                deleteNumberDivide.setVisibility(View.GONE);
                deleteNumberLayout.setVisibility(View.GONE);
                noteTipText.setVisibility(View.GONE);
                mPortoutLayout.setVisibility(View.GONE);
            } else {
                if (isInSubs) {
                    updatePortoutEnable();
                    noteTipText.setVisibility(View.VISIBLE);
                } else {
                    if (ApplyPortoutNumberManager.isPortOutUnsupported(item)) {
                    	TZLog.d(tag, "Port Out current do not allow delete");
                        deleteNumberDivide.setVisibility(View.GONE);
                        deleteNumberLayout.setVisibility(View.GONE);
                    } else {
                    	TZLog.d(tag, "Port Out current allow delete");
                        deleteNumberDivide.setVisibility(View.VISIBLE);
                        deleteNumberLayout.setVisibility(View.VISIBLE);
                    }
                    noteTipText.setVisibility(View.VISIBLE);
                }
            }
        }
        // Applied last so new-method numbers hide the note whichever branch ran.
        if(item != null && PrivatePhoneNumberBuyMethodModel.INSTANCE.isBoughtWithNewMethod(item.phoneNumber)) {
            noteTipText.setVisibility(View.GONE);
        }
    }

    /**
     * Single gate for the port-out row, read by updatePortoutEnable and the list receiver.
     */
    private boolean isPortoutVisible(){
        return false;
    }

    /**
     * Shows the port-out row with its click handler and alert dot when the gate allows it,
     * otherwise hides it.
     */
    private void updatePortoutEnable() {
        if (isPortoutVisible()) {
            mPortoutLayout.setVisibility(View.VISIBLE);
            mPortoutLayout.setOnClickListener(this);
            boolean isShowTip = ApplyPortoutNumberManager.isPortOutAlertVisible(item);
            itemPhoneNumAlert.setVisibility(isShowTip ? View.VISIBLE : View.GONE);
        } else {
            mPortoutLayout.setVisibility(View.GONE);
        }
    }

    private void initPortoutNumberEntrance() {
        updatePhoneNumberUIStatus(true);
    }

    /**
     * Builds the keep-number note with a highlighted, clickable phrase. When createHighlightSpan
     * returns null, the phrase is coloured and underlined through HTML and the whole note layout
     * becomes the click target instead.
     */
    private void setNoteVisible(int type)
    {
        noteLayout.setVisibility(View.VISIBLE);
        String tmpStr = getString(R.string.private_phone_setting_note);
        String noteStr = getString(R.string.private_phone_setting_note_tip);
        String showText =String.format(tmpStr, noteStr);

        PhoneNumberLinkSpan phoneNumberLinkSpan = new PhoneNumberLinkSpan(mActivity, this.item);

        SpannableString ssTemp = PrivatePhoneHelper.createHighlightSpan(phoneNumberLinkSpan, showText, noteStr);

        if (ssTemp == null) {
            String highlightNoteStr = String.format("<font color=\"#03AF87\" style=\"TEXT-DECORATION: underline\">%1$s</font>", noteStr);
            String finalStr = String.format(tmpStr, highlightNoteStr);
            noteTipText.setText(Html.fromHtml(finalStr));
            noteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PrivatePhoneDialogs.showKeepPhoneConditionsDialog(mActivity, item);
                }
            });
        } else {
            // LinkMovementMethod is what lets a ClickableSpan receive taps; the transparent
            // highlight keeps the span from flashing a colour when pressed.
            noteTipText.setText(ssTemp);
            noteTipText.setHighlightColor(Color.TRANSPARENT);
            noteTipText.setMovementMethod(LinkMovementMethod.getInstance());
        }
        
    }

    /**
     * Post-expiry banner inside the billing buffer: fixed failed-to-renew text and an underlined
     * check-now link.
     */
    private void setTackItBackTextView(int days, int price)
    {
        willExpireLayout.setVisibility(View.VISIBLE);
        willExpireDaysText.setText(mActivity.getString(R.string.number_failed_to_renew_tip));
        willExpireRenewText.setText(mActivity.getString(R.string.number_check_now));
        willExpireRenewText.setVisibility(View.VISIBLE);

        willExpireRenewText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        willExpireRenewText.getPaint().setAntiAlias(true);
    }

    /**
     * Renew-now banner for expired numbers in subscription; the auto-renew switch is hidden for
     * them.
     */
    private void setRenewNowTextView()
    {
        willExpireLayout.setVisibility(View.VISIBLE);
        mAutoRenewLayout.setVisibility(View.GONE);

        willExpireDaysText.setText(R.string.not_us_user_number_setting_renew_failed_tip);
        willExpireRenewText.setText(R.string.private_phone_renew_now);
        willExpireRenewText.setVisibility(View.VISIBLE);

        willExpireRenewText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        willExpireRenewText.getPaint().setAntiAlias(true);
    }

    /**
     * Lock-it banner for new free numbers: the day count is wrapped in a red font tag and inserted
     * into the given string resource. Newlines become <br> because Html.fromHtml treats raw
     * newlines as spaces. Example: days 5 inserts <font color="#ff0000">5</font>.
     */
    private void setLockItNowTextView(int days, int id)
    {
        willExpireLayout.setVisibility(View.VISIBLE);
        String countStr = String.format("<font color=\"#ff0000\">%1$s</font>", days);
        String daysStr = mActivity.getString(id, countStr);
        String newDaysStr = daysStr.replaceAll("\n", "<br>");
        willExpireDaysText.setText(Html.fromHtml(newDaysStr));
        willExpireRenewText.setText(mActivity.getString(R.string.new_free_num_toexpire_tip_extend));
        willExpireRenewText.setVisibility(View.VISIBLE);

        willExpireRenewText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        willExpireRenewText.getPaint().setAntiAlias(true);
    }

    /**
     * Extend-now banner: the prefix, the red day count followed by the unit from
     * TimeUtil.getDay(days), and the price passed twice fill private_phone_specific_will_expire,
     * then the HTML is rendered as in setLockItNowTextView. Example: prefix empty, days 3, price
     * 200 passes '', red 3 plus its unit, '200', '200'.
     */
    private void setExtendNowTextView(String pricePrefix, int days, int price)
    {
        willExpireLayout.setVisibility(View.VISIBLE);
        String priceStr = "" + price;
        String countStr = String.format("<font color=\"#ff0000\">%1$s</font>", days);
        String daysStr = mActivity.getString(R.string.private_phone_specific_will_expire, pricePrefix, countStr + TimeUtil.getDay(days), priceStr, priceStr);
        String newDaysStr = daysStr.replaceAll("\n", "<br>");
        willExpireDaysText.setText(Html.fromHtml(newDaysStr));
        willExpireRenewText.setText(mActivity.getString(R.string.private_phone_expire_will_expire_renew));
        willExpireRenewText.setVisibility(View.VISIBLE);

        willExpireRenewText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        willExpireRenewText.getPaint().setAntiAlias(true);
    }

    /**
     * Shows the auto-renew switch synced to item. Its listener writes item.setAutoRenew directly;
     * isChanged compares that with the snapshot on exit and uploads if it differs.
     */
    private void showAutoRenewLayout()
    {
        TZLog.i(tag, "showAutoRenewLayout, autoRenew:" + item.isAutoRenew());
        willExpireLayout.setVisibility(View.VISIBLE);
        mAutoRenewLayout.setVisibility(View.VISIBLE);
        mAutoRenewToggle.setChecked(item.isAutoRenew());
        mAutoRenewToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                item.setAutoRenew(isChecked);
                TZLog.i(tag, "showAutoRenewLayout, click toggle, autoRenew:" + item.isAutoRenew());
                if (isChecked) {
                    GaTracker.getInstance().trackClickAction(tag, "autoRenew 1");
                } else {
                    GaTracker.getInstance().trackClickAction(tag, "autoRenew 0");
                }
            }
        });
    }

    /**
     * Confirmation for deletion; Yes starts handleDeleteNumber, No only closes the dialog.
     */
    private void showDialogDeleteConfirm() {
        TZLog.i(tag, "showDialogDeleteConfirm");
        CustomDialog.createTwoButtonDialog(
                mActivity,
                mRes.getString(R.string.delete_private_number_deletePhoneNumber_title),
                mRes.getString(R.string.delete_private_number_deletePhoneNumber_text),
                null,
                mRes.getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        handleDeleteNumber();
                        GaTracker.getInstance().trackAlert(tag, "AlertDeletePhone 1");
                    }
                },
                mRes.getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        GaTracker.getInstance().trackAlert(tag, "AlertDeletePhone");
                    }
                }
        );
    }

    /**
     * Warning shown before port-out for numbers in subscription; only the right-hand button
     * continues to the step page.
     */
    private void subsNumberPortOutShowTip() {
        String title = getString(R.string.dingcredit_alert_dialog_title);
        String content = getString(R.string.portout_subs_tip);
        String btnLeft = getString(R.string.cancel);
        String btnRight = getString(R.string.i_understand);
        CustomDialog.createTwoButtonDialog(
                this,
                title,
                content,
                null,
                btnLeft,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        TZLog.i(tag, "Port Out subsNumberPortOutShowTip cancel");
                        GaTracker.getInstance().trackClickAction("PortOut", "SubsDialogCancel");
                    }
                },
                btnRight,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        TZLog.i(tag, "Port Out subsNumberPortOutShowTip ok");
                        GaTracker.getInstance().trackClickAction("PortOut", "SubsDialogOK");
                        ApplyPortoutNumberManager.goToCurrentStepPage(PrivatePhoneSettingActivity.this, item);
                    }
                });

    }

    /**
     * Order matters: receivers are registered first, then item is read from the intent,
     * mBUnbindNeedSuspend is computed, the snapshot is taken, and only then are views found and
     * bound. Without an item extra the screen leaves through gotoPrivatePhoneMgrViewOrFinish, and
     * without an intent it finishes directly; EventBus registration and the voicemail query still
     * run in both cases.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        TZLog.i(tag, "onCreate...");

        setContentView(R.layout.activity_private_phone_setting);
        mActivity = this;
        mRes = this.getResources();

        GaTracker.getInstance().trackScreen(tag);

        GaTracker.getInstance().sendEvent( "private_phone",
     		     "private_phone_mgr_setting_view",
            null, 0);

        // Both receivers are unregistered in onDestroy.
        this.registerReceiver(this.mReceiver, new IntentFilter(BroadcastAction.REACTIVE_GOOGLE_VOICE_COMPLETE));
        IntentFilter PrivateNumbersUIFilter = new IntentFilter();
        PrivateNumbersUIFilter.addAction(BroadcastAction.GET_PRIVATE_NUMBER_LIST_SUCCESS);
        registerReceiver(privateNumberListSuccessReceiver, PrivateNumbersUIFilter);

        Intent i = this.getIntent();

        if (i != null)
        {
            item = (PrivatePhoneItemOfMine) i.getSerializableExtra(INTENT_PRIVATE_PHONE_ITEM_OF_MINE);
            TZLog.d(tag, "onCreate item = " + ResponseExtensionKt.toString(item));
            position = i.getIntExtra("position", 0);
            isFromManagerGetView = i.getBooleanExtra(FROM_MANAGER_GET_VIEW, false);
            mIsfromExpiredDialog = i.getBooleanExtra("from_phone_expired_dialog", false);

            if (item != null)
            {
                // For an unbound user with identity type 2, the suspend toggle is locked once a
                // day has passed since the number was obtained, counting the invite-flow value
                // times 1000 as extra elapsed milliseconds, or when the number is already
                // auto-suspended. Example: gained 20 hours ago with an invite-flow of 14400 gives
                // 20 h + 4 h = 24 h, which locks it.
                if (DtAppInfo.getInstance().getSendCount() == BindType.UNBIND && UserIdentityCheckUtils.getUserIdentityType() == 2) {
                    long lastTime = (long) item.getGainTime();
                    long invitedTime = DtAppInfo.getInstance().getInviteFlow() * 1000;
                    if ((System.currentTimeMillis() + invitedTime - lastTime) >= 24 * 60 * 60 * 1000) {
                        mBUnbindNeedSuspend = true;
                    }

                    if (item.isSuspendFlag() && item.mBAutoSuspend) {
                        mBUnbindNeedSuspend = true;
                    }
                } 
                // The snapshot is taken before any listener can modify item.
                initItemProperty(item);

                initView();

                setListener();
                
                // Icons reflect the voicemail and block settings on entry.
                updateStateIcon(item);

                // The pay-year row is set up only for these ranks and only when canShowPayYear
                // allows it.
                int orderRank = PrivatePhoneNumberManager.getInstance().getOrderRank(item);
                if (orderRank == 3 || orderRank == 2 || orderRank == 10 || orderRank == 5 || orderRank == 9 || orderRank == 13 || PrivatePhoneNumberManager.isPayYearOrderRank(orderRank)) {
                    if (PrivatePhoneNumberManager.getInstance().canShowPayYear(item)) {
                        initPayYearView(item, orderRank);
                    } else {
                        TZLog.d(tag, "Private Phone, not init pay year view, in subscription and not expired");
                    }
                }
            }
            else
            {
                TZLog.e(tag, "onCreate PrivatePhoneItemOfMine == null");
                gotoPrivatePhoneMgrViewOrFinish();
            }
        }
        else
        {
            TZLog.e(tag, "onCreate intent == null");
            finish();
        }

        EventBus.getDefault().register(this);

        queryCanFreeTrialVoiceMail();

        AppSeeUtil.addPhoneNumberManageEvent();
        
        // Back press also goes through savePrivatePhoneSetting, which decides whether to upload or
        // just leave.
        registerBackPressedCallback(true, new Runnable() {
            @Override
            public void run() {
                savePrivatePhoneSetting();
            }
        });
    }

    /**
     * Shows the keyboard 300 ms later through mHandler and requests focus for the editor again.
     */
    public void showInputKeyboard(final EditText editText)
    {
        if (editText != null && mHandler != null)
        {
            mHandler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    ToolsForAll.ShowInputMethod(PrivatePhoneSettingActivity.this);
                    if (editText != null)
                    {
                        editText.requestFocus();
                    }
                }
            }, 300);

        }
    }
    
    /**
     * Number-list refresh: reloads the item by phone number, re-snapshots and rebinds, so edits
     * made here and not yet uploaded are replaced by the stored copy. If the data manager has no
     * entry for the number, the old item stays. Purchase info is then refreshed and the port-out
     * row re-evaluated.
     */
    private BroadcastReceiver privateNumberListSuccessReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BroadcastAction.GET_PRIVATE_NUMBER_LIST_SUCCESS.equals(action)) {
				TZLog.i(tag, "GET_PRIVATE_NUMBER_LIST_SUCCESS");
				PrivatePhoneItemOfMine tmpItem = PrivatePhoneDataManager.getInstance().getItemByPhoneNumber(item.phoneNumber);
				if(tmpItem != null){
					item = tmpItem;
					initItemProperty(item);
					setListener();
					TZLog.d(tag, "onReceive item = " + ResponseExtensionKt.toString(item));
				}
				
				boolean isInSubs = ApplyPortoutNumberManager.refreshPurchaseInfo(item);
				if (isInSubs) {
	                updatePhoneNumberUIStatus(false);
				}
				boolean showPortout = isPortoutVisible();
	            if (showPortout) {
		            boolean isShowTip = ApplyPortoutNumberManager.isPortOutAlertVisible(item);
		            itemPhoneNumAlert.setVisibility(isShowTip ? View.VISIBLE : View.GONE);
	            	mPortoutLayout.setVisibility(View.VISIBLE);
	            	mPortoutLayout.setOnClickListener(PrivatePhoneSettingActivity.this);
	            } else {
	            	mPortoutLayout.setVisibility(View.GONE);
	            }
			}
		}
	};

    /**
     * Runs after onActivityResult, so a forward number just returned by the picker is displayed.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        setForwardPhoneDetailStatus();
    }

    /**
     * Only RESULT_OK results change state; a cancelled forward picker (request code 0) only
     * re-syncs the toggle with item.callForwardFlag.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        TZLog.d(tag, "resultCode" + resultCode);

        String countryCode =null;
        String phoneNumber = null;
        if(resultCode == Activity.RESULT_OK)
        {
            switch (requestCode)
            {
                case INTENT_GOTO_VOICEMAIL:
                case INTENT_GOTO_MUTE:
                    {
                        if (item == null)
                            gotoPrivatePhoneMgrViewOrFinish();

                        // The voicemail and mute screens return the whole item;
                        // updatePrivateNumberSetting saves it in place when voicemail or blocking
                        // changed.
                        newItem = (PrivatePhoneItemOfMine) data.getSerializableExtra(INTENT_PRIVATE_PHONE_ITEM_OF_MINE);
                        if (newItem != null) {
                            updatePrivateNumberSetting(item, newItem);
                        }
                    }
                    break;
                // A successful package purchase hides the package, purchase, note and delete rows
                // and posts an event asking the number list to refresh.
                case REQUEST_CODE_PACKAGE_PURCHASE:
                    TZLog.i(tag, "purchase package product success");
                    mLayoutPackage.setVisibility(View.GONE);
                    mPurchaselayout.setVisibility(View.GONE);
                    noteLayout.setVisibility(View.GONE);
                    deleteNumberLayout.setVisibility(View.GONE);

                    //purchase package succeed, refresh number list
                    EventBus.getDefault().post(new LayoutNumberRefreshView());
                    return;
                case REQUEST_CODE_BURN_PLAN_UPGRADE:
                    updatePhoneNumberLayoutView();
                    break;

                // Request code 0 carries the forward-number picker's result as country_code and
                // phone_num strings.
                case 0:
                    countryCode = data.getStringExtra("country_code");
                    phoneNumber = data.getStringExtra("phone_num");
                    TZLog.d(tag,"country code:" + countryCode);
                    TZLog.d(tag,"phoneNumber:" + phoneNumber);
                    // Both values must be non-empty. Example: an item with code 1 and 2025550100,
                    // given 44 and 7700900123, gets both fields replaced and isUpdateSetting set;
                    // forwardDestCode then copies the country code and the detail row is redrawn.
                    if (countryCode!= null && !countryCode.isEmpty() && phoneNumber != null && !phoneNumber.isEmpty())
                    {
                        if (item.forwardCountryCode != Integer.valueOf(countryCode))
                        {
                            isUpdateSetting = true;
                            item.forwardCountryCode = Integer.valueOf(countryCode);
                        }
                        if (!phoneNumber.equals(item.getForwardNumber()))
                        {
                            isUpdateSetting = true;
                            item.forwardNumber = phoneNumber;
                        }

                        // Runs whenever isUpdateSetting is true, including when an earlier change
                        // set it and this result matched the item.
                        if (isUpdateSetting)
                        {
                            item.forwardDestCode = Integer.valueOf(countryCode);
                            setForwardPhoneDetailStatus();
                        }
                    }

                    break;
                default:
                    break;
            }
        } else {
                if (requestCode == 0) {
                setForwardLayoutVisible();
            }
        }
    }

    @Override
    public void onDestroy()
    {
        // Set before anything else so pending handler messages and the wait-dialog timeout stop
        // acting.
        activityStatus = DESTROY;
        super.onDestroy();
        TZLog.i(tag, "onDestory...");
        // Undoes the registrations made in onStart and onCreate.
        UiEventDispatcher.getInstance().unregisterListener(this);
        ToolsForAll.CollapseSoftInputMethod(this, mDisplayNameET);
        this.unregisterReceiver(mReceiver);
        this.unregisterReceiver(privateNumberListSuccessReceiver);

        EventBus.getDefault().unregister(this);
        if (doNotDisturbPresenter != null) {
            // Lets the do-not-disturb presenter refresh as the screen goes away.
            doNotDisturbPresenter.refresh();
        }
    }

    @Override
    public void onStart()
    {
        activityStatus = START;
        super.onStart();
        TZLog.i(tag, "onStart...");
        // Listens for command 2052, the upload result handled in handleEvent.
        UiEventDispatcher.getInstance().registerListener(2052, this);
    }

    /**
     * Handles the upload result. On error code 0 it clears auto-suspend, in both the data manager
     * and the database, for an unbound identity-type-2 user whose number is suspended, then sends
     * the settings notification with the item and either stays (in-place save) or posts
     * REFRESH_SAVE_OK. Any other reply, including null, posts REFRESH_SAVE_ERROR.
     */
    @Override
    public void handleEvent(int commandId, Object info)
    {
        switch (commandId)
        {
            case 2052:
                dismissWaitingDialog();
                DTRestCallBase resp = (DTRestCallBase) info;
                if (null != resp && resp.getErrCode() == 0)
                {
                    if(DtAppInfo.getInstance().getSendCount()==BindType.UNBIND && item!=null)
                    {
                    	if(item.isSuspendFlag() &&
                    			UserIdentityCheckUtils.getUserIdentityType() == 2) {
                            PrivatePhoneDataManager.getInstance().updateAutoSuspend(item.getPhoneNumber(), false);
                            PrivatePhoneDbUtil.updateAutoSuspend(item.getPhoneNumber(), false);
                        }
                    }
                    
                    {
                    	TZLog.d(tag, "handleEvent, update private phone setting ok, filter setting:" + item.filterSetting);
                        SmsManager.getInstance().notifyPrivatePhoneNumberSettingChangedToPgs(item.getPhoneNumber(), 8,
                                item);
                    	
                    	 // An in-place save clears both flags, so the next exit uploads again only
                    	 // if something else changes.
                    	 if (isPrivateNumberSettingUpdateRightNow) {
                             isUpdateSetting = false;
                             isPrivateNumberSettingUpdateRightNow = false;
                         } else {
                         	mHandler.sendEmptyMessage(REFRESH_SAVE_OK);
                         }
                    }
                }
                else
                {
                    TZLog.i(tag, "SETTING_PRIVATE_NUMBER...err");
                    mHandler.sendEmptyMessage(REFRESH_SAVE_ERROR);
                }

                break;
            default:
                break;
        }
    }

    /**
     * 30-second wait dialog, shown only while the screen counts as started; on timeout a
     * network-error dialog appears if that is still the case.
     */
    private void showWaitProgressDialog()
    {
        TZLog.d(tag, "activityStatus:" + activityStatus);
        if (activityStatus == START)
        {
            showWaitingDialog(30000, R.string.wait, new TimeoutCallback() {
                @Override
                public void onTimeout() {
                	if (activityStatus == START)
                        DialogUtil.ShowDialogForNetworkException();
                }
			});
        }
    }

    /**
     * Stores the free-trial reply so queryCanFreeTrialVoiceMail stops asking; a positive reply is
     * also sent to analytics.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCanFreeTrialVoiceMailEvent(CanFreeTrialVoiceMailEvent event) {
        int flag = event.getCanFreeTrialVoiceMail();
        SharedPreferencesUtil.setCanFreeTrialVoiceMail(flag);

        if (flag == USER_CAN_FREE_TRIAL_VOICE_MAIL) {
            TZLog.i(tag, "has free voice mail chance");
            GaTracker.getInstance().sendRoutedEvent("new_voice_mail", "has_free_voice_mail_chance", null, 0);
        }
    }

    /**
     * A successful port-out reply is copied into item; failures are only logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDTApplyPortoutNumberResponse(DTApplyPortoutNumberResponse portoutResp) {
        TZLog.i(tag, "Port Out response errorCode = " + portoutResp.getErrCode());
        if (portoutResp.getErrCode() == 0) {
            ApplyPortoutNumberManager.copyPortoutResponse(item, portoutResp);
        }
    }

    /**
     * Year extension succeeded: dismisses the wait dialog, shows the success dialog with the
     * formatted number, hides the expiry banner and pay-year row, and takes payType from the
     * response with usePeriod set to 4. The note span is rebuilt for the item, and a fresh private
     * number list is requested.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleExtendOneYearEvent(ExtendOneYearEvent event)
    {
        dismissWaitingDialog();
        String phoneNumber = DtUtil.getFormatedPrivatePhoneNumber(event.response.getPhoneNumber());
        DialogFactory.showPayYearSuccessDialog(this, String.format(getString(R.string.pay_year_success_tip), phoneNumber));
        willExpireLayout.setVisibility(View.GONE);
        mPurchasePayYearLayout.setVisibility(View.GONE);
        item.payType = event.response.getPayType();
        item.usePeriod = 4;
        String tmpStr = getString(R.string.private_phone_setting_note);
        String noteStr = getString(R.string.private_phone_setting_note_tip);
        String showText =String.format(tmpStr, noteStr);

        PhoneNumberLinkSpan phoneNumberLinkSpan = new PhoneNumberLinkSpan(mActivity, item);

        SpannableString ssTemp = PrivatePhoneHelper.createHighlightSpan(phoneNumberLinkSpan, showText, noteStr);

        if (ssTemp != null) {
            noteTipText.setText(ssTemp);
            noteTipText.setHighlightColor(Color.TRANSPARENT);
            noteTipText.setMovementMethod(LinkMovementMethod.getInstance());
        }
        TpClient.getInstance().GetPrivateNumberList(new DTGetPrivateNumberListCmd());
    }

    /**
     * A renewal reported elsewhere hides the expiry banner.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handlePrivatePhoneReNewSuccessEvent(PrivatePhoneReNewSuccessEvent event){
        willExpireLayout.setVisibility(View.GONE);
    }

    /**
     * Action for the banner link, chosen at click time: subscription numbers do nothing, expired
     * numbers open UrlConstants.url in a browser, new free trial or gift numbers go to the
     * lock-free flow with a pay-type-specific analytics event, and all others open the buy screen
     * with 7.
     */
    private void expiredRenewClick()
    {
        int payType = item.getPayType();
        boolean isFreeNum = payType == 1 || payType == 3;

        if (PrivatePhoneNumberManager.isSubscriptionPhoneNumber(item.phoneNumber)) {
            int purchaseType = item.purchaseType;
        } else if (PrivatePhoneNumberManager.getInstance().isExpired(item)) {
            DtUtil.gotoBrowser(mActivity, UrlConstants.url);
        } else {
            if (isFreeNum && PrivatePhoneNumberBuyMethodModel.INSTANCE.isNewFreeNumber(item.phoneNumber)) {
                if (payType == 1) {
                    GAForOptimizingPhoneNumber.INSTANCE.sendEventWithClickAction("lock_free_us_number", "lockFreeTwoWeekBeforeExpired");
                } else if (payType == 3) {
                    GAForOptimizingPhoneNumber.INSTANCE.sendEventWithClickAction("lock_free_us_number", "lockFreeOneMonthBeforeExpired");
                }
                PrivatePhoneNumberManager.gotoLockFreeNumber(mActivity, item);
            } else {
            	PrivatePhoneHelper.gotoBuyActivity(
                        mActivity,
                        7,
                        item);
            }
        }
    }

    /**
     * Watches the rename editor. When the text contains special characters a dialog appears; its
     * button rebuilds the text with SpecialCharacterUtil from the inserted range given by start
     * and count, then moves the cursor to the end. Example: typing one character at position 4
     * passes start 4 and count 1.
     */
    public class SpecialCharTextWatcher implements TextWatcher
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(final CharSequence s, final int start, final int before, final int count)
        {
            String str = s.toString();
            if (SpecialCharacterUtil.isContainsSpecialCharacters(str)) 
            {
                DialogUtil.showContainsSpeicalCharDialog(mActivity, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) 
                    {
                    	dialog.dismiss();
                    	String tmpStr = SpecialCharacterUtil.getStrForDeleteSpecialCharacters(s.toString(), start, count);
                    	// setText fires this watcher again, so the rebuilt text is checked like
                    	// any other input.
                    	mDisplayNameET.setText(tmpStr);
                        mDisplayNameET.setSelection(tmpStr.length());
                    }
                });
            }
        }
        
        @Override
        public void afterTextChanged(Editable s) 
        {
        }
	}

    /**
     * Shared by every toggle so its padding matches the checked state.
     */
    public void setToggleButtonPadding(ToggleButton toggleButton, boolean setChecked) {
        ToolsForToggleButton.SetToggleButtonPadding(getResources(), toggleButton, setChecked);
    }

    /**
     * Exit used by the save paths, deletion and a missing item extra. Opened from the manager view
     * and not from the expired dialog, it relaunches the main screen on FindLayout before
     * finishing; otherwise it only finishes.
     */
    public void gotoPrivatePhoneMgrViewOrFinish()
    {
        TZLog.d(tag, "gotoPrivatePhoneMgrViewOrFinish...isFromManagerGetView = " + isFromManagerGetView);
        if (isFromManagerGetView && !mIsfromExpiredDialog)
        {
            MainElrania.launch(this, R.id.FindLayout);
            finish();
        }
        else
            finish();
    }
    
    /**
     * Applies an item returned by the voicemail or mute screen. A voicemail change counts as a
     * block change. When blocking is on with handle 1 or 2, voicemail is forced on. The returned
     * item replaces item and becomes the new snapshot, so isChanged finds nothing; isUpdateSetting
     * forces the upload and isPrivateNumberSettingUpdateRightNow keeps the screen open afterwards.
     * Unchanged returns are ignored.
     */
    private void updatePrivateNumberSetting(PrivatePhoneItemOfMine oldItem, PrivatePhoneItemOfMine newItem) {
        boolean isVoiceMailChanged = VoicemailUtils.isVoicemailChanged(oldItem, newItem);
        //callBlock状态更新UI
		boolean isBlockSettingChange = isVoiceMailChanged ? true : PrivatePhoneHelper.isBlockSettingChanged(oldItem, newItem);
		
        if (isBlockSettingChange) {	//blocksetting不相同
            if (newItem.getCallBlockSetting() != 0 && (newItem.getCallBlockHandle() == 1 ||
                    newItem.getCallBlockHandle() == 2))
                newItem.useVoicemail = 1;
            item = (newItem != null) ? newItem : item;
            updateStateIcon(item);
            initItemProperty(item);
            isUpdateSetting = true;
            if (doNotDisturbPresenter != null) {
                doNotDisturbPresenter.setItem(item);
            }
            isPrivateNumberSettingUpdateRightNow = true;
            savePrivatePhoneSetting();
        }
    }
    
    /**
     * The voicemail icon follows useVoicemail == 1. The mute icon starts hidden; block setting 1
     * with handle 3 shows reject-calls, and any non-zero setting with handle 2 shows silent.
     * Example: setting 2 with handle 3 matches neither and stays hidden.
     */
    private void updateStateIcon(PrivatePhoneItemOfMine item) {
        mVoiceMailIcon.setVisibility(item.getUseVoicemail() == 1 ? View.VISIBLE:View.GONE);
        mMuteSetIcon.setVisibility(View.GONE);
        if (item.getCallBlockSetting() == 1 && item.getCallBlockHandle() == 3)
        {
            mMuteSetIcon.setVisibility(View.VISIBLE);
            mMuteSetIcon.setImageResource(R.drawable.icon_phonenumber_rejectcalls);
        }
        if (item.getCallBlockSetting() != 0 && item.getCallBlockHandle() == 2)
        {
            mMuteSetIcon.setVisibility(View.VISIBLE);
            mMuteSetIcon.setImageResource(R.drawable.icon_phonenumber_silent);
        }
    }

}
