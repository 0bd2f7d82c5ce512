/*
 * Presents an app update prompt with the current version, the new version and a description, all
 * passed to the constructor and written to views in onCreate. The cancel and confirm buttons are
 * found there but get no listener in this class, so callers attach handlers through the getters
 * after the dialog is created. Only the close layout dismisses the dialog on its own.
 */
package me.core.app.im.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.elrania.app.im.core.R;

public class NotifyUpdateAppDialog extends SuperDialog {
    public LinearLayout closeLayout;

    public String currentVersion;
    public String updateVersion;
    public String describeText;

    public TextView currentVersionView;
    public TextView updateVersionView;
    public EditText describeEdit;

    /**
     * Returns null until onCreate has run, so call this after show.
     */
    public Button getCancelButton() {
        return cancelButton;
    }

    public Button getConfirmButton() {
        return confirmButton;
    }

    public Button cancelButton;
    public Button confirmButton;

    public NotifyUpdateAppDialog(Context context, int theme, String currentVersion, String updateVersion, String describeText) {
        super(context, theme);
        this.currentVersion = currentVersion;
        this.updateVersion = updateVersion;
        this.describeText = describeText;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notify_update_app_dialog);

        closeLayout = (LinearLayout) findViewById(R.id.update_close_layout);

        currentVersionView = (TextView) findViewById(R.id.update_current_version);
        updateVersionView = (TextView) findViewById(R.id.update_update_version);
        describeEdit = (EditText) findViewById(R.id.update_version_describe);
        cancelButton = (Button) findViewById(R.id.update_cancel);
        confirmButton = (Button) findViewById(R.id.update_confirm);

        // The strings are copied once, so changing the fields afterwards does not update the
        // views.
        currentVersionView.setText(currentVersion);
        updateVersionView.setText(updateVersion);
        describeEdit.setText(describeText);
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
