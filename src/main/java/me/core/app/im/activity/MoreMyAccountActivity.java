/*
 * Shows the account screen, with rows for profile, devices, phone, email, Facebook, WeChat and
 * password, and keeps their labels in step with AccountManager and NotificationSettings. onCreate
 * subscribes to EventBus and registers two broadcast receivers, which call back through the static
 * invoke and get methods. onDestroy undoes both registrations. onStart wires the click listeners
 * and refreshes the phone and email texts, and onResume redraws the password section and the
 * activation badge, so every label is rebuilt each time the screen returns to the front. Taps
 * route through onClick to the matching screen, and the password-protection toggle writes its
 * state back to NotificationSettings and saves it.
 */
package me.core.app.im.activity;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.talrovel.annotation.router.annotation.RegisterRouter;

import base.app.core.im.util.AccountType;
import me.core.app.im.util.BroadcastActions;
import me.core.app.im.util.SharedPreferenceUtilMoreSettings;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.manager.AccountManager;
import me.core.app.im.manager.MyProfileManager;
import me.core.app.im.manager.NotificationSettings;
import base.app.core.im.listener.MoreMyAccountInfoReceiver;
import base.app.core.im.listener.MoreMyAccountPasswordReceiver;
import base.app.core.im.listener.MoreMyAccountBindTipListener;
import me.elrania.app.im.core.R;
import app.analytics.core.base.tracker.EventTracker;

import me.core.app.im.event.ActivateLaterEvent;
import me.core.app.im.headimg.HeadImgMgr;
import me.core.app.im.layouts.ReconnectingLayout;
import me.core.app.im.manager.ActivationManager;
import me.core.app.im.manager.AppConnectionManager;
import me.core.app.im.newprofile.activity.NewProfileActivity;
import me.syvovik.app.im.log.TZLog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@RegisterRouter(
        module = "elrania_lib",
        path = "MoreMyAccountActivity"
)
public class MoreMyAccountActivity extends DTActivity implements View.OnClickListener,
        ToggleButton.OnCheckedChangeListener {
    /**
     * Used both as the log tag and as the screen name sent to EventTracker in onCreate.
     */
    public static String TAG = "MoreMyAccountActivity";

    public TextView bindPhoneText;

    /**
     * Visible while AccountManager reports that activation is required. It is hidden again by
     * updateBadge or by an ActivateLaterEvent.
     */
    public ImageView newBadge;

    /**
     * Shown and hidden together with the password-protection row in updatePasswordSection.
     */
    public View setupPasswordDivider;

    public TextView wechatText;

    public int state = 0;

    /**
     * Set to this instance in onCreate.
     */
    public DTActivity activity;

    public LinearLayout backLayout;
    public RelativeLayout myProfile2Layout;
    public ImageView myProfileIcon2;
    public RelativeLayout myProfileLayout;
    public RelativeLayout myDeviceLayout;
    public RelativeLayout bindPhoneLayout;
    public RelativeLayout bindEmailLayout;
    public RelativeLayout bindFacebookLayout;
    public RelativeLayout bindWechatLayout;
    public RelativeLayout setupPasswordLayout;
    public RelativeLayout passwordProtectionLayout;
    public ToggleButton passwordProtectionButton;

    public TextView facebookText;
    public TextView emailText;
    public TextView emailSymbolText;
    public TextView setupPasswordText;

    public Resources resources;
    /**
     * Both receivers are built with the instance and registered in onCreate. accountReceiver takes
     * the phone, email and Facebook actions, and passwordReceiver takes the password set and
     * changed actions. Each registration is paired with unregisterReceiver in onDestroy.
     */
    public BroadcastReceiver accountReceiver = new MoreMyAccountInfoReceiver(this);
    public BroadcastReceiver passwordReceiver = new MoreMyAccountPasswordReceiver(this);

    // Accessors used by the receivers of this screen.
    public static TextView getEmailSymbolText(MoreMyAccountActivity activity) {
        return activity.emailSymbolText;
    }

    /**
     * Lets code outside the class rerun refreshPhoneText. It can arrive before bindViews has run,
     * which is why refreshPhoneText checks for a null view.
     */
    public static void invokeRefreshPhoneText(MoreMyAccountActivity activity) {
        activity.refreshPhoneText();
    }

    public static void invokeBindingsRefresh(MoreMyAccountActivity activity) {
        activity.onBindingsRefresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventTracker.getInstance().trackScreen(TAG);
        setContentView(R.layout.more_my_account);

        // Paired with unregister in onDestroy. Without this registration handleActivateLaterEvent
        // would never be called.
        EventBus.getDefault().register(this);

        activity = this;

        IntentFilter intent = new IntentFilter();
        intent.addAction(BroadcastActions.ACTION_PHONE_BOUND);
        intent.addAction(BroadcastActions.ACTION_PHONE_UNBOUND);
        intent.addAction(BroadcastActions.ACTION_EMAIL_BOUND);
        intent.addAction(BroadcastActions.ACTION_EMAIL_VERIFIED);
        intent.addAction(BroadcastActions.ACTION_FACEBOOK_BOUND);
        // The receivers are registered before bindViews, so a broadcast can reach the refresh
        // methods while the view fields are still null.
        this.registerReceiver(accountReceiver, intent);

        IntentFilter pwdIntent = new IntentFilter();
        pwdIntent.addAction(BroadcastActions.ACTION_PASSWORD_SET);
        pwdIntent.addAction(BroadcastActions.ACTION_PASSWORD_CHANGED);
        this.registerReceiver(passwordReceiver, pwdIntent);


        // bindViews must run before anything touches the view fields. loadAvatar below writes into
        // myProfileIcon2, which bindViews looks up.
        bindViews();
        resources = this.getResources();
        loadAvatar();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        this.unregisterReceiver(accountReceiver);
        this.unregisterReceiver(passwordReceiver);
    }

    public final void onBindingsRefresh() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleActivateLaterEvent(ActivateLaterEvent event) {
        TZLog.i(TAG, "onEventMainThread message data changed");
        newBadge.setVisibility(View.GONE);
    }


    /**
     * Treats a non-null, non-empty value from NotificationSettings.getLastSoundKey as meaning a
     * password exists. onPasswordClick uses the result to pick between the modify and setup
     * screens.
     */
    public final boolean hasPassword(){
        String pwd = NotificationSettings.getInstance().getLastSoundKey();
        return pwd != null && !pwd.isEmpty();
    }

    @Override
    public void onResume() {
        // Runs after onStart, so the toggle listener from setupViews is already attached when
        // updatePasswordSection calls setChecked.
        super.onResume();
        updatePasswordSection();
        updateBadge();
    }

    @Override
    public void onStart() {
        super.onStart();
        // setupViews re-attaches the click listeners on every start. On Android,
        // setOnClickListener also marks a view clickable, so rows that onClick disabled become
        // tappable again here. loadCurrentUser runs before loadAvatar.
        setupViews();
        MyProfileManager.loadCurrentUser();
        loadAvatar();
    }

    /**
     * With no stored value, the toggle is forced off and disabled, its row and divider are hidden,
     * and the row label offers setup. Otherwise the row is shown, the toggle mirrors
     * isHasUnreadMark, and the label offers modification.
     */
    public final void updatePasswordSection(){
        if(NotificationSettings.getInstance().getLastSoundKey() == null || NotificationSettings.getInstance().getLastSoundKey().isEmpty()){
            passwordProtectionButton.setChecked(false);
            passwordProtectionButton.setEnabled(false);
            passwordProtectionLayout.setVisibility(View.GONE);
            setupPasswordDivider.setVisibility(View.GONE);
            setupPasswordText.setText(R.string.more_setup_password);
        }else{
            passwordProtectionLayout.setVisibility(View.VISIBLE);
            setupPasswordDivider.setVisibility(View.VISIBLE);
            passwordProtectionButton.setEnabled(true);
            if (NotificationSettings.getInstance().isHasUnreadMark()) {
                passwordProtectionButton.setChecked(true);
            }else{
                passwordProtectionButton.setChecked(false);
            }

            setupPasswordText.setText(R.string.modify_password);
        }
    }

    /**
     * Hides the WeChat and Facebook rows. setupViews still attaches listeners to them, but hidden
     * views receive no taps.
     */
    public final void hideUnusedLayouts() {
        bindWechatLayout.setVisibility(View.GONE);
        bindFacebookLayout.setVisibility(View.GONE);
    }

    /**
     * Looks up every view this class uses. Later methods assume these fields are set, and the two
     * refresh methods guard against being called before this runs.
     */
    public final void bindViews() {
        backLayout = (LinearLayout) findViewById(R.id.more_myaccount_back);

        myProfile2Layout = (RelativeLayout) findViewById(R.id.more_my_profile2);
        myProfileIcon2 = (ImageView) findViewById(R.id.more_my_profile_icon2);
        myProfileLayout = (RelativeLayout) findViewById(R.id.more_my_profile);
        myDeviceLayout = (RelativeLayout) findViewById(R.id.more_my_device);
        bindPhoneLayout = (RelativeLayout) findViewById(R.id.more_bind_phone);
        bindEmailLayout = (RelativeLayout) findViewById(R.id.more_bind_email);
        bindPhoneText = (TextView) findViewById(R.id.more_bind_phone_text);
        emailText = (TextView) findViewById(R.id.more_link_email_text);
        emailSymbolText = (TextView) findViewById(R.id.more_link_email_text_money_symbol);
        bindFacebookLayout = (RelativeLayout) findViewById(R.id.more_bind_facebook);
        facebookText = (TextView) findViewById(R.id.more_link_facebook_text);
        setupPasswordLayout = (RelativeLayout) findViewById(R.id.more_setup_password);
        setupPasswordText = (TextView) findViewById(R.id.more_setup_password_text);
        passwordProtectionButton = (ToggleButton) findViewById(R.id.more_password_protection_button);
        passwordProtectionLayout = (RelativeLayout) findViewById(R.id.more_password_protection);
        newBadge = (ImageView) findViewById(R.id.more_bind_phone_new_badge);
        setupPasswordDivider = (View) findViewById(R.id.more_setup_password_devider);

        // wechat
        bindWechatLayout = (RelativeLayout) findViewById(R.id.more_bind_wechat);
        wechatText = (TextView) findViewById(R.id.more_link_wechat_text);
        // Must come after both rows are looked up, because it calls setVisibility on them.
        hideUnusedLayouts();

        // Needs newBadge from the lookup above.
        updateBadge();

    }

    /**
     * Returns without drawing when no current user is loaded. Otherwise it draws the head image
     * for the user's id into myProfileIcon2 and passes the full name as well.
     */
    public final void loadAvatar() {
        if(MyProfileManager.getCurrentUser() == null){
            return;
        }
        HeadImgMgr.getInstance().displayHeadImgWithName(MyProfileManager.getCurrentUser().getUserID(), HeadImgMgr.HeaderType.Elrania,
                myProfileIcon2, MyProfileManager.getCurrentUser().getFullName());
    }

    /**
     * type is "setup" or "modify", as chosen in onPasswordClick. Any Throwable from starting the
     * activity is caught and dropped, so the user stays on this screen.
     */
    public final void openPasswordSetup(String type) {
        try {
            Intent intent = new Intent(this, MoreSetupPasswordActivity.class);
            intent.putExtra("type", type);
            startActivity(intent);
        } catch (Throwable th) {
        }
    }

    public final void openBindEmail() {
        Intent emailIntent = new Intent(this, MoreBindEmailActivity.class);
        this.startActivity(emailIntent);
    }

    /**
     * Stores the toggle state through setHasUnreadMark, logs an open or close event, then saves
     * the settings through SharedPreferenceUtilMoreSettings. Because the listener is set in
     * onStart, a setChecked in updatePasswordSection that changes the state also lands here.
     */
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            NotificationSettings.getInstance().setHasUnreadMark(true);
            EventTracker.getInstance().trackEvent("password_protection", "open_password_protection", null, 0);
        } else {
            NotificationSettings.getInstance().setHasUnreadMark(false);
            EventTracker.getInstance().trackEvent("password_protection", "close_password_protection", null, 0);
        }
        SharedPreferenceUtilMoreSettings.SaveLocalProptiesForMore(this);
    }

    public void onClick(View v) {
        int vid = v.getId();

        if (vid == R.id.more_myaccount_back) {
            this.finish();

        } else if (vid == R.id.more_my_profile ||vid == R.id.more_my_profile2) {
            // Both profile rows open the same profile screen with 0.
            NewProfileActivity.start(this,0);
        } else if (vid == R.id.more_my_device) {
            Intent intent = new Intent(this, MoreMyDevicesActivity.class);
            startActivity(intent);

        } else if (vid == R.id.more_bind_phone) {
            // The phone, email and Facebook rows make themselves non-clickable to block repeat
            // taps while the next screen opens. Clickability returns either on the next onStart,
            // when setupViews sets the listeners again, or through
            // updateConnectionState(CONNECTED).
            bindPhoneLayout.setClickable(false);
            openBindPhone();
        } else if (vid == R.id.more_bind_email) {
            bindEmailLayout.setClickable(false);
            openBindEmail();
        } else if (vid == R.id.more_bind_facebook) {
            bindFacebookLayout.setClickable(false);
            openBindFacebook();
        } else if (vid == R.id.more_bind_wechat) {
            openBindWechat();
        } else if (vid == R.id.more_setup_password) {
            onPasswordClick();
        }
    }

    public final void openBindFacebook() {
        Intent bindFbIntent = new Intent(this, BindFacebookAccountActivity.class);
        this.startActivity(bindFbIntent);
    }

    /**
     * With no bound number, opens LinkSecondPhoneActivity with TypeLinkPhone set to 1. With a
     * number already bound, opens MoreBindSecondPhoneNumActivity to manage it.
     */
    public final void openBindPhone() {
        if (AccountManager.getInstance().getBoundPhoneNumber().isEmpty()) {
            Bundle bundle = new Bundle();
            bundle.putInt("TypeLinkPhone", 1);
            Intent intent = new Intent(this, LinkSecondPhoneActivity.class);
            intent.putExtras(bundle);
            startActivity(intent);
        } else {
            Intent manageSecondPhone = new Intent(this, MoreBindSecondPhoneNumActivity.class);
            startActivity(manageSecondPhone);
        }
    }

    public final void openBindWechat() {
        startActivity(new Intent(this, BindWeChatAccountActivity.class));
    }

    /**
     * An account of type NOT_BOUND gets the bind tip dialog instead of the password screen.
     * Otherwise hasPassword decides: a stored non-empty value opens the screen with "modify", and
     * a missing or empty one opens it with "setup".
     */
    public final void onPasswordClick() {
        if(AccountManager.getInstance().getAccountType() == AccountType.NOT_BOUND){
            showBindPasswordTip();
        }else if(hasPassword()) {
            openPasswordSetup("modify");
        }else{
            openPasswordSetup("setup");
        }
    }

    /**
     * Called from bindViews and onResume, so the badge follows isActivationRequired each time the
     * screen is shown.
     */
    public final void updateBadge() {
        boolean shouldActivate = AccountManager.getInstance().isActivationRequired();
        if (shouldActivate) {
            newBadge.setVisibility(View.VISIBLE);
        } else {
            newBadge.setVisibility(View.GONE);
        }
    }

    /**
     * A pending number shows the verify prompt even when another number is bound. Otherwise, no
     * bound number shows the link prompt, and a bound number is shown as it is.
     */
    public final void refreshPhoneText() {
        if(bindPhoneText == null){
            return;
        }
        if (!AccountManager.getInstance().getPendingPhoneNumber().isEmpty()) {
            bindPhoneText.setText(R.string.more_verify_your_phone_number);
        } else if (AccountManager.getInstance().getBoundPhoneNumber().isEmpty()) {
            bindPhoneText.setText(R.string.more_link_your_phone_number);
        } else {
            bindPhoneText.setText(AccountManager.getInstance().getBoundPhoneNumber());
        }
    }

    /**
     * A non-null, non-empty bound email is shown as it is. Without one, an empty pending email
     * shows the link prompt and a pending one shows the verify prompt.
     */
    public final void refreshEmailText() {
        if(emailText == null){
            return;
        }
        if (AccountManager.getInstance().getBoundEmail() != null
                && !AccountManager.getInstance().getBoundEmail().equals("")) {
            emailText.setText(AccountManager.getInstance().getBoundEmail());
        } else if (AccountManager.getInstance().getPendingEmail().isEmpty()) {
            emailText.setText(R.string.more_link_email_address);
        } else {
            emailText.setText(R.string.more_veiry_email_address);
        }

        // The symbol text is hidden once an email is bound, and nothing in this class makes it
        // visible again.
        if (AccountManager.getInstance().getBoundEmail() != null && AccountManager.getInstance().getBoundEmail().length() > 0) {
            emailSymbolText.setVisibility(View.GONE);
        }

    }

    /**
     * Refreshes the labels and wires every row to onClick and the toggle to onCheckedChanged. It
     * also asks ActivationManager to check an unverified email now, and dims the rows when
     * AppConnectionManager reports no connection.
     */
    public final void setupViews() {
        refreshPhoneText();
        refreshEmailText();
        onBindingsRefresh();
        backLayout.setOnClickListener(this);

        myProfile2Layout.setOnClickListener(this);
        myProfileLayout.setOnClickListener(this);
        myDeviceLayout.setOnClickListener(this);
        bindPhoneLayout.setOnClickListener(this);
        bindEmailLayout.setOnClickListener(this);
        bindFacebookLayout.setOnClickListener(this);
        setupPasswordLayout.setOnClickListener(this);
        passwordProtectionButton.setOnCheckedChangeListener(this);
        bindWechatLayout.setOnClickListener(this);

        ActivationManager.getInstance().checkUnverifiedEmailNow();
        // Only the disconnected case is applied here. In the connected case the rows are already
        // clickable, because setting their listeners above made them so.
        if (!AppConnectionManager.getInstance().isConnected()) {
            updateConnectionState(ReconnectingLayout.ReconnectingLayoutState.DISCONNECTED);
        }
    }

    /**
     * A one-button dialog titled with the setup-password text and showing the bind tip. What the
     * button does is decided by MoreMyAccountBindTipListener.
     */
    public final void showBindPasswordTip() {
        DialogUtil.showDialog(this, getResources().getString(R.string.more_setup_password),
                getResources().getString(R.string.more_setup_password_bind_tip), null,
                getResources().getString(R.string.ok), new MoreMyAccountBindTipListener(this));

    }

    /**
     * Reruns both label refreshes without touching the listeners or the password section.
     */
    public void refreshInfo() {
        refreshPhoneText();
        refreshEmailText();
    }

    /**
     * DISCONNECTED makes the phone, email, Facebook and password rows non-clickable and dims three
     * of the backgrounds to alpha 100 out of 255. CONNECTED restores clickability and full alpha
     * 255. Any other state changes nothing.
     */
    public void updateConnectionState(ReconnectingLayout.ReconnectingLayoutState state) {
        if (state == ReconnectingLayout.ReconnectingLayoutState.DISCONNECTED) {
            bindPhoneLayout.setClickable(false);
            bindEmailLayout.setClickable(false);
            bindFacebookLayout.setClickable(false);
            setupPasswordLayout.setClickable(false);

            bindPhoneLayout.getBackground().setAlpha(100);
            bindEmailLayout.getBackground().setAlpha(100);
            bindFacebookLayout.getBackground().setAlpha(100);

        } else if (state == ReconnectingLayout.ReconnectingLayoutState.CONNECTED) {
            bindPhoneLayout.setClickable(true);
            bindEmailLayout.setClickable(true);
            bindFacebookLayout.setClickable(true);
            setupPasswordLayout.setClickable(true);

            bindPhoneLayout.getBackground().setAlpha(255);
            bindEmailLayout.getBackground().setAlpha(255);
            bindFacebookLayout.getBackground().setAlpha(255);
        }
    }
}
