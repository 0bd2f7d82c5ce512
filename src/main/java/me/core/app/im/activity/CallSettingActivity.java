package me.core.app.im.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import app.call.quality2.CallQualityStatisticMgr;
import me.elrania.app.im.core.R;

/**
 * Hidden call settings: the lossless (TCP upstream) and peer-to-peer flags the caller passes in.
 * Leaving stores them back and answers RESULT_OK.
 */
public class CallSettingActivity extends DTActivity {
    private CheckBox mLossless;
    private CheckBox mConnection;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_setting);
        mLossless = (CheckBox) findViewById(R.id.call_setting_lossless);
        mConnection = (CheckBox) findViewById(R.id.call_setting_connection);
        mLossless.setChecked(getIntent().getBooleanExtra(CallActivity.CALL_SETTING_LOSSLESS, CallQualityStatisticMgr.isTcpUpstream));
        mConnection.setChecked(getIntent().getBooleanExtra(CallActivity.CALL_SETTING_CONNECTION, CallQualityStatisticMgr.isP2pMode));
        findViewById(R.id.call_setting_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchBackPressed();
            }
        });
        registerBackPressedCallback(true, new Runnable() {
            @Override
            public void run() {
                CallQualityStatisticMgr.isTcpUpstream = mLossless.isChecked();
                CallQualityStatisticMgr.isP2pMode = mConnection.isChecked();
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
