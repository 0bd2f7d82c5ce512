/*
 * Shows an invite prompt with close and try buttons. Each button sends its own click event and
 * dismisses the dialog. onCreate tracks the show and records through
 * SharedPreferencesUtilForInvite that the dialog has been shown.
 */
package me.core.app.im.dialog;

import android.os.Bundle;
import android.view.View;

import me.core.app.im.util.SharedPreferencesUtilForInvite;
import me.elrania.app.im.core.R;

import app.stats.GaTracker;
import app.stats.TrackingEvents;

public class InviteFBGroupDialog extends SuperDialog implements View.OnClickListener {
    protected InviteFBGroupDialog() {
        super(null, 0);
    }

    private void initView() {
        findViewById(R.id.rl_close).setOnClickListener(this);
        findViewById(R.id.btn_try).setOnClickListener(this);
        // initView runs after setContentView, because findViewById can only find the buttons once
        // the layout is inflated.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_fb_group_dialog);
        initView();
        GaTracker.getInstance().trackStatus("InviteFBGroup", TrackingEvents.dialogShow);
        // The flag is set on every creation, before any button is pressed, so it is true even if
        // the user closes the dialog at once.
        SharedPreferencesUtilForInvite.setInviteFBGroupDialogShow(true);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.rl_close) {
            GaTracker.getInstance().trackClickAction("InviteFBGroup", TrackingEvents.close);
            dismiss();
        } else if (viewId == R.id.btn_try) {
            GaTracker.getInstance().trackClickAction("InviteFBGroup", TrackingEvents.tryAction);
            dismiss();
        }
    }
}
