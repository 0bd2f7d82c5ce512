/*
 * Offers two actions: rating the app in the store through DtUtil, and inviting friends. For an
 * invite, it first reads whether the "More" invite entrance carries a bonus. If the profile has no
 * full name, it shows the add-name dialog and starts InviteFirstActivity when that dialog is
 * hidden; otherwise it starts InviteFirstActivity at once. Both invite paths log the same
 * load-view event with a bonus or no-bonus label.
 */
package me.core.app.im.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.stats.GaTracker;
import me.core.app.im.invite.InviteFriendUtil;
import me.core.app.im.layouts.LayoutVisibilityListener;
import me.core.app.im.manager.AppConfig;
import me.core.app.im.manager.MyProfileManager;
import me.core.app.im.util.DtUtil;
import me.elrania.app.im.core.R;

public class MoreEnjoy2ndLineActivity extends DTActivity implements View.OnClickListener {

    private LinearLayout mBackLayout;
    RelativeLayout more_rate_app_rl;
    RelativeLayout more_invite_rl;


    private static String tag = "MoreEnjoy2ndLineActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GaTracker.getInstance().trackScreen(tag);
        setContentView(R.layout.more_rate_app_activity);
        initView();
    }

    private void initView() {
        mBackLayout = (LinearLayout) findViewById(R.id.more_rate_app_back);
        mBackLayout.setOnClickListener(this);

        more_rate_app_rl =(RelativeLayout) findViewById(R.id.more_rate_app_rl);
        more_rate_app_rl.setOnClickListener(this);

        more_invite_rl = (RelativeLayout) findViewById(R.id.more_invite_rl);
        more_invite_rl.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.more_rate_app_back) {
            this.finish();
        }else if (viewId == R.id.more_rate_app_rl) {
            DtUtil.gotoAppStore(this);
        }else if (viewId == R.id.more_invite_rl) {
            // Read once per tap and declared final, so the hide callback uses the value as it
            // stood when the user tapped.
            final boolean hasBonus = AppConfig.getInstance().getInviteInterfaceBonus().EntranceMore;
            // A null or empty full name triggers the name dialog; a name made only of spaces
            // counts as present.
            if (MyProfileManager.getProfile().getFullName() == null || MyProfileManager.getProfile().getFullName().isEmpty()) {
                InviteFriendUtil.showAddNameDialogWithCallback(this, new LayoutVisibilityListener() {
                    @Override
                    public void onHidden() {
                        GaTracker.getInstance().trackLoadView("InviteFirstActivity",  "[1]", hasBonus ? "[Bonus]" : "[NoBonus]");
                        InviteFirstActivity.start(MoreEnjoy2ndLineActivity.this, hasBonus);
                    }
                });
            } else {
                GaTracker.getInstance().trackLoadView("InviteFirstActivity",  "[1]", hasBonus ? "[Bonus]" : "[NoBonus]");
                InviteFirstActivity.start(this, hasBonus);
            }
        }
    }
}
