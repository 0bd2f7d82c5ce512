package me.core.app.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import app.call.quality2.CallQualityStatisticMgr;
import app.stats.GaTracker;
import apptype.UrlConstants;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.DtUtil;
import me.elrania.app.im.core.R;

public class MoreHelpAndAboutAboutElraniaActivity extends DTActivity implements View.OnClickListener {
    private static final String screenTag = "MoreHelpAndAboutAboutElraniaActivity";

    /**
     * Intent extra keys under which the current call-quality flags are passed to
     * CallSettingActivity.
     */
    public static final String CALL_SETTING_LOSSLESS = "call_setting_lossless";
    public static final String CALL_SETTING_CONNECTION = "call_setting_connection";
    /**
     * State for the version-tap shortcut: the run of quick taps so far and the time of the last
     * tap in milliseconds.
     */
    private int mClickCount = 0;
    private long mLastClickTime = 0;

    private LinearLayout mBackLayout;
    private Button mWebsiteButton;
    private TextView mMoreAboutVersionTextView;
    private TextView mMoreAboutCopyrightTextView;

    /**
     * Passes the title and URL to WebViewActivity under the keys title_text and URL, with
     * need_place_host set to true.
     */
    private void navigateToWebView(String webUrl, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("title_text", title);
        bundle.putString("URL", webUrl);
        bundle.putBoolean("need_place_host", true);

        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void setListenerForAbout() {
        mWebsiteButton.setOnClickListener(this);
        mBackLayout.setOnClickListener(this);

        String about_format = getResources().getString(R.string.more_about_version);
        String aboutText_v = DtUtil.getAppVersionCodeWithBuildNumber();

        mMoreAboutVersionTextView.setText(about_format + " " + aboutText_v);
        mMoreAboutVersionTextView.setOnClickListener(this);

        String copyrightFormat = getResources().getString(R.string.more_about_copyright);
        String copyrightEndFormat = getResources().getString(R.string.more_about_copyright_end);
        // The year comes from the device clock each time the screen is created.
        mMoreAboutCopyrightTextView.setText(copyrightFormat + " " + Calendar.getInstance().get(Calendar.YEAR) + " " + copyrightEndFormat);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.more_first_about);

        GaTracker.getInstance().trackScreen(screenTag);

        mBackLayout = (LinearLayout) findViewById(R.id.about_back);
        mMoreAboutVersionTextView = (TextView) findViewById(R.id.more_about_version);
        mMoreAboutCopyrightTextView = (TextView) findViewById(R.id.more_about_copyright);
        mWebsiteButton = (Button) findViewById(R.id.about_web);
        mWebsiteButton.setText(getString(R.string.more_about_web));
        setListenerForAbout();
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.about_back) {
            finish();

        } else if (viewId == R.id.about_web) {
            navigateToWebView(UrlConstants.WEBSITE_URL, DTApplication.getInstance().getString(R.string.more_webview_title));

        } else if (viewId == R.id.more_about_version) {
            // repeated quick taps on the version open the call settings screen
            if (TpClient.getBuildType() != 3) {
                // The first tap compares against a last-tap time of 0, so its interval is huge and
                // the counter resets.
                long clickInterval = System.currentTimeMillis() - mLastClickTime;
                if (clickInterval < 800) {
                    // Trace: tap 1 resets the count to 0, then increments it to 1. Taps 2 to 7,
                    // each within 800 ms of the last, raise it to 7. Tap 8 finds 7, opens the
                    // screen, resets to 0 and increments to 1. A gap of 800 ms or more starts the
                    // run over.
                    if (mClickCount >= 7) {
                        mClickCount = 0;
                        Intent callSettingIntent = new Intent(this, CallSettingActivity.class);
                        callSettingIntent.putExtra(CALL_SETTING_LOSSLESS, CallQualityStatisticMgr.isTcpUpstream);
                        callSettingIntent.putExtra(CALL_SETTING_CONNECTION, CallQualityStatisticMgr.isP2pMode);
                        // Started for a result with request code 5200, carrying both call-quality
                        // flags.
                        startActivityForResult(callSettingIntent, 5200);
                    }
                } else {
                    mClickCount = 0;
                }
                mClickCount++;
                mLastClickTime = System.currentTimeMillis();
            }
        }
    }
}
