/*
 * Shows the privacy settings screen: three toggles for sharing online status, sending read alerts
 * and being found by phone or email, plus rows for going back, managing blocked users and reading
 * the privacy policy. onCreate loads each toggle from SharedPreferenceUtilVariousStatus before any
 * listener is attached, so only later changes are stored and sent. Each toggle listener stores its
 * new value and passes it on through TpClient or ToolsForVariousStatus. The online-status and
 * find-me toggles first require a network and otherwise undo the tap. A broadcast receiver, live
 * from onCreate to onDestroy, reloads all toggles from storage when REFRESH_READ_ALERT_STATUS
 * arrives.
 */
package me.core.app.im.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import me.core.app.im.consent.RequestConsentActivity;
import me.core.app.im.manager.UiEventListener;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.SharedPreferenceUtilVariousStatus;
import me.core.app.im.util.ToolsForConnect;
import me.core.app.im.util.ToolsForVariousStatus;
import me.elrania.app.im.core.R;

import app.stats.GaTracker;
import app.stats.TrackingEvents;
import apptype.UrlConstants;
import app.consent.RequestConsentManager;

public class MoreSettingsPrivacyActivity extends DTActivity implements View.OnClickListener, UiEventListener {
    private static String TAG = MoreSettingsPrivacyActivity.class.getSimpleName();

    private LinearLayout mBackupLayout = null;
    private RelativeLayout mBlockUsersLayout = null;
    private RelativeLayout mPrivacyPolicy = null;
    private LinearLayout mPrivacyLayout = null;

    private ToggleButton mShareOnlineStatusButton = null;
    private ToggleButton mSendReadAlertButton = null;
    private ToggleButton mFindMeByTelAndMailButton = null;


    public Activity mActivity = null;
    private Context mContext;


    /**
     * Must run after onCreate has bound the views and set their first states. The three clickable
     * rows all route to onClick, while each toggle gets its own listener.
     */
    private void SetListener() {

        mBackupLayout.setOnClickListener(this);
        mBlockUsersLayout.setOnClickListener(this);
        mPrivacyPolicy.setOnClickListener(this);

        mShareOnlineStatusButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Without a network the new value is neither stored nor sent, and the else branch
                // flips the button back. CompoundButton does not notify listeners again while it
                // is already notifying, so that nested setChecked reverts the toggle silently
                // instead of recursing.
                if (ToolsForConnect.CheckHasNetwork(mActivity)) {
                    // The button already holds isChecked at this point, so this call changes
                    // nothing and fires no listener.
                    MoreSettingsPrivacyActivity.getShareOnlineStatusButton(MoreSettingsPrivacyActivity.this).setChecked(isChecked);
                    SharedPreferenceUtilVariousStatus.setShareOnlineStatus(isChecked);
                    // Both presence codes are sent with this same status message; only the code
                    // differs.
                    String onlineStatus = ToolsForVariousStatus.getShareOnlineStatusJasonMessage(isChecked);
                    // Presence code 2 shares the online status, 6 hides it
                    if (isChecked) {
                        TpClient.getInstance().setPresence(2, onlineStatus);
                    } else {
                        TpClient.getInstance().setPresence(6, onlineStatus);
                    }
                } else {
                    MoreSettingsPrivacyActivity.getShareOnlineStatusButton(MoreSettingsPrivacyActivity.this).setChecked(!isChecked);
                }
            }
        });

        // Unlike the other two toggles, this one has no network check: the value is stored and
        // handed to ToolsForVariousStatus whatever the connectivity.
        mSendReadAlertButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MoreSettingsPrivacyActivity.getSendReadAlertButton(MoreSettingsPrivacyActivity.this).setChecked(isChecked);
                SharedPreferenceUtilVariousStatus.setSendReadAlertStatus(isChecked);
                ToolsForVariousStatus.SendReadAlertMessageForSyncMultipleDevice(isChecked);
            }
        });
        mFindMeByTelAndMailButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (ToolsForConnect.CheckHasNetwork(mActivity)) {
                    MoreSettingsPrivacyActivity.getFindMeByTelAndMailButton(MoreSettingsPrivacyActivity.this).setChecked(isChecked);
                    SharedPreferenceUtilVariousStatus.setFindMeByTelEmailStatus(isChecked);
                    // The flag is inverted: turning find-me on (true) calls blockSearchMe(false),
                    // and turning it off passes true.
                    TpClient.getInstance().blockSearchMe(!isChecked);
                } else {
                    MoreSettingsPrivacyActivity.getFindMeByTelAndMailButton(MoreSettingsPrivacyActivity.this).setChecked(!isChecked);
                }
            }
        });
    }

    /**
     * Static accessors that return the given activity's toggle; the anonymous listeners use them
     * to reach the button fields of the enclosing instance.
     */
    public static ToggleButton getFindMeByTelAndMailButton(MoreSettingsPrivacyActivity moreSettingsPrivacyActivity) {
        return moreSettingsPrivacyActivity.mFindMeByTelAndMailButton;
    }

    public static ToggleButton getSendReadAlertButton(MoreSettingsPrivacyActivity moreSettingsPrivacyActivity) {
        return moreSettingsPrivacyActivity.mSendReadAlertButton;
    }

    public static ToggleButton getShareOnlineStatusButton(MoreSettingsPrivacyActivity moreSettingsPrivacyActivity) {
        return moreSettingsPrivacyActivity.mShareOnlineStatusButton;
    }

    /**
     * Opens WebViewActivity with the URL and a title string resource id under the extras keys
     * "Title" and "URL", with "need_place_host" always set to true. WebViewActivity must read
     * these exact keys.
     */
    private void navigateToWebView(String url, int title) {
        Bundle bundle = new Bundle();
        bundle.putInt("Title", title);
        bundle.putString("URL", url);
        bundle.putBoolean("need_place_host", true);
        Intent intent = new Intent(MoreSettingsPrivacyActivity.this, WebViewActivity.class);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        // The back row is the view held in mBackupLayout.
        if (id == R.id.more_settings_chat_settings_back) {
            this.finish();

        } else if (id == R.id.more_settings_privacy_blockeduser) {
            Intent intent = new Intent();
            intent.setClass(MoreSettingsPrivacyActivity.this, UnblockUserActivity.class);
            startActivity(intent);

        } else if (id == R.id.more_settings_privacy_privacy) {
            String url;
            // Users in a European country get the consent screen and a tracked click instead of
            // the plain policy page. Everyone else sees PRIVACY_POLICY_URL in a web view titled
            // with more_help_about_privacy.
            if (RequestConsentManager.getInstance().isEuropeanCountry()) {
                GaTracker.getInstance().trackClickAction("RequestConsent", TrackingEvents.privacyPolicy);
                RequestConsentActivity.startActivity(this);
            } else {
                url = UrlConstants.PRIVACY_POLICY_URL;
                navigateToWebView(url, R.string.more_help_about_privacy);
            }

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GaTracker.getInstance().trackScreen(TAG);
        setContentView(R.layout.more_settings_privacy);

        mBackupLayout = (LinearLayout) findViewById(R.id.more_settings_chat_settings_back);
        mBlockUsersLayout = (RelativeLayout) findViewById(R.id.more_settings_privacy_blockeduser);
        mPrivacyPolicy = (RelativeLayout) findViewById(R.id.more_settings_privacy_privacy);

        mShareOnlineStatusButton = (ToggleButton) findViewById(R.id.more_shareonline_toggleButton);
        mSendReadAlertButton = (ToggleButton) findViewById(R.id.more_sendreadalert_toggleButton);
        mFindMeByTelAndMailButton = (ToggleButton) findViewById(R.id.more_find_me_toggleButton);
        // These first states are set before SetListener runs, so loading stored values triggers no
        // presence or search update.
        mShareOnlineStatusButton.setChecked(SharedPreferenceUtilVariousStatus.getShareOnlineStatus());
        mSendReadAlertButton.setChecked(SharedPreferenceUtilVariousStatus.getSendReadAlertStatus());
        mFindMeByTelAndMailButton.setChecked(SharedPreferenceUtilVariousStatus.getFindMeByTelEmailStatus());

        mContext = getBaseContext();
        mActivity = MoreSettingsPrivacyActivity.this;


        SetListener();

        // Registered here and unregistered in onDestroy. The two calls must stay paired, since
        // unregistering a receiver that was never registered throws.
        IntentFilter filter = new IntentFilter(BroadcastAction.REFRESH_READ_ALERT_STATUS);
        registerReceiver(mBroadcastReceiver, filter);

    }

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BroadcastAction.REFRESH_READ_ALERT_STATUS)) {
                updateToggleButtonStatus();
            }
        }
    };
    public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                default:
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Reloads each toggle from storage; the null checks cover a call before onCreate has bound the
     * views. When a stored value differs from the button, setChecked runs the same listener as a
     * tap. The value is then stored again, and for online status and find-me it is resent if a
     * network is present.
     */
    public void updateToggleButtonStatus() {
        if (mShareOnlineStatusButton != null) {
            mShareOnlineStatusButton.setChecked(SharedPreferenceUtilVariousStatus.getShareOnlineStatus());
        }
        if (mSendReadAlertButton != null) {
            mSendReadAlertButton.setChecked(SharedPreferenceUtilVariousStatus.getSendReadAlertStatus());
        }
        if (mFindMeByTelAndMailButton != null) {
            mFindMeByTelAndMailButton.setChecked(SharedPreferenceUtilVariousStatus.getFindMeByTelEmailStatus());
        }
    }

    @Override
    public void handleEvent(int eventType, Object param) {

    }

    @Override
    public void handleRefreshUI(int eventType, Object data) {

    }
}
