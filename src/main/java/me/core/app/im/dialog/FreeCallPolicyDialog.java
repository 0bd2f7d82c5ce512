/*
 * Reuses the CheckInAdDialog screen for the free-call policy case. After the parent's onCreate, it
 * shows the do-not-show-ad row and replaces the conditions text with a wait tip.
 */
package me.core.app.im.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.core.app.im.ad.NativeAdMarker;
import me.elrania.app.im.core.R;

public class FreeCallPolicyDialog extends CheckInAdDialog{
    private NativeAdMarker getCallPolicy() {
        return mCallPolicy;
    }

    private NativeAdMarker mCallPolicy;

    protected FreeCallPolicyDialog() {
        super(null, 0, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView txtCheckinMsgCondition = (TextView) findViewById(R.id.checkin_message_conditions);
        LinearLayout llDoNotShowAD = (LinearLayout) findViewById(R.id.ll_do_not_show_ad);
        llDoNotShowAD.setVisibility(View.VISIBLE);

        // The tip string is read through the dialog's context when it is created, so it follows
        // the current locale.
        txtCheckinMsgCondition.setText(getContext().getString(R.string.show_free_call_end_dialog_wait_tip));
        llDoNotShowAD.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                getCallPolicy();
                // mCallPolicy is never assigned, so this always ends in a NullPointerException
                throw null;
            }
        });
    }
}
