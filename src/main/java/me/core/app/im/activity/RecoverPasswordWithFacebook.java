/*
 * Lets a user recover a password by proving ownership of a linked third-party account. WeChat mode
 * is chosen when the intent's recover_password_type is 2; it changes the tip and button text, and
 * the button starts a WeChat login flagged as password recovery. The reply comes back as a
 * CheckOpenIdForPasswordEvent on EventBus, registered in initViews and unregistered in onDestroy.
 * The password setup screen opens only when the returned open id matches the one bound to the
 * account; otherwise a failure dialog appears.
 */
package me.core.app.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.core.app.im.util.ToolsForConnect;
import me.core.app.im.util.DialogUtil;
import me.core.app.im.manager.AccountManager;
import lib.im.core.base.account.WeChatManager;
import me.core.app.im.manager.NotificationSettings;
import client.im.app.main.listener.RecoverFailureCallback;
import me.elrania.app.im.core.R;
import app.analytics.core.base.tracker.EventTracker;

import me.core.app.im.event.CheckOpenIdForPasswordEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecoverPasswordWithFacebook extends DTActivity implements View.OnClickListener {


    public LinearLayout layout;
    public TextView tipView;
    public Button actionButton;

    // 2: recover through WeChat
    public int recoverType = 0;
    /**
     * Delivered on the main thread, so the dialogs and the activity start below run on the UI
     * thread. A result other than 1 and a mismatched open id both end in the failure dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleCheckOpenIdForPasswordEvent(CheckOpenIdForPasswordEvent event) {
        dismissWaitingDialog();

        if(event.response.getResult() == 1){
            if(event.response.getOpenid().equals(AccountManager.getInstance().getBoundOpenId())){
                openSetupPassword();
            }else{
                showFailureDialog();
            }
        }else {
            showFailureDialog();
        }

    }

    public final void showFailureDialog() {
        DialogUtil.showDialog(RecoverPasswordWithFacebook.this, getResources().getString(R.string.error), getResources().getString(R.string.recover_password_failed),
                null, getResources().getString(R.string.ok), new RecoverFailureCallback(this));
    }

    public final void initViews(){
        tipView = findViewById(R.id.tv_recover_password_tip);
        layout = (LinearLayout) findViewById(R.id.recover_password_with_facebook_back);
        layout.setOnClickListener(this);
        actionButton = findViewById(R.id.recover_password_with_facebook_btn);
        actionButton.setOnClickListener(this);

        recoverType = getIntent().getIntExtra("recover_password_type", 0);
        // onCreate calls initViews once, so each instance registers once, matching the single
        // unregister in onDestroy.
        EventBus.getDefault().register(this);
        if(recoverType == 2) {
            tipView.setText(getResources().getString(R.string.recover_password_with_wechat_text, getResources().getString(R.string.app_name_format)));
            actionButton.setText(getResources().getString(R.string.connect_to_wechat));
        }
    }

    public final void openSetupPassword(){
        Intent intent = new Intent(this, MoreSetupPasswordActivity.class);
        intent.putExtra("type", "recover");
        intent.putExtra("password", NotificationSettings.getInstance().getLastSoundKey());
        // REORDER_TO_FRONT brings an existing setup screen forward instead of stacking another.
        // finish then removes this screen so back does not return to it.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.more_recover_password_with_facebook);
        EventTracker.getInstance().trackPageView("RecoverPasswordWithFacebook");

        initViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.recover_password_with_facebook_back) {
            finish();

        } else if (id == R.id.recover_password_with_facebook_btn) {
            // Any other recover type does nothing on tap, and the WeChat login is also skipped
            // when the network check fails.
            if (recoverType == 2 && ToolsForConnect.CheckNetworkStatusForLogined(this)) {
                // The flag on the shared WeChatManager instance is set before loginWeChat, so it
                // is already in place when the login runs.
                WeChatManager.getInstance().isRecoverPassword = true;
                WeChatManager.getInstance().loginWeChat(this);
            }
        }

    }
}
