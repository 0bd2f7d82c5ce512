/*
 * Shows a dialog after a network error that suggests another way to place the call and puts that
 * call's rate on the submit button. onCreate inflates the layout and wires both buttons to
 * onClick. It then asks RateManager for the rate of targetNumber, registering statusListener, and
 * picks the detail text from isLocalCall. updateCallButtonText builds the submit label from the
 * returned rate, or uses a plain label when no rate comes back. Submitting sends a
 * SWITCH_SWITCHER_STATUS_TO_LOCAL broadcast through activity, and onStop unregisters
 * statusListener, so activity, isLocalCall, targetNumber and statusListener must be set before the
 * dialog is shown.
 */
package me.core.app.im.dialog.localcall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import me.core.app.im.call.CallRateInfo;
import me.core.app.im.call.RateManager;
import me.core.app.im.dialog.SuperDialog;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.util.BroadcastAction;
import me.elrania.app.im.core.R;

public class NetworkErrorRecommendDialog extends SuperDialog implements View.OnClickListener {

    public Activity activity;
    public boolean isLocalCall = false;
    public String targetNumber;
    public RateManager.RateCallback statusListener;

    public Button submitButton;
    public Button cancelButton;
    public TextView titleView;
    public TextView detailView;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_cancel) {
            this.dismiss();
        } else if (id == R.id.btn_submit) {
            Intent intent = new Intent();
            intent.setAction(BroadcastAction.SWITCH_SWITCHER_STATUS_TO_LOCAL);
            // activity must be non-null here; the broadcast is sent from the hosting Activity
            // before the dialog closes.
            activity.sendBroadcast(intent);
            this.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置对话框显示xml
        setContentView(R.layout.ls_recommend_call_type);

        submitButton = findViewById(R.id.btn_submit);
        cancelButton = findViewById(R.id.btn_cancel);
        titleView = findViewById(R.id.tv_title);
        detailView = findViewById(R.id.tv_detail);
        submitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        titleView.setText(R.string.info);
        CallRateInfo callRateInfo = null;
        if(isLocalCall) {
            // Both branches run the same query; only the detail string differs. The result can be
            // null, and updateCallButtonText handles that case.
            callRateInfo = RateManager.getInstance().queryCallRateOfPhoneNumberWithCallback(targetNumber, statusListener);
            detailView.setText(R.string.network_error_text_local_detail);
        }else {
            callRateInfo = RateManager.getInstance().queryCallRateOfPhoneNumberWithCallback(targetNumber, statusListener);
            detailView.setText(R.string.network_error_text_callback_detail);
        }
        // Called after the query so the label reflects whatever rate was returned synchronously.
        updateCallButtonText(callRateInfo);
        // Back press dismisses the dialog, the same as the cancel button.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                dismiss();
            }
        });
    }

    public final void updateCallButtonText(CallRateInfo callRateInfo) {
        if(isLocalCall) {
            if(null!= callRateInfo) {
                // The rate is divided by DtAppInfo's density value, and the quotient is the format
                // argument for the label string.
                submitButton.setText(DTApplication.getInstance().getString(R.string.network_error_text_local_button,
                        callRateInfo.getRate()/DtAppInfo.getInstance().getDensityValue()));
            }else {
                submitButton.setText(R.string.more_call_type_local_dialin);
            }
        }else {
            if(null!= callRateInfo) {
                submitButton.setText(DTApplication.getInstance().getString(R.string.network_error_text_callback_button,
                        callRateInfo.getRate()/DtAppInfo.getInstance().getDensityValue()));
            }else {
                submitButton.setText(R.string.keypad_callback);
            }
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes the listener registered in onCreate so RateManager stops calling into a stopped
        // dialog.
        RateManager.getInstance().removeCallback(statusListener);
    }

    /**
     * Protected, so it can only be built from this package or a subclass.
     */
    protected NetworkErrorRecommendDialog() {
        super(null, 0);
    }
}
