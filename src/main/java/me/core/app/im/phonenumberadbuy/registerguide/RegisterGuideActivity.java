/*
 * Runs the first-launch register guide: the start button registers the device once a network and a
 * server connection are present, and the result arrives on the main thread as a DeviceActiveEvent
 * through EventBus. registerDevice shows loading and polls the connection every 100 ms on the
 * decor view's queue. When connected, it asks ActivationManager to register and marks the state as
 * registering. The event handler records success or failure in mRegisterStates and reports
 * analytics; on success it logs in and opens the area-code picker or the main screen. The activity
 * is registered with EventBus from onCreate until onDestroy, and the result reaches it only in
 * that span.
 */
package me.core.app.im.phonenumberadbuy.registerguide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.applinks.AppLinkData;

import java.util.ArrayList;
import java.util.List;

import app.consent.RequestConsentManager;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import me.core.app.im.activity.CallSettingActivity;
import me.core.app.im.activity.DTActivity;
import me.core.app.im.activity.MainElrania;
import me.core.app.im.consent.dialog.RequestConsentDialog;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.manager.ActivationManager;
import me.core.app.im.manager.AppConnectionManager;
import me.core.app.im.manager.MyProfileManager;
import me.core.app.im.phonenumberadbuy.choose.AdBuyPhoneNumberInputAreaCodeActivity;
import me.core.app.im.phonenumberadbuy.event.AFEventForAdBuy;
import me.core.app.im.phonenumberadbuy.event.FBEventForAdBuy;
import me.core.app.im.phonenumberadbuy.event.TZEventForAdBuy;
import me.core.app.im.phonenumberadbuy.util.AdBuyPhoneNumberSPUtil;
import me.core.app.im.secretary.UtilSecretary;
import me.core.app.im.util.CommonUtil;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.FastClickUtils;
import me.core.app.im.util.SDCardUtil;
import me.core.app.im.util.SharedPreferenceUtilVariousStatus;
import me.core.app.im.util.SharedPreferencesUtil;
import me.core.app.im.util.SharedPreferencesUtilForDevice;
import me.core.app.im.util.ToolsForConnect;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTActivatedDevice;
import me.syvovik.app.im.datatype.DTActivationResponse;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.im.core.connect.Connector;
import app.analytics3.PhoneNumberBuyTracker;

import org.greenrobot.eventbus.ThreadMode;

public class RegisterGuideActivity extends DTActivity implements ProgressContentView.Callback {
    private static final String TAG = "RegisterGuideActivity";

    /**
     * When true, dispatchTouchEvent swallows every touch before any view sees it.
     */
    private boolean mIntercepted = false;
    /**
     * Holds one of the STATE_ values below. It starts at STATE_DEFAULT, becomes REGISTERING when
     * the request is sent, and becomes SUCCESS or FAILED in the response handler.
     */
    private int mRegisterStates = 0;
    private static final int STATE_DEFAULT = 0;
    private static final int STATE_REGISTERING = 1;
    private static final int STATE_SUCCESS = 2;
    private static final int STATE_FAILED = 3;
    private PopupWindow mProgressPopupWindow;

    /**
     * Static setter that the anonymous Runnable in registerDevice uses to change the state of a
     * given instance.
     */
    public static void setRegisterStates(RegisterGuideActivity guideActivity, int state) {
        guideActivity.mRegisterStates = state;
    }

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, RegisterGuideActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Short-circuit: when mIntercepted is true, super is never called, so no child view
        // receives the event, and returning true marks it consumed.
        return mIntercepted || super.dispatchTouchEvent(ev);
    }

    /**
     * EventBus delivers this on the main thread, so the UI work below needs no extra posting.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDeviceActiveResponseEvent(DeviceActiveEvent event) {
        DTActivationResponse response = event.response;
        int errorCode = event.errorCode;
        // Counts as success only when the transport code is 0, a response exists and its own error
        // code is 0; a null response with code 0 still takes the failure branch.
        if (errorCode == 0 && response != null && response.getErrCode() == 0) {
            TZLog.i(TAG, "handleDeviceActiveResponseEvent Successed");
            TZEventForAdBuy.deviceRegisterSuccess();
            if (!SharedPreferenceUtilVariousStatus.getIsUserNewRegister()) {
                UtilSecretary.secretaryWelcomeActivation();
            }
            checkOtherDevices("onActivateDevice", response);
            AppConnectionManager.getInstance().login2();
            // The state is set to SUCCESS before gotoAdGuidePage opens the next screen.
            mRegisterStates = STATE_SUCCESS;
            gotoAdGuidePage();
            FBEventForAdBuy.getInstance().sendRegisterSuccessfulEvent();
            AFEventForAdBuy.getInstance().sendRegisterSuccessfulEvent();
        } else {
            mRegisterStates = STATE_FAILED;
            TZLog.i(TAG, "handleDeviceActiveResponseEvent failed errorCode=" + errorCode + " response=" + response);
            TZEventForAdBuy.deviceRegisterFail(errorCode);
        }
        // Runs on both branches, so the progress popup is closed whether registration worked or
        // not.
        dismissProgressDialog();
    }

    /**
     * Builds a comma-joined list of the names of devices in the response whose deviceId differs
     * from the invite sender, and counts them. Example: devices A, B, C, with B matching the
     * invite sender, give "A,C" and a count of 2. Nothing is stored when the list is null or
     * empty. When every device matches, an empty name string and a count of 0 are still stored.
     */
    private void checkOtherDevices(String TAG_TMP, DTActivationResponse response) {
        String otherDeviceNames = "";
        int otherDeviceCount = 0;

        ArrayList<DTActivatedDevice> deviceList = response.aDevicesAlreadyActived;
        String inviteSender = AccountManager2.getInstance().getInviteSender();
        if (deviceList != null && deviceList.size() > 0) {
            TZLog.i(TAG, TAG_TMP + " list.size()=" + deviceList.size());
            for (DTActivatedDevice device : deviceList) {
                if (!inviteSender.equals(device.deviceId)) {
                    // The first name is taken as it is, so the joined string has no leading comma.
                    if (otherDeviceNames.isEmpty()) {
                        otherDeviceNames = device.deviceName;
                    } else {
                        otherDeviceNames = otherDeviceNames + "," + device.deviceName;
                    }

                    otherDeviceCount++;
                }
            }
            TZLog.i(TAG, TAG_TMP + " name = " + otherDeviceNames);
            TZLog.i(TAG, "getFullName = " + MyProfileManager.getProfile().getFullName());
            // The joined names and the count go to setCallbackRegion and setRetryLimit as they
            // stand, and then SaveDeviceOtherNames is called.
            AccountManager2.getInstance().setCallbackRegion(otherDeviceNames);
            AccountManager2.getInstance().setRetryLimit(otherDeviceCount);
            SharedPreferencesUtil.SaveDeviceOtherNames();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_guide);
        init();

        // Deferred app link data is fetched asynchronously and handed to the handler from
        // DataHandler.
        AppLinkData.fetchDeferredAppLinkData(this, DataHandler.getHandler());
        // Pairs with the unregister call in onDestroy; without this registration,
        // handleDeviceActiveResponseEvent never runs.
        EventBus.getDefault().register(this);
        ActivationManager.getInstance().attachActivity(this);
        // Either path stores agreement as true, except when the dialog is shown and the user
        // declines, which leaves the stored flag unchanged.
        checkConsent();

        // In dev mode only, a hidden test label is shown and opens CallSettingActivity when
        // tapped.
        if (CommonUtil.isDevMode()) {
            TextView tv = findViewById(R.id.tv_test);
            tv.setVisibility(View.VISIBLE);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(RegisterGuideActivity.this, CallSettingActivity.class);
                    startActivity(intent);
                }
            });
        }
        PhoneNumberBuyTracker.INSTANCE.trackShowLaunchGuide();
    }

    private void checkConsent() {
        if (!RequestConsentManager.getInstance().isConsentRequired()) {
            RequestConsentManager.getInstance().showConsentDialogWithListener(this, new RequestConsentDialog.ConsentCallback() {
                @Override
                public void onRequestConsent(boolean isAgree) {
                    if (isAgree) {
                        SharedPreferencesUtilForDevice.setAgreeServiceAndPolicy(true);
                    }
                }
            });
        } else {
            SharedPreferencesUtilForDevice.setAgreeServiceAndPolicy(true);
        }
    }

    private void init() {
        GuideView guideView = findViewById(R.id.guide_view);

        Button mBtnGetStartBtn = findViewById(R.id.get_start_btn);
        mBtnGetStartBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeated taps inside the FastClickUtils window are dropped, so one burst of taps
                // starts only one registration.
                if (FastClickUtils.isFastClick()) {
                    return;
                }
                registerDevice();
                FBEventForAdBuy.getInstance().sendClickLaunchGuideStartEvent();
                PhoneNumberBuyTracker.INSTANCE.trackClickLaunchGuideStart();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops EventBus from keeping a reference to this destroyed activity and
        // from delivering later results to it.
        EventBus.getDefault().unregister(this);
        ActivationManager.getInstance().detachActivity(null);
    }

    /**
     * If the register flag file exists, the ad-buy flow is marked finished, the main screen opens,
     * and the method returns. Otherwise the area-code picker opens and the first
     * GuideTermsOfServiceActivity found in the activity list is finished.
     */
    private void gotoAdGuidePage() {
        if (SDCardUtil.isRegisterFlagFileExist()) {
            AdBuyPhoneNumberSPUtil.setAdBuyFinished(true);
            MainElrania.launch(this);
            return;
        }
        AdBuyPhoneNumberInputAreaCodeActivity.start(RegisterGuideActivity.this, true);
        List<Activity> activityList = DTActivity.getActivityList();
        // The activity list may be null, and in that case no earlier screen is closed.
        if (activityList != null) {
            for (Activity activity : activityList) {
                if (activity instanceof GuideTermsOfServiceActivity) {
                    activity.finish();
                    break;
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onProgressDone() {
        dismissProgressDialog();
    }

    public static PopupWindow getProgressPopupWindow(RegisterGuideActivity guideActivity) {
        return guideActivity.mProgressPopupWindow;
    }

    /**
     * Does nothing when the activity is finishing or the popup is absent or hidden. The dismiss is
     * posted to the UI thread. onProgressDone then calls back into this method, which finds the
     * popup no longer showing and stops, so the pair does not loop.
     */
    private void dismissProgressDialog() {
        if (!isFinishing() && mProgressPopupWindow != null && mProgressPopupWindow.isShowing()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    getProgressPopupWindow(RegisterGuideActivity.this).dismiss();
                    onProgressDone();
                }
            });
        }
    }

    /**
     * Without a network, it only logs and reports a no-network event, and the state stays
     * unchanged. With a network, it shows loading and posts checkConnectTask to the decor view's
     * queue. That task runs on the UI thread and reposts itself until Connector reports connected.
     * It then hides loading and runs registerDeviceTask directly on that thread.
     */
    public void registerDevice() {
        TZLog.i(TAG, "registerDevice");
        if (ToolsForConnect.CheckHasNetwork(this)) {
            final Runnable registerDeviceTask = new Runnable() {
                @Override
                public void run() {
                    TZLog.i(TAG, "registerDevice");
                    DtUtil.getDeviceInfo(getApplicationContext());
                    ActivationManager.getInstance().registerDeviceWithDialog();
                    // The state becomes REGISTERING only after the registration call returns.
                    setRegisterStates(RegisterGuideActivity.this, STATE_REGISTERING);
                }
            };
            showLoading();
            // Polls every 100 ms until the connection is up, then registers the device
            final Runnable checkConnectTask = new Runnable() {
                @Override
                public void run() {
                    if (Connector.INSTANCE.isConnected()) {
                        TZLog.i("checkConnectTask", "connected. register device.");
                        dismissLoading();
                        registerDeviceTask.run();
                    } else {
                        try {
                            TZLog.i("checkConnectTask", "post checkConnectTask, delay 100ms.");
                            // Removing any pending copy of this Runnable before reposting keeps at
                            // most one poll of it queued.
                            RegisterGuideActivity.this.getWindow().getDecorView().removeCallbacks(this);
                            RegisterGuideActivity.this.getWindow().getDecorView().postDelayed(this, 100);
                        } catch (Throwable e) {
                            TZLog.e("checkConnectTask", "error:" + e.getMessage());
                        }
                    }
                }
            };
            try {
                TZLog.i("checkConnectTask", "post checkConnectTask.");
                RegisterGuideActivity.this.getWindow().getDecorView().removeCallbacks(checkConnectTask);
                // The first check is posted rather than run inline, so it executes on a later pass
                // of the UI thread's message loop.
                RegisterGuideActivity.this.getWindow().getDecorView().post(checkConnectTask);
            } catch (Throwable e) {
                TZLog.e("checkConnectTask", "error1:" + e.getMessage());
            }
        } else {
            TZLog.e(TAG, "registerDevice no network");
            TZEventForAdBuy.deviceRegisterNoNetwork();
        }
    }
}
