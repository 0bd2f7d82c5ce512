/*
 * Shows a dialog with a phone number formatted from the raw number and lets the user cancel or
 * continue to an SMS invite. The constructor only stores the activity, the raw number and the
 * source. onCreate inflates the layout, and initView formats the number, closing the dialog at
 * once if formatting yields an empty string. onClick relies on initView having set the formatted
 * number, which goes into the SMS text handed to InviteActivity. Each show, cancel and continue is
 * reported to GaTracker with the invite source.
 */
package me.core.app.im.show.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import me.core.app.im.activity.InviteActivity;
import me.core.app.im.dialog.SuperDialog;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.SharedPreferencesUtilForInvite;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

import org.apache.commons.lang.StringUtils;

import app.stats.GaTracker;
import app.stats.TrackingEvents;

public class InviteByPhoneDialog extends SuperDialog implements View.OnClickListener {
    private static final String TAG = "InviteByPhoneDialog";

    public Activity activity;
    public String rawPhoneNumber;
    public String formattedPhoneNumber;
    public int inviteSource;

    /**
     * formattedPhoneNumber stays null until initView runs.
     */
    public InviteByPhoneDialog(Activity activity, String rawPhoneNumber, int inviteSource) {
        super(activity, R.style.TranslucentFloatDialog);

        this.activity = activity;
        this.rawPhoneNumber = rawPhoneNumber;
        this.inviteSource = inviteSource;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_by_phone_dialog);
        initView();
    }

    private void initView() {
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.btn_continue).setOnClickListener(this);

        TextView tvPhone = (TextView) findViewById(R.id.tv_phone);
        formattedPhoneNumber = DtUtil.getFormatedPrivatePhoneNumber(rawPhoneNumber);
        // An empty result dismisses the dialog before the show flag and tracking below run, so
        // nothing is recorded for it.
        if (StringUtils.isEmpty(formattedPhoneNumber)) {
            TZLog.i(TAG, "InviteByPhone, phoneNumberStr is empty and return");
            dismiss();
            return;
        }

        TZLog.i(TAG, "InviteByPhone, phoneNumberStr: " + formattedPhoneNumber);
        tvPhone.setText(formattedPhoneNumber);
        // Only the two buttons close the dialog; touching outside does not.
        setCanceledOnTouchOutside(false);

        SharedPreferencesUtilForInvite.setInviteByPhoneDialogShow(true);
        GaTracker.getInstance().trackStatus(
                "InviteByPhone", String.format(TrackingEvents.dialogShowFormat, "" + inviteSource));
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // cancel
        if (viewId == R.id.tv_cancel) {
            GaTracker.getInstance().trackClickAction(
                    "InviteByPhone", String.format(TrackingEvents.dialogShowCancelFormat, "" + inviteSource));
            dismiss();
            return;
        }

        // continue
        if (viewId == R.id.btn_continue) {
            GaTracker.getInstance().trackClickAction(
                    "InviteByPhone", String.format(TrackingEvents.dialogShowContinueFormat, "" + inviteSource));

            // The body is the localized invite text with the formatted number, then a space, the
            // invite link, and a trailing space.
            String smsBody = activity.getString(R.string.invite_by_sms_info, formattedPhoneNumber)
                    + " " + DtUtil.getLinkUrlWithInviteKey(41) + " ";
            TZLog.i(TAG, "InviteByPhone, go to invite by SMS smsBody: " + smsBody);
            InviteActivity.startSharePhoneBySMS(activity, true, smsBody);

            // The dialog closes only after the share screen has been started.
            dismiss();
        }
    }
}
