package me.core.app.im.activity;

import android.Manifest;
import android.os.Bundle;

import me.core.app.im.antifraud.AntiFraudMgr;
import me.core.app.im.dialog.PermissionGuideDialog;

/**
 * Base of the number and top-up purchase screens: on open it collects the anti-fraud data and
 * uploads it, first asking for the location and phone permissions with a guide unless the
 * subclass turns the tips off.
 */
public class UploadAntiFraudActivity extends DTActivity {

    public boolean shouldShowPermissionTips() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!shouldShowPermissionTips()) {
            AntiFraudMgr.getInstance().startCollect();
            return;
        }
        runWithPermissionWithGuide(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE},
                new PermissionGuideDialog.PermissionGuideListener() {
                    @Override
                    public void onAllowAccess() {
                        AntiFraudMgr.getInstance().startCollect();
                    }

                    @Override
                    public void onSkip() {
                        AntiFraudMgr.getInstance().startCollect();
                    }
                });
    }
}
