package me.core.app.im.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import me.core.app.im.adapter.CallRatesAdapter;
import me.core.app.im.call.RateInfo;
import me.core.app.im.call.RateManager;
import me.core.app.im.util.DTSystemContext;
import me.core.app.im.util.ToolsForCountryCode;
import me.elrania.app.im.core.R;

/**
 * The call rates to the country under "countryCode" and "countryName" (with none, the caller's own), asked from the server.
 */
public class CallingRatesActivity extends DTActivity implements RateManager.RatesCallback {
    private ListView mListView;
    private String mCountryName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calling_rates);
        mListView = (ListView) findViewById(R.id.calling_rates_list);
        int countryCode = getIntent().getIntExtra("countryCode", Integer.parseInt(RateManager.getCallerCountryCode()));
        String ownIso = getIntent().hasExtra("countryCode") ? "" : DTSystemContext.getISOCode();
        boolean own = String.valueOf(countryCode).equals(ToolsForCountryCode.GetCountryCodeForIsoCode(ownIso));
        mCountryName = getIntent().hasExtra("countryCode") ? getIntent().getStringExtra("countryName") : own ? ToolsForCountryCode.GetCountryNameForIsoCode(ownIso) : ToolsForCountryCode.getCountryNameForCountryCode((short) countryCode);
        if (mCountryName != null) {
            ((TextView) findViewById(R.id.calling_rates_title)).setText(mCountryName);
        }
        findViewById(R.id.calling_rates_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (countryCode > 0) {
            String code = String.valueOf(countryCode);
            RateManager.getInstance().queryCountryRateSafely(code, own ? ownIso : ToolsForCountryCode.GetIsoCodeForCountryCode(code), this);
        }
    }

    @Override
    public void onRatesResult(ArrayList<RateInfo> callRates, ArrayList<RateInfo> callbackRates, ArrayList<RateInfo> smsRates) {
        if (callRates != null && !isFinishing()) {
            mListView.setAdapter(new CallRatesAdapter(this, mCountryName, 0, callRates));
        }
    }

    @Override
    public void onDestroy() {
        RateManager.getInstance().removeQueryCountryRateCallback(this);
        super.onDestroy();
    }
}
