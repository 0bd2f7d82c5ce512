/*
 * Shows whether the signed-in account has a linked Facebook identity and reacts to bind and unbind
 * outcomes. On creation it reads the Facebook id from AccountManager to set linkState, renders the
 * views from that state, then subscribes to EventBus and to two broadcasts; onDestroy removes the
 * callback, the EventBus subscription and the receiver. Bind and unbind results arrive as
 * FacebookBindAndActivateEvent actions that change linkState, clear the stored name, show a toast
 * or retry the profile upload. A profile-updated broadcast re-runs the same read-state-then-render
 * pair used at startup, and keyEventState blocks the back button while it is IsLogining.
 */
package me.core.app.im.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import me.core.app.im.event.FacebookBindAndActivateEvent;
import me.core.app.im.manager.ActivationManager;
import me.syvovik.app.im.datatype.DTActivateAccountKitResponse;
import me.syvovik.app.im.datatype.DTActivateFacebookResponse;
import me.syvovik.app.im.datatype.DTActivateWeChatResponse;
import me.syvovik.app.im.datatype.DTActivationResponse;
import me.syvovik.app.im.datatype.DTCheckActivatedUserResponse;
import me.syvovik.app.im.datatype.DTRegisterPhoneNumberResponse;
import me.syvovik.app.im.datatype.DTReplaceRegisterPrimaryPhoneNumberResponse;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;

import lib.im.core.base.R;
import me.core.app.im.util.AppSettings;
import lib.im.core.base.util.NoticeHelper;
import me.core.app.im.util.BroadcastActions;
import me.core.app.im.manager.ContactManager;
import lib.im.core.base.account.ActivationCallback;
import me.core.app.im.manager.MyProfileManager;
import app.callhistory.db.ContactDbManager;
import me.core.app.im.manager.AccountManager;

import org.greenrobot.eventbus.ThreadMode;

import org.greenrobot.eventbus.Subscribe;

@Deprecated
public class BindFacebookAccountActivity extends DTActivity implements View.OnClickListener, ActivationCallback {
    public RelativeLayout facebookLayout;
    public LinearLayout backButton;
    public TextView facebookNameText;
    public TextView titleText;
    public TextView bindTitleText;
    /**
     * Text put into facebookNameText by updateLinkViews whenever linkState is Link.
     */
    public String facebookAccountName;
    /**
     * Counts failed profile uploads after a bind; reset to 0 on upload success and stops further
     * retries once it reaches 3.
     */
    public int uploadRetryCount = 0;

    public enum FacebookLinkState {
        Link,
        UnLink
    }

    /**
     * Only IsLogining changes behaviour: onBackPressed ignores the press while it is set.
     */
    public enum CustomKeyEventState {
        IsLogining,
        NotLogining,
    }

    /**
     * Starts as UnLink and is recomputed from the account in onCreate before anything is rendered.
     */
    public FacebookLinkState linkState = FacebookLinkState.UnLink;
    public CustomKeyEventState keyEventState = CustomKeyEventState.NotLogining;

    public static final String TAG = BindFacebookAccountActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_facebook_account);
        app.analytics.core.base.tracker.EventTracker.getInstance().trackActivity("BindFacebookAccountActivity");
        facebookLayout = (RelativeLayout) findViewById(R.id.rl_bind_facebook_layout);
        backButton = (LinearLayout) findViewById(R.id.bind_facebook_back);
        facebookNameText = (TextView) findViewById(R.id.tv_bind_facebook);
        titleText = (TextView) findViewById(R.id.bind_facebook_title);
        bindTitleText = (TextView) findViewById(R.id.bind_title);
        facebookLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // Paired with removeCallback in onDestroy so the manager stops calling back into this
        // activity once it is destroyed.
        ActivationManager.getInstance().addCallback(this);

        // The state must be computed first, because updateLinkViews renders only from linkState.
        updateLinkStateFromUser();
        updateLinkViews();
        registerEventBus();
        // One receiver instance serves both actions; onReceive branches on the intent's action
        // string.
        registerReceiver(receiver, new IntentFilter(BroadcastActions.ACTION_NOTICE));
        registerReceiver(receiver, new IntentFilter(BroadcastActions.ACTION_PROFILE_UPDATED));
    }

    @Override
    public void onDestroy() {
        // Removes the callback, the EventBus subscription and the receiver before the superclass
        // finishes destroying the activity.
        ActivationManager.getInstance().removeCallback(this);
        unregisterEventBus();
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    public final void registerEventBus() {
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    public final void unregisterEventBus() {
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    public final void updateLinkStateFromUser() {
        // Any Facebook id other than the empty string counts as linked; a null id also lands here
        // because "".equals(null) is false. The title text set here is set again by
        // updateLinkViews.
        if (!"".equals(AccountManager.getInstance().getFacebookId())) {
            //this user link facebook account.
            linkState = FacebookLinkState.Link;
            bindTitleText.setText(R.string.more_change_facebook_account);
        } else {
            //not link
            linkState = FacebookLinkState.UnLink;
            bindTitleText.setText(R.string.more_link_facebook_account_title);
        }
    }

    /**
     * Rendering depends only on linkState: linked shows the title row and facebookAccountName,
     * unlinked hides the title and shows the link prompt.
     */
    public final void updateLinkViews() {
        if (linkState == FacebookLinkState.Link) {
            titleText.setVisibility(View.VISIBLE);
            facebookNameText.setText(facebookAccountName);
            bindTitleText.setText(R.string.more_change_facebook_account);
        } else {
            titleText.setVisibility(View.GONE);
            //not link
            facebookNameText.setText(getString(R.string.more_link_facebook_account));
            bindTitleText.setText(R.string.more_link_facebook_account_title);
        }
    }

    /**
     * Blanks the cached profile's Facebook name, then hands the whole profile to ContactDbManager
     * for an asynchronous save.
     */
    public final void clearFacebookAccount() {
        MyProfileManager.getProfile().facebookName = "";
        ContactDbManager.saveDtUserProfileAsync(MyProfileManager.getProfile());
    }

    public final void resetKeyEventState() {
        keyEventState = CustomKeyEventState.NotLogining;
    }

    /**
     * Delivered on the main thread, so the dialog, toast and view calls below run on the UI
     * thread. Each branch matches one exact action string; any other action is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleFacebookBindAndActivateEvent(FacebookBindAndActivateEvent event) {
        String eventAction = event.getmAction();
        if (eventAction.equals("FACEBOOK_BIND_ACCOUNT_COMPELTE")) {
            //facebook account bind success, nothing to do.
        } else if (eventAction.equals("FACEBOOK_BIND_FAILED")) {
            //facebook account bind failed.
            TZLog.i(TAG, "Facebook account bind failed.");
            // A failed bind ends the login phase, which lets back work again, and marks the
            // account unlinked without re-rendering the views.
            resetKeyEventState();

            linkState = FacebookLinkState.UnLink;
        } else if (eventAction.equals("FACEBOOK_UNBIND_SUCCESS")) {
            //facebook account unbind success.
            //clear view.
            TZLog.i(TAG, "Facebook account unbind success.");
            // The waiting dialog is dismissed on both unbind outcomes, success and failure.
            dismissWaitingDialog();
            //clear userinfo.
            clearFacebookAccount();

            linkState = FacebookLinkState.UnLink;
            updateLinkViews();
        } else if (eventAction.equals("FACEBOOK_UNBIND_FAILED")) {
            TZLog.i(TAG, "Facebook account unbind failed.");
            dismissWaitingDialog();
            Toast.makeText(this, R.string.logout_facebook_account_fail, Toast.LENGTH_SHORT).show();
        } else if (eventAction.equals("FACEBOOK_BIND_UPLOAD_MYPROFILE_SUCCESS")) {
            TZLog.i(TAG, "Facebook property upload to my profile complete.");
            uploadRetryCount = 0;
        } else if (eventAction.equals("FACEBOOK_BIND_UPLOAD_MYPROFILE_FAILED")) {
            //do it again.
            TZLog.i(TAG, "Facebook property upload to my profile failed. do it again.");
            // Example: the first three failures each re-upload and raise the count to 1, 2 and 3,
            // and the third also persists the failed flag; a fourth failure finds 3 and returns
            // without uploading.
            if (uploadRetryCount == 3) { //if 3 times is failed, do nothing.
                return;
            }
            ContactManager.uploadMyProfile2();
            uploadRetryCount++;
            if (uploadRetryCount == 3) {
                AppSettings.setUploadProfileFailed(true);
            }
        }
    }

    //****************onclick*******************************************/
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.rl_bind_facebook_layout) {

        } else if (viewId == R.id.bind_facebook_back) {
            this.finish();
        }
    }

    @Override
    public void onBackPressed() {
        // While IsLogining the back press is swallowed entirely; otherwise the activity finishes.
        if (keyEventState == CustomKeyEventState.IsLogining) {
            TZLog.i(TAG, "now is logining, can't press back button.");
            return;
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyEventState == CustomKeyEventState.IsLogining) {
                TZLog.i(TAG, "now is logining, can't press back button.");
                return super.onKeyDown(keyCode, event);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * These ActivationCallback methods are required by the interface; among them, only
     * onCheckActivatedUserResult does any work here.
     */
    @Override
    public void onActivationFinished(boolean success) {

    }

    @Override
    public void onRestCallResponse(DTRestCallBase response) {

    }

    @Override
    public void onVerifyResponse(DTRestCallBase response) {

    }

    @Override
    public void onDeactivationFinished(boolean success) {

    }

    @Override
    public void onUnbindResponse(DTRestCallBase response) {

    }

    @Override
    public void onRegisterPhoneNumberResponse(DTRegisterPhoneNumberResponse response) {

    }

    @Override
    public void onActivationResponse(DTActivationResponse response) {

    }

    @Override
    public void onActivationRetryResponse(DTActivationResponse response) {

    }

    @Override
    public void onActivationCompleteResponse(DTActivationResponse response) {

    }

    @Override
    public void onActivateAccountKitResponse(DTActivateAccountKitResponse response) {

    }

    @Override
    public void onActivateWeChatResponse(DTActivateWeChatResponse response) {

    }

    @Override
    public void onActivateFacebookResponse(DTActivateFacebookResponse response) {

    }

    @Override
    public void onReplaceRegisterPrimaryPhoneNumberResponse(DTReplaceRegisterPrimaryPhoneNumberResponse response) {

    }

    @Override
    public void onBindResponse(DTRestCallBase response) {

    }

    @Override
    public void onReactivateResponse(DTRestCallBase response) {

    }

    @Override
    public void onCheckActivatedUserResult(int searchType, ArrayList<DTCheckActivatedUserResponse.ActivatedUser> users) {
        TZLog.i(TAG, "onCheckActivatedUserResult, searchType =  " + searchType);
        // Only search type 4 is handled; every other type is logged and then ignored.
        if (searchType == 4) {
            dismissWaitingDialog();
            if (users != null && users.size() > 0) {
                DTCheckActivatedUserResponse.ActivatedUser user = null;
                // Read once before the loop and compared with the string form of each entry's
                // elraniaId.
                String myUserId = AccountManager.getInstance().getUserId();
                for (int i = 0; i < users.size(); i++) {
                    user = users.get(i);
                    // The current user's own entry is skipped by comparing the user id with the
                    // string form of elraniaId.
                    if (myUserId.equals("" + user.elraniaId)) {
                        continue;
                    }
                    String displayName = user.displayName;

                }

            }
        }
    }

    /**
     * Created by the field initializer, so it already exists when onCreate registers it for
     * ACTION_NOTICE and ACTION_PROFILE_UPDATED.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            TZLog.i(TAG, "mBroadcastReceiver..." + intent.getAction());
            if (intent.getAction().equals(BroadcastActions.ACTION_NOTICE)) {
                NoticeHelper.showNotice(BindFacebookAccountActivity.this);
            } else if (intent.getAction().equals(BroadcastActions.ACTION_PROFILE_UPDATED)) {
                // Order matters: refreshLinkState recomputes linkState, which refreshFacebookUi
                // then renders.
                refreshLinkState(BindFacebookAccountActivity.this);
                refreshFacebookUi(BindFacebookAccountActivity.this);
            }
        }
    };

    /**
     * Static wrappers that forward to the given activity's instance methods; the receiver passes
     * its enclosing activity.
     */
    public static void refreshLinkState(BindFacebookAccountActivity activity) {
        activity.updateLinkStateFromUser();
    }

    public static void refreshFacebookUi(BindFacebookAccountActivity activity) {
        activity.updateLinkViews();
    }
}
