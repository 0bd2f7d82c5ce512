/*
 * Bottom popup with free-call, cheap-call, regular and cancel buttons for one phone number, plus
 * its call and SMS rates. showCallOptions queries RateManager, picks one of three layouts from the
 * cached rates, and registers a login receiver that repeats the queries after login. Rates that
 * arrive later come back through CallRateCallback and SmsRateCallback as EventBus events handled
 * on the main thread. The buttons act only after setCallActionListener. Each calls one
 * DialogCallback method and then release, which removes the window, rate callbacks, EventBus
 * subscription, receiver, back-press callback and countdown. show registers EventBus again after a
 * release.
 */
package me.core.app.im.dialog;

import app.dialog.DialogCallback;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;

import apptype.UrlConstants;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import me.core.app.im.activity.DTActivity;
import me.core.app.im.activity.MainElrania;
import me.core.app.im.call.CallActionHelper;
import me.core.app.im.call.CallRateInfo;
import me.core.app.im.call.RateManager;
import me.core.app.im.event.QueryCallRateEvent;
import me.core.app.im.event.QuerySmsRateEvent;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.util.ToolsForCallRate;
import me.core.app.im.util.ToolsForCallerIdSetting;
import me.core.app.im.util.ToolsForSMS;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.Preconditions;

import org.greenrobot.eventbus.ThreadMode;

import app.stats.GaTracker;

public class CreditCallPopupWindow {

    private static final String TAG = "CreditCallPopupWindow";
    /**
     * 0/1/2  default/sms/by phone
     */
    public int uiType = 0;
    public boolean callRateReady = false;
    public PopupWindow popupWindow;
    public Activity activity;
    public String phoneNumber;
    public boolean forceCallback;
    public CallRateCallback queryCallRateCallback = new CallRateCallback();
    public SmsRateCallback querySmsRateCallback = new SmsRateCallback();
    public DialogCallback callActionListener;
    public Button freeCallButton;
    public Button regularCallButton;
    public Button cheapCallButton;
    public Button cancelCallButton;
    public TextView tvTextHead;
    public TextView tvTip2Star;
    public TextView tvTip2;
    public LinearLayout rlConnFeeLayout;
    public LinearLayout rlTip3;
    public View connFeeLayoutView;
    public TextView tvConnFeeStar;
    public TextView tvConnFee;
    public BroadcastReceiver loginReceiver;

    public LinearLayout commonLayout;
    public LinearLayout privateLayout;
    public TextView privateTextHead;
    public Button privateCancelButton;

    /**
     * Number shown in the private-call countdown. startPrivateCountdown resets it to 3, and the
     * handler lowers it by one per tick.
     */
    public int privateCountdown = 3;

    /**
     * Set by setPrivateCallPending. While it is false, a call-rate result never starts the
     * countdown.
     */
    public boolean privateCallPending = false;

    /**
     * Ticks once a second on message 0. Starting from startPrivateCountdown, which shows 3: tick
     * one shows 3 and lowers it to 2, ticks two and three show 2 and 1, and tick four shows 0 and
     * ends, about four seconds after the start.
     */
    public Handler countdownHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            privateTextHead.setText(Html.fromHtml(String.format(activity.getResources().getString(R.string.popup_window_private_call_tips), privateCountdown)));

            if (privateCountdown <= 0) {
                // The call proceeds only if a listener is set and the popup is still on screen.
                // release runs either way, so a popup already closed just cleans up.
                if (callActionListener != null) {
                    if (popupWindow != null && popupWindow.isShowing()) {
                        GaTracker.getInstance().sendRoutedEvent("user_first_login", "free_call_dialog_call", null, 0L);
                        callActionListener.onResume();
                    }
                }
                release();
            } else {
                privateCountdown--;
                countdownHandler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };
    public OnBackPressedCallback backPressedCallback;

    /**
     * The receiver copies the callbacks, the number and callRateReady as they are at this moment,
     * so showCallOptions must set them first. A second call does nothing while a receiver is
     * registered.
     */
    public final void registerLoginReceiver() {
        if (loginReceiver == null) {
            loginReceiver = new BroadcastReceiverForCreditPopWindow(queryCallRateCallback, querySmsRateCallback, phoneNumber, callRateReady);
            TZLog.d(TAG, "register receiver");
            IntentFilter filter = new IntentFilter(BroadcastAction.APP_LOGIN_SUCCESS);
            DTApplication.getInstance().registerReceiver(loginReceiver, filter);
        }
    }


    /**
     * The views are built at once and the EventBus subscription starts here, so the popup receives
     * rate events even before it is shown.
     */
    public CreditCallPopupWindow(Activity aActivity) {
        activity = aActivity;
        initView(activity);

        EventBus.getDefault().register(this);
        TZLog.d(TAG, "register event bus ");
    }


    public final void initView(Activity activity) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View contentView = inflater.inflate(R.layout.keypad_call_popup_window, null);
        freeCallButton = (Button) contentView.findViewById(R.id.btn_free_call);
        freeCallButton.setText(activity.getString(R.string.keypad_elrania_number_call_btn_free));
        cheapCallButton = (Button) contentView.findViewById(R.id.btn_cheap_call);
        regularCallButton = (Button) contentView.findViewById(R.id.btn_regular_call);
        cancelCallButton = (Button) contentView.findViewById(R.id.btn_cancel_call);
        tvTextHead = (TextView) contentView.findViewById(R.id.tv_text_head);
        tvTip2Star = (TextView) contentView.findViewById(R.id.tv_tip2_star);
        tvTip2 = (TextView) contentView.findViewById(R.id.tv_tip2);
        connFeeLayoutView = contentView.findViewById(R.id.tv_conn_fee_layout);
        tvConnFeeStar = (TextView) contentView.findViewById(R.id.tv_conn_fee_star);
        tvConnFee = (TextView) contentView.findViewById(R.id.tv_conn_fee);

        // UrlConstants.showConnFee sets only the initial visibility of the connection-fee line;
        // updateCallRate changes it again for each number.
        if (UrlConstants.showConnFee) {
            connFeeLayoutView.setVisibility(View.VISIBLE);
        } else {
            connFeeLayoutView.setVisibility(View.GONE);
        }

        rlTip3 = (LinearLayout) contentView.findViewById(R.id.rl_tip3);
        rlTip3.setVisibility(View.VISIBLE);

        rlConnFeeLayout = (LinearLayout) contentView.findViewById(R.id.rl_conn_fee_layout);

        // When ToolsForAll.IsPad returns Pad, the regular button starts hidden; showCallOptions
        // sets its visibility again for each layout.
        if (ToolsForAll.IsPad(activity).equals("Pad")) {
            regularCallButton.setVisibility(View.GONE);
        } else {
            regularCallButton.setVisibility(View.VISIBLE);
        }

        cheapCallButton.setText(getCallTypeDescription());

        // Full-screen and focusable, so the popup takes touches and key events while it is open.
        popupWindow = new PopupWindow(contentView,
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, true);
        popupWindow.setFocusable(true);
        popupWindow.setBackgroundDrawable(this.activity.getResources().getDrawable(R.drawable.mm_trans));
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);

        commonLayout = (LinearLayout) contentView.findViewById(R.id.popup_common_ll);
        privateLayout = (LinearLayout) contentView.findViewById(R.id.popup_private_ll);
        privateTextHead = (TextView) contentView.findViewById(R.id.tv_private_text_head);
        privateCancelButton = (Button) contentView.findViewById(R.id.btn_private_cancel_call);
        // Cancelling the private countdown releases the popup without calling the action listener.
        privateCancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                release();
            }
        });

    }

    /**
     * Undoes what show, showCallOptions and startPrivateCountdown set up. The window is dismissed
     * only while the activity is not finishing. Removing pending message 0 stops a countdown from
     * placing a call after release.
     */
    public void release() {
        clearBackPressCallback();
        if (activity != null && !activity.isFinishing()) {
            popupWindow.dismiss();
        }

        RateManager.getInstance().removeCallback(queryCallRateCallback);
        RateManager.getInstance().removeCallback(querySmsRateCallback);

        if (EventBus.getDefault().isRegistered(this)) {
            TZLog.d(TAG, "unregister event bus ");
            EventBus.getDefault().unregister(this);
        }

        if (loginReceiver != null) {
            DTApplication.getInstance().unregisterReceiver(loginReceiver);
            loginReceiver = null;
        }
        if (countdownHandler != null) {
            countdownHandler.removeMessages(0);
        }


    }


    /**
     * Label for the cheap-call button, taken from CallActionHelper.getCallType: 1 gives the
     * local-call text, 2 the callback text, and 0 or any other value the IP-call text set as the
     * default.
     */
    public final String getCallTypeDescription() {
        String ret = activity.getResources().getString(R.string.keypad_ip_call);
        int callType = CallActionHelper.getCallType();
        if (callType == 1) {
            ret = activity.getResources().getString(R.string.keypad_localcall);
        } else if (callType == 2) {
            ret = activity.getResources().getString(R.string.keypad_callback);
        } else if (callType == 0) {
            ret = activity.getResources().getString(R.string.keypad_ip_call);
        }

        TZLog.d(TAG, "getCallTypeDescription callType = " + ret);
        return ret;
    }


    /**
     * Static, so it holds no reference to the popup, only the values given when it was registered.
     */
    public static class BroadcastReceiverForCreditPopWindow extends BroadcastReceiver {

        private CallRateCallback mQueryCallRateCallback;
        private SmsRateCallback mQuerySmsRateCallback;
        private String mPhoneNumber;
        private boolean mIsCallRateReady;

        public BroadcastReceiverForCreditPopWindow(CallRateCallback callback, SmsRateCallback smsRateCallback, String phoneNumber, boolean isCallRateeReady) {
            mIsCallRateReady = isCallRateeReady;
            mPhoneNumber = phoneNumber;
            mQueryCallRateCallback = callback;
            mQuerySmsRateCallback = smsRateCallback;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BroadcastAction.APP_LOGIN_SUCCESS.equals(action)) {
                TZLog.d(TAG, "receive app login success broadcast call rate ready = " + mIsCallRateReady);
                // If rates were already cached at registration, a login changes nothing. Otherwise
                // the call rate is queried again, with the callback flag set for call type 2. The
                // SMS rate is queried only if a call rate is now available and no SMS rate is
                // cached.
                if (!mIsCallRateReady) {
                    CallRateInfo rate = null;
                    if (CallActionHelper.getCallType() == 2) {
                        mQueryCallRateCallback.setCallbackFlag(true);
                        rate = RateManager.getInstance().queryCallbackCallRateOfPhoneNumberWithCallback(mPhoneNumber, mQueryCallRateCallback);
                    } else {
                        rate = RateManager.getInstance().queryCallRateOfPhoneNumberWithCallback(mPhoneNumber, mQueryCallRateCallback);
                    }
                    CallRateInfo smsRate = RateManager.getInstance().getSmsRateOfPrimaryNumber(mPhoneNumber);
                    if (smsRate == null && rate != null) {
                        RateManager.getInstance().querySmsRateWithCallbackByPrimary(mPhoneNumber, mQuerySmsRateCallback);
                    }

                }
            }
        }
    }


    /**
     * With a rate, the credit from GetCreditForFloat is added to the button label only when
     * checkIfToShowPstnFee accepts the number's country code. A null rate hides the connection-fee
     * line and leaves the label as it was.
     */
    public final void updateCallRate(CallRateInfo rate, String phoneNumber) {
        TZLog.d(TAG, "setCheapCallRate uiType = " + uiType);
        if (rate != null) {

            String callType = getCallTypeDescription();

            float credit = ToolsForCallRate.GetCreditForFloat(rate.getRate());


            String countryCode = DtUtil.getCountryCodeByPhoneNumber(phoneNumber);

            if (ToolsForCallerIdSetting.checkIfToShowPstnFee(countryCode)) {
                callType = activity.getString(R.string.call_rate_tip_dialog_call_type, callType, credit);

                connFeeLayoutView.setVisibility(View.VISIBLE);

            } else {

                connFeeLayoutView.setVisibility(View.GONE);
            }
            cheapCallButton.setText(callType);

            if (tvConnFee != null) {
                connFeeLayoutView.setVisibility(View.GONE);
            }

        } else {
            connFeeLayoutView.setVisibility(View.GONE);
        }


    }


    /**
     * Acts only in the SMS layout (uiType 1) and only with a non-null rate. The rate is shown only
     * when it is strictly between 0.00001 and 10. For example, 0.5 fills the tip with its credit
     * value, while 0 or 10 clears the tip and its star.
     */
    public final void updateSmsRate(CallRateInfo smsRate) {
        if (smsRate == null) {
            TZLog.d(TAG, "setSmsRate rate is null");
            return;
        }
        if (uiType != 1) {
            TZLog.d(TAG, "setSmsRate ui type is not call sms");
            return;
        }
        TZLog.d(TAG, "setSmsRate smsRate = " + smsRate.getSmsRate());
        if (Float.compare(smsRate.getSmsRate(), 1e-05F) > 0 && Float.compare(smsRate.getSmsRate(), 10.0F) < 0) {
            TZLog.d(TAG, "set sms rate ui state");
            float credit = ToolsForCallRate.GetCreditForFloat(smsRate.getSmsRate());
            // The footnote marker is two stars when the connection fee is shown and one otherwise,
            // and the same marker is added to the SMS button.
            if (UrlConstants.showConnFee) {
                tvTip2Star.setText("**");
                regularCallButton.setText(DTApplication.getInstance().getString(R.string.keypad_cheap_call_btn_send_sms) + " **");
            } else {
                tvTip2Star.setText("*");
                regularCallButton.setText(DTApplication.getInstance().getString(R.string.keypad_cheap_call_btn_send_sms) + " *");
            }

            tvTip2.setText(activity.getString(R.string.sms_rate_contact_info, credit));
        } else {
            tvTip2Star.setText("");
            tvTip2.setText("");
        }
    }

    /**
     * Gets every QueryCallRateEvent on the default bus, whichever callback posted it, and runs on
     * the main thread so it can update views. The same rate also goes to updateSmsRate, which acts
     * only in the SMS layout.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleQueryCallRateEvent(QueryCallRateEvent event) {
        TZLog.d(TAG, "onComplete call rate of phone number " + phoneNumber);
        CallRateInfo rate = event.getRate();
        updateCallRate(rate, phoneNumber);
        updateSmsRate(rate);

        DTActivity mainActivity = DTApplication.getInstance().getCurrentActivity();
        // The countdown starts only if a private call was requested, the current activity is
        // MainElrania and the rate marks a private number.
        if (privateCallPending && mainActivity != null && mainActivity instanceof MainElrania) {
            if (rate != null && rate.isPrivateNumber()) {
                startPrivateCountdown();
                GaTracker.getInstance().sendRoutedEvent("user_first_login", "free_call_dialog_show", null, 0L);

                TZLog.i(TAG, "startPrivateCallIn3Seconds ");
            }

        }

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleQuerySmsRateEvent(QuerySmsRateEvent event) {
        CallRateInfo rate = event.getRate();
        TZLog.d(TAG, "onComplete sms rate of phone number " + phoneNumber + " sma rate = " + (rate != null ? String.valueOf(rate.getRate()) : "null"));
        updateSmsRate(rate);
    }

    /**
     * Both callbacks turn RateManager results into EventBus events instead of touching views. The
     * result therefore reaches the popup on the main thread, and only while the popup is
     * registered.
     */
    public static class CallRateCallback extends RateManager.RateCallback {

        @Override
        public void onRateResult(CallRateInfo rate) {
            QueryCallRateEvent e = new QueryCallRateEvent();
            e.setRate(rate);
            EventBus.getDefault().post(e);
        }

    }

    public static class SmsRateCallback extends RateManager.RateCallback {
        @Override
        public void onRateResult(CallRateInfo rate) {
            QuerySmsRateEvent e = new QuerySmsRateEvent();
            e.setRate(rate);
            EventBus.getDefault().post(e);
        }
    }


    /**
     * A cached call rate plus a cached SMS rate sets callRateReady. A call rate without an SMS
     * rate starts an SMS query. Layout choice: forceCallback gives 2; otherwise both rates with an
     * SMS rate below 10 (for example 0.3) give 1, and anything else gives 0.
     */
    public void showCallOptions(boolean forceCallback, String phoneNumber) {

        Preconditions.checkNotNull(" phone number should not be null", phoneNumber);
        this.phoneNumber = phoneNumber;
        this.forceCallback = forceCallback;
        // Call type 2 uses the callback-rate query and sets the callback flag on
        // queryCallRateCallback before querying.
        boolean isCallback = CallActionHelper.getCallType() == 2;
        CallRateInfo rate = null;
        if (isCallback) {
            queryCallRateCallback.setCallbackFlag(true);
            rate = RateManager.getInstance().queryCallbackCallRateOfPhoneNumberWithCallback(this.phoneNumber, queryCallRateCallback);
        } else {
            rate = RateManager.getInstance().queryCallRateOfPhoneNumberWithCallback(this.phoneNumber, queryCallRateCallback);
        }
        CallRateInfo smsRate = RateManager.getInstance().getSmsRateOfPrimaryNumber(this.phoneNumber);
        if (rate != null && smsRate != null) {
            callRateReady = true;
        }
        if (smsRate == null && rate != null) {
            RateManager.getInstance().querySmsRateWithCallbackByPrimary(this.phoneNumber, querySmsRateCallback);
        }


        if (forceCallback) {
            uiType = 2;
        } else {
            if (rate != null && smsRate != null && Float.compare(smsRate.getSmsRate(), 10.0F) < 0) {
                uiType = 1;
            } else {
                uiType = 0;
            }
        }
        TZLog.d(TAG, "initViewCanSendSms uiType = " + uiType);

        if (uiType == 2) {
            if (isCallback) {
                tvTextHead.setText(activity.getString(R.string.keypad_elrania_number_callback_call_content));
            } else {
                tvTextHead.setText(activity.getString(R.string.keypad_elrania_number_call_content));
            }
            freeCallButton.setVisibility(View.VISIBLE);
            regularCallButton.setVisibility(View.GONE);

            tvTextHead.setVisibility(View.VISIBLE);
            rlConnFeeLayout.setVisibility(View.GONE);
            rlTip3.setVisibility(View.GONE);

            //cheap認爲是call rate
            updateCallRate(rate, phoneNumber);
        } else if (uiType == 1) {
            tvTextHead.setVisibility(View.GONE);
            freeCallButton.setVisibility(View.GONE);
            regularCallButton.setVisibility(View.VISIBLE);
            regularCallButton.setText(DTApplication.getInstance().getString(R.string.keypad_cheap_call_btn_send_sms));
            rlConnFeeLayout.setVisibility(View.VISIBLE);

            updateCallRate(rate, phoneNumber);

            updateSmsRate(smsRate);

            rlTip3.setVisibility(View.GONE);

        } else if (uiType == 0) {
            freeCallButton.setVisibility(View.GONE);

            tvTextHead.setVisibility(View.VISIBLE);
            if (isCallback) {
                tvTextHead.setText(activity.getString(R.string.keypad_callback_call_content));
            } else {
                tvTextHead.setText(activity.getString(R.string.keypad_cheap_call_content));
            }
            regularCallButton.setVisibility(View.VISIBLE);
            regularCallButton.setText(DTApplication.getInstance().getString(R.string.keypad_cheap_call_btn_invite_sms));
            // In this layout the regular button sends an SMS through ToolsForSMS, so it is hidden
            // when DtUtil.isSimReady reports no ready SIM.
            if (!DtUtil.isSimReady(regularCallButton.getContext())) {
                regularCallButton.setVisibility(View.GONE);
            }
            //cheap認爲是call rate
            updateCallRate(rate, phoneNumber);

            rlConnFeeLayout.setVisibility(View.GONE);

            rlTip3.setVisibility(View.GONE);
        }


        // Registered last, so the receiver copies the number and the callRateReady value computed
        // above.
        registerLoginReceiver();

    }

    /**
     * Only ComponentActivity hosts get the callback, and only one at a time. While enabled, it
     * takes back presses from the activity and releases the popup instead.
     */
    public final void registerBackPressCallback() {
        if (backPressedCallback == null && activity instanceof ComponentActivity) {
            backPressedCallback = new OnBackPressedCallback(true) {
                @Override
                public void handleOnBackPressed() {
                    release();
                }
            };
            ((ComponentActivity) activity).getOnBackPressedDispatcher().addCallback(backPressedCallback);
        }
    }

    public void showCommonLayout() {
        commonLayout.setVisibility(View.VISIBLE);
        privateLayout.setVisibility(View.GONE);
    }

    public void setPrivateCallPending(boolean pending) {
        this.privateCallPending = pending;
    }

    /**
     * The buttons do nothing until this runs. Free call maps to onStop, cheap call to onResume,
     * and cancel to onStart. The regular button maps to onPause, except in layout 0, where it
     * sends an SMS itself. Each then releases the popup. The listener is also kept for the
     * countdown, which calls onResume.
     */
    public void setCallActionListener(final DialogCallback listener) {
        this.callActionListener = listener;
        freeCallButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onStop();
                release();
            }
        });

        cheapCallButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onResume();
                release();
            }
        });
        regularCallButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (uiType == 0) {
                    ToolsForSMS.SendSMS(activity, phoneNumber, false);
                } else {
                    listener.onPause();
                }
                release();
            }
        });
        cancelCallButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onStart();
                release();
            }
        });


    }


    /**
     * EventBus is registered again if release removed it, so the popup can be shown after an
     * earlier release. The back-press callback is added once the window is on screen.
     */
    public void show(View parentView) {
        if (!EventBus.getDefault().isRegistered(this)) {
            TZLog.d(TAG, "register event bus ");
            EventBus.getDefault().register(this);
        }

        popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);

        registerBackPressCallback();

    }

    /**
     * Switches to the private layout and schedules the first tick. Pending ticks are removed
     * first, so a second start restarts the count instead of running two.
     */
    public final void startPrivateCountdown() {
        privateCountdown = 3;
        commonLayout.setVisibility(View.GONE);
        privateLayout.setVisibility(View.VISIBLE);
        privateTextHead.setText(Html.fromHtml(String.format(activity.getResources().getString(R.string.popup_window_private_call_tips), privateCountdown)));
        countdownHandler.removeMessages(0);
        countdownHandler.sendEmptyMessageDelayed(0, 1000);
    }

    /**
     * Drops only the EventBus subscription and the login receiver. Unlike release, it leaves the
     * window, rate callbacks, back-press callback and countdown as they are.
     */
    public void unregisterCallbacks() {

        if (EventBus.getDefault().isRegistered(this)) {
            TZLog.d(TAG, "unregister event bus ");
            EventBus.getDefault().unregister(this);
        }

        if (loginReceiver != null) {
            DTApplication.getInstance().unregisterReceiver(loginReceiver);
            loginReceiver = null;
        }


    }

    /**
     * Removes the callback from its dispatcher and clears the field so registerBackPressCallback
     * can add a new one.
     */
    public final void clearBackPressCallback() {
        if (backPressedCallback != null) {
            backPressedCallback.remove();
            backPressedCallback = null;
        }
    }
}
