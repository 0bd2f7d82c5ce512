/*
 * Hosts an InviteFriendsView and may show an invitation-reward dialog when the user comes back to
 * this screen. The isReward flag comes from the extra put by start() and is true when absent.
 * onCreate reads it before initUI so the view gets it. The activity is registered on EventBus from
 * onCreate to onDestroy and toasts when an SMS gateway event reports failure. On resume, it shows
 * the reward only if an invite item was clicked, rewards are on, and the invitation-code support
 * setting equals 1.
 */
package me.core.app.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import me.core.app.im.dialog.GetInvitationRewardDialog;
import me.core.app.im.event.GetSMSGatewayEvent;
import me.core.app.im.manager.AppConfig;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.secretary.UtilSecretary;
import me.core.app.im.util.AppSeeUtil;
import me.core.app.im.util.SPUtilRewardInvite;
import me.core.app.im.view.InviteFriendsView;
import me.elrania.app.im.core.R;

import org.greenrobot.eventbus.ThreadMode;

import app.stats.GaTracker;

public class InviteFirstActivity extends DTActivity implements View.OnClickListener {
    private static final String tag = "InviteFirstActivity";
    private LinearLayout mBackLayout;

    private InviteFriendsView inviteView;
    public static final String screenTag = "InviteFirstActivity";

    /**
     * Stays true unless the launching intent explicitly passes false under IS_REWARD_KEY.
     */
    boolean isReward = true;

    public static final String IS_REWARD_KEY = "is_reward_key";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_first);
        GaTracker.getInstance().trackScreen(screenTag);
        adjustResize(this);
        if (getIntent() != null) {
            isReward = getIntent().getBooleanExtra(IS_REWARD_KEY, true);
        }
        initUI();
        setListener();
        EventBus.getDefault().register(this);
        AppSeeUtil.addInviteNoCreditEvent();
    }

    /**
     * Delivered on the main thread so the Toast can be shown. It uses the application context, and
     * a successful event does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleGetSMSGatewayEvent(GetSMSGatewayEvent event) {
        if (!event.isSuccess()) {
            Toast.makeText(DTApplication.getInstance().getApplicationContext(),
                    DTApplication.getInstance().getApplicationContext().getString(R.string.operation_not_allowed_network_poor), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onResume() {
        super.onResume();
        if (inviteView != null){
            if (inviteView.getIsClickItem()){
                if (isReward){
                    if (1 == AppConfig.getInstance().getInvitationCodeSupport()){
                        // The click flag is cleared before the dialog opens, so later resumes show
                        // nothing until another item is clicked. The secretary reward is triggered
                        // and a saved flag records it.
                        inviteView.initIsClickItem();
                        GetInvitationRewardDialog  getInvitationRewardDialog = new GetInvitationRewardDialog(this, R.style.mydialog);
                        getInvitationRewardDialog.show();
                        UtilSecretary.secretaryRewardInviteCode();
                        SPUtilRewardInvite.saveIsAddSecretary(true);
                    }
                }
            }
        }
    }

    /**
     * Must run after isReward is read from the intent, since the view is handed the flag here.
     */
    public void initUI() {
        mBackLayout = (LinearLayout) findViewById(R.id.invite_back);
        inviteView = (InviteFriendsView) findViewById(R.id.iv_invite_view);
        inviteView.setIsReward(isReward);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void setListener() {
        mBackLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.invite_back) {
            GaTracker.getInstance().trackClickAction(screenTag, "Back");
            finish();
        }

    }

    /**
     * Puts the reward flag into the intent that onCreate reads back.
     */
    public static void start(Activity activity, boolean isReward) {
        Intent intent = new Intent(activity, InviteFirstActivity.class);
        intent.putExtra(IS_REWARD_KEY, isReward);
        activity.startActivity(intent);
    }
}
