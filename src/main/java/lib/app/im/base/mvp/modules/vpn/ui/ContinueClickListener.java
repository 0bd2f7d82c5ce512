package lib.app.im.base.mvp.modules.vpn.ui;

import android.view.View;

import me.core.app.im.mvp.modules.vpn.ui.AllowActivity;

/** "Continue" asks the system for the VPN permission; the answer comes back to the activity. */
public class ContinueClickListener implements View.OnClickListener {
    private final AllowActivity activity;

    public ContinueClickListener(AllowActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (AllowActivity.getVpnIntent(activity) == null) {
            activity.onAllowClicked();
        } else {
            activity.startActivityForResult(AllowActivity.getVpnIntent(activity), activity.initialCode);
        }
    }
}
