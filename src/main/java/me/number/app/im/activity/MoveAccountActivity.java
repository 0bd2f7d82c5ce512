/*
 * Drives a screen that checks whether this device is already bound to an account and, if it is,
 * moves that account over. It switches among a no-network panel, a checking panel (reused while
 * moving), a move prompt and a retry panel. The check and the move run in the AccountMigration
 * singleton, which reports back through the MigrationListener callbacks this activity registers in
 * onCreate and clears in onDestroy. onCreate picks the first panel from the network state and from
 * whether the check has already been answered, and a server-connected broadcast can start the
 * check later. A bound device leads to the continue button and registration, an unbound one goes
 * to the welcome screen, success opens the main screen with a dialog flag, and failures or
 * timeouts show the retry panel.
 */
package me.number.app.im.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import migration.AccountMigration;

import me.core.app.im.activity.DTActivity;
import me.core.app.im.activity.WelcomeActivity;
import me.core.app.im.manager.AppConnectionManager;
import me.core.app.im.manager.AppChannelConfig;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.Android13ToolsKt;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.ToolsForConnect;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

import app.stats.GaTracker;

public class MoveAccountActivity extends DTActivity implements View.OnClickListener, AccountMigration.MigrationListener {
    /**
     * Used as the log tag and also as the screen name sent to GaTracker in onCreate.
     */
    private final String TAG = "MoveAccountActivity";
    
    private ImageView mLoadingIV;
    private RelativeLayout mCheckingLayout;
    private RelativeLayout mMoveLayout;
    private RelativeLayout mRetryLayout;
    /**
     * Taken from the loading image's drawable in findViews, so that drawable must be an
     * AnimationDrawable or the cast throws a ClassCastException.
     */
    private AnimationDrawable mAnimation;
    private RelativeLayout mNoNetworkLayout;
    private Button mContinueBtn;
    private Button mRetryBtn;
    private TextView mStatusTextView;
    /**
     * Looked up only in initNoNetworkLayout, so it stays null until the no-network panel has been
     * shown.
     */
    private TextView mSetNetworkTV;
    
    // Starts the device check once the server connection is up, if it has not been answered yet
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BroadcastAction.APP_CONNECTED_WITH_SERVER.equals(intent.getAction())) {
                TZLog.d(TAG, "receive connected with server boradcast has checked device binded account = " + AccountMigration.getInstance().isCheckResponded());
                if (!AccountMigration.getInstance().isCheckResponded()) {
                    showCheckLayout(MoveAccountActivity.this);
                }
            }
        }
    };
    
    /**
     * Uses the general system settings action rather than a network-specific screen; any exception
     * from startActivity, such as no activity handling the action, is only printed.
     */
    public void startNetworkSettingActivity() {
        try {
            Intent intent = new Intent("android.settings.SETTINGS");
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.move_account);
        GaTracker.getInstance().trackScreen(TAG);
        // Sent on every onCreate, so a recreated activity records the start event again.
        GaTracker.getInstance().sendEvent("move_account", "move_account_start", null, 0L);
        // Registered through Android13ToolsKt here and removed with unregisterReceiver in
        // onDestroy, tying the receiver to the activity's lifetime.
        Android13ToolsKt.registerReceiver(this, mReceiver, new IntentFilter(BroadcastAction.APP_CONNECTED_WITH_SERVER));
        // Set before any panel can start a check, so a result from checkDeviceBinding reaches this
        // activity.
        AccountMigration.getInstance().setListener(this);
        
        // Must run before any init method below, since they all use the view fields it fills.
        findViews();
        
        // Makes a three-way choice: with no network it shows the settings link; with a network but
        // no answer yet it starts the check; with a stored answer it calls the same callback a
        // live check would. For example, a stored true shows the move panel at once.
        if (!DTApplication.getInstance().getNetworkMonitor().isNetworkConnected()) {
            TZLog.d(TAG, "onCreate no network");
            initNoNetworkLayout();
        } else if (!AccountMigration.getInstance().isCheckResponded()) {
            TZLog.d(TAG, "onCreate has not check device is binded");
            initCheckLayout();
        } else {
            boolean isBinded = AccountMigration.getInstance().hasActivatedUser();
            TZLog.d(TAG, "onCreate has checked device is binded = " + isBinded);
            onCheckDeviceHasBindedAccount(isBinded);
        }
        
        DtUtil.getDeviceInfo(this);
    }

    private void findViews() {
        mLoadingIV = (ImageView) findViewById(R.id.move_account_loading);
        mCheckingLayout = (RelativeLayout) findViewById(R.id.move_account_check_layout);
        mMoveLayout = (RelativeLayout) findViewById(R.id.move_account_move_layout);
        mRetryLayout = (RelativeLayout) findViewById(R.id.move_account_fail_layout);
        mNoNetworkLayout = (RelativeLayout) findViewById(R.id.move_account_no_network_layout);
        mContinueBtn = (Button) findViewById(R.id.move_account_continue);
        mRetryBtn = (Button) findViewById(R.id.move_account_retry);
        // The animation is read from the image's current drawable, and startLoadingAnimation puts
        // it back on the image before each start.
        mAnimation = (AnimationDrawable) mLoadingIV.getDrawable();
        mStatusTextView = (TextView) findViewById(R.id.move_account_check_note);
    }

    /**
     * Attaches the span to the first occurrence of tag only, and returns the text without a span
     * if tag is absent. The caller passes the same string for both arguments, so start is 0 and,
     * for example, a 12-character text gets a span from 0 to 12, making all of it clickable.
     */
    private SpannableString getNormalSpannableString(ClickableSpan clickableSpan, String originString, String tag) {
        SpannableString ss = new SpannableString(originString);
        if (originString.contains(tag)) {
            int start = originString.indexOf(tag);
            int end = start + tag.length();
            ss.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ss;
    }

    private void initNoNetworkLayout() {
        mLoadingIV.setVisibility(View.GONE);
        mCheckingLayout.setVisibility(View.GONE);
        mMoveLayout.setVisibility(View.GONE);
        mRetryLayout.setVisibility(View.GONE);
        mNoNetworkLayout.setVisibility(View.VISIBLE);
        
        mSetNetworkTV = (TextView) findViewById(R.id.move_account_network_seting);
        SpannableString ss = getNormalSpannableString(textClickableSpan, getString(R.string.go_to_set_network), getString(R.string.go_to_set_network));
        mSetNetworkTV.setText(ss);
        // The transparent highlight hides the press colour over the link, and LinkMovementMethod
        // is what lets the ClickableSpan receive taps.
        mSetNetworkTV.setHighlightColor(Color.TRANSPARENT);
        mSetNetworkTV.setMovementMethod(LinkMovementMethod.getInstance());
    }
    
    /**
     * A field initializer, so it already exists when onCreate reaches initNoNetworkLayout.
     */
    ClickableSpan textClickableSpan = new ClickableSpan() {
        @Override
        public void onClick(View widget) {
            startNetworkSettingActivity();
        }
    };
    
    /**
     * Static entry used by the receiver's anonymous class; it only calls initCheckLayout on the
     * given activity.
     */
    public static void showCheckLayout(MoveAccountActivity activity) {
        activity.initCheckLayout();
    }

    /**
     * The request is sent only when AppConnectionManager reports online. Otherwise the panel just
     * waits, and the server-connected broadcast calls this method again.
     */
    private void initCheckLayout() {
        mLoadingIV.setVisibility(View.VISIBLE);
        startLoadingAnimation();
        mCheckingLayout.setVisibility(View.VISIBLE);
        mMoveLayout.setVisibility(View.GONE);
        mRetryLayout.setVisibility(View.GONE);
        mNoNetworkLayout.setVisibility(View.GONE);
        
        if (AppConnectionManager.getInstance().isOnline()) {
            GaTracker.getInstance().sendEvent("move_account", "check_device", null, 0L);
            AccountMigration.getInstance().checkDeviceBinding();
        }
    }

    private void initMoveLayout() {
        mLoadingIV.setVisibility(View.GONE);
        mCheckingLayout.setVisibility(View.GONE);
        mMoveLayout.setVisibility(View.VISIBLE);
        mRetryLayout.setVisibility(View.GONE);
        mNoNetworkLayout.setVisibility(View.GONE);
        // The click listener is attached each time this panel is shown, and repeat calls replace
        // it with the same listener.
        mContinueBtn.setOnClickListener(this);
    }
    
    /**
     * Reuses the spinner and checking panel, with only the note text changed to the moving
     * message.
     */
    private void initMovingAccountLayout() {
        mLoadingIV.setVisibility(View.VISIBLE);
        startLoadingAnimation();
        mCheckingLayout.setVisibility(View.VISIBLE);
        mMoveLayout.setVisibility(View.GONE);
        mRetryLayout.setVisibility(View.GONE);
        mNoNetworkLayout.setVisibility(View.GONE);
        mStatusTextView.setText(R.string.moving_account);
    }
    
    private void initRetryLayout() {
        mLoadingIV.setVisibility(View.GONE);
        mCheckingLayout.setVisibility(View.GONE);
        mMoveLayout.setVisibility(View.GONE);
        mRetryLayout.setVisibility(View.VISIBLE);
        mNoNetworkLayout.setVisibility(View.GONE);
        // The retry button gets its listener only when this panel is shown.
        mRetryBtn.setOnClickListener(this);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mReceiver);
        // Clearing the listener keeps AccountMigration from calling back into a destroyed
        // activity.
        AccountMigration.getInstance().setListener(null);
    }
    
    /**
     * Sets the drawable again because stopLoadingAnimation only stops it and hides the image.
     */
    private void startLoadingAnimation() {
        mLoadingIV.setImageDrawable(mAnimation);
        mLoadingIV.setVisibility(View.VISIBLE);
        mAnimation.start();
    }
    
    private void stopLoadingAnimation() {
        mAnimation.stop();
        mLoadingIV.setVisibility(View.GONE);
    }

    @Override
    public void onCheckDeviceHasBindedAccount(boolean hasBinded) {
        TZLog.d(TAG, "onCheckDeviceHasBindedAccount, hasBinded:" + hasBinded);
        if (hasBinded) {
            initMoveLayout();
            GaTracker.getInstance().sendEvent("move_account", "device_binded_account", null, 0L);
        } else {
            GaTracker.getInstance().sendEvent("move_account", "device_not_binded_account", null, 0L);
            Intent intent = new Intent(this, WelcomeActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onMoveAccount(boolean isSuccessful) {
        TZLog.d(TAG, "onMoveAccount, isSuccessful:" + isSuccessful);
        stopLoadingAnimation();
        if (isSuccessful) {
            GaTracker.getInstance().sendEvent("move_account", "move_account_ok", null, 0L);
            gotoMainElrania();
        } else {
            GaTracker.getInstance().sendEvent("move_account", "move_account_fail", null, 0L);
            initRetryLayout();
        }
    }
    
    /**
     * Reports activation and starts login, then opens NumberMainActivity with the extra that makes
     * it show the welcome dialog once, and finishes this screen.
     */
    private void gotoMainElrania() {
        AppChannelConfig.reportActivateFromMarket();
        TZLog.i(TAG, "goto MainElrania activity");
        AppConnectionManager.getInstance().login2();
        Intent intent = new Intent(MoveAccountActivity.this, NumberMainActivity.class);
        intent.putExtra(NumberMainActivity.TAG_SHOW_MOVE_ACCOUNT_DIALOG, true);
        startActivity(intent);
        finish();
    }

    @Override
    public void onCheckDeviceHasBindedAccountTimeout() {
        GaTracker.getInstance().sendEvent("move_account", "check_device_timeout", null, 0L);
        initRetryLayout();
    }

    @Override
    public void onMoveAccountTimeout() {
        GaTracker.getInstance().sendEvent("move_account", "move_account_timeout", null, 0L);
        stopLoadingAnimation();
        initRetryLayout();
    }

    @Override
    public void onClick(View v) {
        // Both buttons do nothing when CheckNetworkStatus returns false.
        int id = v.getId();
        if (id == R.id.move_account_continue) {
            if (ToolsForConnect.CheckNetworkStatus(this)) {
                GaTracker.getInstance().sendEvent("move_account", "move_account_continue", null, 0L);
                initMovingAccountLayout();
                AccountMigration.getInstance().startRegistration();
            }
        } else if (id == R.id.move_account_retry) {
            if (ToolsForConnect.CheckNetworkStatus(this)) {
                GaTracker.getInstance().sendEvent("move_account", "move_account_retry", null, 0L);
                // Retry repeats the step that failed: after an answered check it restarts
                // registration, and otherwise it runs the check again.
                if (AccountMigration.getInstance().isCheckResponded()) {
                    initMovingAccountLayout();
                    AccountMigration.getInstance().startRegistration();
                } else {
                    initCheckLayout();
                }
            }
        }
    }

}
