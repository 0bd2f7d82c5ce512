/*
 * Shows a progress dialog with one line of detail text while a local call is being processed, and
 * back presses are swallowed so the user can't close it that way. messageResId chooses the text
 * and must be set before onCreate runs.
 */
package me.core.app.im.dialog.localcall;

import android.os.Bundle;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;

import me.core.app.im.dialog.SuperDialog;
import me.elrania.app.im.core.R;

public class WarningLocalCallIsProcessingDialog extends SuperDialog {

    public TextView detailView;
    public int messageResId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.warning_waiting_dialog_progressbar);


        detailView = findViewById(R.id.warning_dialog_detail);

        // back press is ignored while the call is processing
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
            }
        });
        // An int field defaults to 0, so 0 means no message was supplied and the default calling
        // text is used.
        if(messageResId==0) {
            detailView.setText(R.string.retrieve_access_code_btn_text_calling);
        }else {
            detailView.setText(messageResId);
        }
    }

    protected WarningLocalCallIsProcessingDialog() {
        super(null, 0);
    }
}
