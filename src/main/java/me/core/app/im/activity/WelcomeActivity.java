package me.core.app.im.activity;

import android.Manifest;
import android.os.Bundle;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import me.core.app.im.manager.ActivationManager;
import me.core.app.im.manager.AppConnectionManager;
import me.core.app.im.phonenumberadbuy.registerguide.DeviceActiveEvent;
import me.core.app.im.phonenumberadbuy.util.AdBuyPhoneNumberSPUtil;
import me.core.app.im.util.DtUtil;
import me.elrania.app.im.core.R;

/**
 * Activation screen: its button asks for the phone permission, then registers and activates
 * this device through ActivationManager and goes on to the main screen.
 */
public class WelcomeActivity extends DTActivity {
    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE};

    public static void invokeDoInitSignUpOrLogin(WelcomeActivity activity) {
        activity.doInitSignUpOrLogin();
    }

    public static void invokeCheckPermissionOnly(WelcomeActivity activity, String[] permissions) {
        activity.checkPermissionOnly(permissions);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome_first);
        EventBus.getDefault().register(this);
        ActivationManager.getInstance().attachActivity(this);
        findViewById(R.id.welcome_signup_btn).setOnClickListener(v -> checkPermissionOnly(PERMISSIONS));
    }

    /** Without a grant, PermissionResultListener answers: it goes on, or offers the guide dialog. */
    private void checkPermissionOnly(String[] permissions) {
        if (runWithPermission("welcome", true, permissions, new PermissionResultListener(this, permissions))) {
            doInitSignUpOrLogin();
        }
    }

    /** The answer comes back as a DeviceActiveEvent. */
    private void doInitSignUpOrLogin() {
        DtUtil.getDeviceInfo(getApplicationContext());
        ActivationManager.getInstance().registerDeviceWithDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleDeviceActiveEvent(DeviceActiveEvent event) {
        if (event.errorCode == 0 && event.response != null && event.response.getErrCode() == 0) {
            AppConnectionManager.getInstance().login2();
            // Like the register guide's direct way to the main screen, this skips the number offer.
            AdBuyPhoneNumberSPUtil.setAdBuyFinished(true);
            MainElrania.launch(this);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        ActivationManager.getInstance().detachActivity(this);
    }
}
