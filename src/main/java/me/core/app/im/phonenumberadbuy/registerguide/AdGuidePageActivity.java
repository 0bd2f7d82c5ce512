/*
 * Register guide screen that invites the user to get a number. Opening it sends a show event whose
 * code depends on whether the caller flagged the app as killed, and sends one more event in that
 * case. Tapping the button sends a click event and, only when the network check passes, moves on
 * to the area code input screen. The class is marked deprecated.
 */
package me.core.app.im.phonenumberadbuy.registerguide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import me.core.app.im.activity.DTActivity;
import me.core.app.im.manager.UiEventListener;
import me.core.app.im.phonenumberadbuy.choose.AdBuyPhoneNumberInputAreaCodeActivity;
import me.core.app.im.phonenumberadbuy.event.FBEventForAdBuy;
import me.core.app.im.util.ToolsForConnect;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

@Deprecated
public class AdGuidePageActivity extends DTActivity implements UiEventListener {
    private static final String TAG = "AdGuidePageActivity";
    private boolean mHasKilled;
    private boolean isClickGetNumberBtn;

    /**
     * Finishes the calling activity right after launching, so back does not return to it;
     * hasKilled travels as the has_killed extra that onCreate reads.
     */
    public static void start(Activity activity, boolean hasKilled) {
        Intent intent = new Intent();
        intent.setClass(activity, AdGuidePageActivity.class);
        intent.putExtra("has_killed", hasKilled);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * The event and the log line are sent before the network check, so a tap is counted even when
     * the next screen is not opened.
     */
    public void onClickGetNumberBtn(View v) {
        isClickGetNumberBtn = true;
        FBEventForAdBuy.getInstance().sendAdGuidePageClickGet();
        TZLog.i(TAG, "ADBuy, register-guide go to choose with US number page");
        if (ToolsForConnect.CheckNetworkStatusForLogined(this)) {
            AdBuyPhoneNumberInputAreaCodeActivity.start(this, true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_guide);
        // Reads false when the screen was started without the extra, so a plain launch counts as
        // the regular guide.
        mHasKilled = getIntent().getBooleanExtra("has_killed", false);
        init();
        // 2: shown after the app was killed, 1: regular register guide
        FBEventForAdBuy.getInstance().sendShowAdUserGuideEvent(mHasKilled ? 2 : 1);
        if (mHasKilled) {
            FBEventForAdBuy.getInstance().sendShowGuideForKillAppEvent();
        }
    }

    private void init() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void handleEvent(final int event, final Object data) {

    }

    @Override
    public void handleRefreshUI(int updateCode, Object data) {

    }
}
