/*
 * Shows a fixed-style tip whose text is picked by tipType, with a cancel button that dismisses it;
 * back presses are swallowed.
 */
package me.core.app.im.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

public class SimpleTipWhiteDialog extends SuperDialog {
    public Activity activity;
    public int tipType;// 1-->rate message;2-->cost message.

    public SimpleTipWhiteDialog(Activity activity, int tipType) {
        // The style is fixed here, so callers cannot choose a theme.
        super(activity, R.style.dialog_new);
        this.activity = activity;
        this.tipType = tipType;
    }

    public TextView cancelButton;
    public TextView detailText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TZLog.d("CallRecordsAdapter", "simple white dialog onCreate");
        setContentView(R.layout.ls_callback_rate_dialog);

        detailText = (TextView) findViewById(R.id.callback_rate_tv_detail);

        cancelButton = (TextView) findViewById(R.id.callback_rate_btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();

            }
        });

        // The callback is registered with the dialog as its lifecycle owner and starts enabled, so
        // it stays in force while the dialog lives.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Back presses are consumed without closing the dialog.
            }
        });

        // Runs only after detailText has been looked up; called earlier, detailText would be null.
        updateTipText();

    }

    /**
     * A tipType other than 1 or 2 leaves the detail text as the layout defines it.
     */
    public final void updateTipText() {
        if (tipType == 1) {
            detailText.setText(R.string.check_callback_rate_message_rate);
        } else if (tipType == 2) {
            detailText.setText(R.string.check_callback_rate_message_cost);
        }
    }


}
