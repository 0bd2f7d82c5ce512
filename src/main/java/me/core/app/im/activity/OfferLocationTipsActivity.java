package me.core.app.im.activity;

import android.os.Bundle;
import android.view.View;

import me.core.app.im.util.AppSettings;
import me.elrania.app.im.core.R;
import me.elrania.app.permission.PermissionManager;

/**
 * Tells why offers need the location and asks for it once. RESULT_OK when granted; skipping or a
 * refusal answers RESULT_CANCELED, so the offer wall launches the pending offer anyway.
 */
public class OfferLocationTipsActivity extends DTActivity implements View.OnClickListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer_location_tips);
        AppSettings.setLocationTipsShown();
        setResult(RESULT_CANCELED);
        findViewById(R.id.offer_location_tips_allow).setOnClickListener(this);
        findViewById(R.id.offer_location_tips_skip).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.offer_location_tips_allow) {
            finish();
            return;
        }
        getPermissionMgr(this).requestPermissions(this, "offer_location", true, SuperofferwallActivity.locationPermissions,
                new PermissionManager.ResultCallback() {
                    @Override
                    public void onSuccess(PermissionManager.PermissionResult result) {
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onFail(PermissionManager.PermissionResult result, boolean permanentlyDenied) {
                        finish();
                    }
                });
    }
}
