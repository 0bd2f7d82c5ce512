/*
 * Full-screen prompt for allowing the VPN. onCreate stores the "vpnIntent" extra, wires the
 * continue button to ContinueClickListener and publishes the Application in
 * Resources.mApplication. Results come back in onActivityResult. A refusal under request code 0 is
 * tracked and retried through VpnAllowRetryHelper with code 1, and a refusal under code 1 closes
 * the screen. Back key presses are consumed.
 */
package me.core.app.im.mvp.modules.vpn.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Button;

import lib.app.im.base.mvp.modules.vpn.helper.VpnAllowRetryHelper;
import lib.app.im.base.mvp.modules.vpn.ui.ContinueClickListener;
import me.elrania.app.im.core.R;
import app.analytics.core.base.tracker.EventTracker;

import me.core.app.im.activity.DTActivity;
import me.elrania.app.vpn.data.Resources;
import me.elrania.app.vpn.logic.IVpnStateService;
import me.syvovik.app.im.log.TZLog;

public class AllowActivity extends DTActivity {

    private static final String TAG = "AllowActivity";
    /**
     * Request code of the first attempt; onActivityResult uses it to tell that attempt apart from
     * the retry, which uses code 1.
     */
    public final int initialCode = 0;
    public Intent vpnIntent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_vpn_allow);

        Intent intent = getIntent();
        if (intent != null) {
            // Null when the extra is absent, in which case getVpnIntent returns null.
            Intent pkgIntent = intent.getParcelableExtra("vpnIntent");
            TZLog.i(TAG, "onCreate() vpnIntent:" + pkgIntent);
            vpnIntent = pkgIntent;
        }

        continueButton = (Button) findViewById(R.id.btnContinue);
        continueButton.setOnClickListener(new ContinueClickListener(this));
        TZLog.i(TAG, "onCreate() bindService, pid:"+android.os.Process.myPid());
        Intent iss = new Intent(IVpnStateService.class.getName());
        iss.setPackage(getPackageName());
        // Static field, so code outside this activity can reach the Application object; it holds
        // the application, not this activity.
        Resources.mApplication = getApplication();
        TZLog.i(TAG, "mappliacation is null ? : " + (Resources.mApplication == null));
    }

    @Override
    public void onDestroy() {
        TZLog.d(TAG, " onDestroy");
        super.onDestroy();
    }

    /**
     * Static accessor that reads the intent stored in onCreate from the given activity.
     */
    public static Intent getVpnIntent(AllowActivity actAllow) {
        return actAllow.vpnIntent;
    }

    @Override
    public void onActivityResult ( int requestCode, int resultCode, Intent data){
        TZLog.i(TAG, "requestCode=" + requestCode + ",resultCode=" + resultCode);
        // Example: a first refusal arrives as (0, RESULT_CANCELED), sends allowactivity_cancel and
        // retries as code 1. A second refusal arrives as (1, RESULT_CANCELED) and sends
        // allowactivity_cancel again through onCancelClicked, so a double refusal logs that event
        // twice before finish.
        if (requestCode == initialCode) {
            if (resultCode == Activity.RESULT_OK) {
                onAllowClicked();
            } else {
                EventTracker.getInstance().sendEvent("vpn2", "allowactivity_cancel", null, 0);
                VpnAllowRetryHelper.retry(this, 1);
            }
        } else if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                onAllowClicked();
            } else {
                onCancelClicked();
                finish();
            }
        } else {
            // Any other request code goes to the parent class, so results it asked for are still
            // handled.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public final void onAllowClicked() {
        TZLog.i(TAG, "user Allow");
        EventTracker.getInstance().sendEvent("vpn2", "allowactivity_agree", null, 0);
        finish();
    }

    public final void onCancelClicked() {
        TZLog.i(TAG, "user cancel");
        EventTracker.getInstance().sendEvent("vpn2", "allowactivity_cancel", null, 0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes Back, so it never reaches the default handling that would
            // close the screen.
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    public Button continueButton;

}
